/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (the real one reports
 * sessions to Umeng's service, which can't be reached here). It only logs the session start.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/**
	 * Marks the start of a session of the given app key and channel.
	 */
	public static void onResume(Context context, String appKey, String channel) {
		Log.i(TAG, "session start: " + context.getClass().getName() + " appKey=" + appKey + " channel=" + channel);
	}
}
