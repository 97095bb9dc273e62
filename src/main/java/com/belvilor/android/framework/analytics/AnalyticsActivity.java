package com.belvilor.android.framework.analytics;

import android.app.Activity;

/**
 * 页面统计：开启时每次进入页面记一条"pv"事件，refer为页面标识
 */
public abstract class AnalyticsActivity extends Activity {

	private boolean mAnalyticsEnabled = true;

	public void enableAnalytics(boolean enable) {
		mAnalyticsEnabled = enable;
	}

	public abstract String getRefer();

	@Override
	protected void onResume() {
		super.onResume();
		if (mAnalyticsEnabled) {
			Analytics.getInstance().event("pv", "refer:" + getRefer());
		}
	}
}
