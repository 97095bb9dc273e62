package com.belvilor.android.framework.analytics;

import android.content.Context;

/**
 * 随每条统计事件上报的客户端信息
 */
public abstract class AbstractClientInfo {

	protected Context mContext;

	public AbstractClientInfo(Context context) {
		mContext = context.getApplicationContext();
	}

	protected abstract String getMacAddress();

	protected abstract String getAppName();

	protected abstract String getAppVersion();
}
