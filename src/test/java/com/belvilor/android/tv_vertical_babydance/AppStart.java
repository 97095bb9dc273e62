/*
 * After a 4 s settle, prints the screen; then turns each name, such as DPAD_DOWN, into
 * KEYCODE_DPAD_DOWN, presses that key and prints again. The finally block stops the Remote even
 * when a key fails.
 */
package com.belvilor.android.tv_vertical_babydance;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: launches the app as the TV launcher would, then sends the remote keys named in the
 * system property keys (KeyEvent.KEYCODE_ names, comma-separated) and prints the screen after
 * each. Run by the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Remote remote = Remote.launch();
		try {
			// the player starts 2 s after the main screen is ready
			remote.settle(4000);
			System.out.println(remote.screen());
			String keys = System.getProperty("keys", "");
			for (String key : keys.split(",")) {
				// Blank entries, such as from the empty default or a trailing comma, are skipped.
				if (key.trim().isEmpty()) {
					continue;
				}
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
				remote.key(code);
				System.out.println("after " + key.trim() + ":\n" + remote.screen());
			}
		} finally {
			remote.stop();
		}
	}
}
