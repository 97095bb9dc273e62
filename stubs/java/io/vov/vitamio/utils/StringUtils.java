/*
 * Stand-in for the Vitamio library's io.vov.vitamio.utils.StringUtils: formats a play time.
 */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

	/**
	 * Milliseconds as "mm:ss", or "hh:mm:ss" from an hour on: 65,000 gives "01:05",
	 * 3,725,000 gives "01:02:05".
	 */
	public static String generateTime(long ms) {
		long totalSeconds = ms / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
