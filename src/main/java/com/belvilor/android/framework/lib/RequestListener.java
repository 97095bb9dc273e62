package com.belvilor.android.framework.lib;

/**
 * 异步请求回调，在主线程执行；请求失败时status为0、body为null
 */
public interface RequestListener {
	void onComplete(int status, String body);
}
