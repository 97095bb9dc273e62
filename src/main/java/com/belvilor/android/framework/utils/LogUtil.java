/*
 * Logs under one fixed tag; String.valueOf turns a null message or throwable into "null" instead
 * of failing.
 */
package com.belvilor.android.framework.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "belvilor";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
