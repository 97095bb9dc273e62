/*
 * Test helper that polls a condition, running the pending tasks of the Robolectric main looper
 * before each check.
 */
package com.belvilor.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Background threads (network, database) run in real time while the main looper is paused; these
 * run the main looper until the app has done what a test waits for.
 */
public class TestUtil {

	/**
	 * Polls up to 1500 times with a 10 ms sleep between checks, so a condition that stays false
	 * fails after about 15 seconds of sleeping plus idle and check time; an exception from the
	 * condition propagates at once.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// counted in real sleeps: the app's clock stands still while the main looper is paused
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting");
	}
}
