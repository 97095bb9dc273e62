/*
 * Stand-in for the Vitamio library's io.vov.vitamio.Vitamio. The real class unpacks and loads
 * Vitamio's native decoders; the stand-in player (io.vov.vitamio.widget.VideoView) simulates
 * playback in Java, so there is nothing to set up.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	/**
	 * Nothing to load in the stand-in; always succeeds.
	 */
	public static boolean initialize(Context context) {
		return true;
	}
}
