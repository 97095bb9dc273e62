package com.belvilor.android.framework.analytics;

import android.text.TextUtils;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计：event先入队，flush时在后台线程把队列上报到统计服务器。
 * 队列同时存在prefs中，上报成功才移除，所以进程结束或上报失败的事件在下次flush时补报
 */
public class Analytics {

	public static final String EVENTS_URL = "http://analytics.example/v1/events";

	private static Analytics instance;

	private AbstractClientInfo mClientInfo;

	private static final String PREFS_EVENTS = "analytics_events";

	/** 未送达的事件，每项一个JSON对象 */
	private final List<String> mQueue = new ArrayList<String>();

	/** 正在上报队首的事件时不开始新的上报 */
	private boolean mSending;

	public static synchronized Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	private Analytics() {
		List<String> saved = JsonUtil.fromJson(PrefsUtil.getStringPrefs(PREFS_EVENTS, "[]"), new TypeToken<List<String>>() {}.getType());
		if (saved != null) {
			mQueue.addAll(saved);
		}
	}

	public AbstractClientInfo getClientInfo() {
		return mClientInfo;
	}

	public void setClientInfo(AbstractClientInfo clientInfo) {
		mClientInfo = clientInfo;
	}

	/**
	 * @param params "key:value" 形式，第一个冒号之前为key
	 */
	public void event(String name, String... params) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String param : params) {
			int index = param.indexOf(':');
			if (index < 0) {
				values.put(param, "");
			} else {
				values.put(param.substring(0, index), param.substring(index + 1));
			}
		}
		Map<String, Object> event = new LinkedHashMap<String, Object>();
		event.put("event", name);
		event.put("params", values);
		if (mClientInfo != null) {
			Map<String, String> client = new HashMap<String, String>();
			client.put("mac", mClientInfo.getMacAddress());
			client.put("app", mClientInfo.getAppName());
			client.put("version", mClientInfo.getAppVersion());
			event.put("client", client);
		}
		event.put("time", System.currentTimeMillis());
		synchronized (mQueue) {
			mQueue.add(JsonUtil.toJson(event));
			PrefsUtil.saveStringPrefs(PREFS_EVENTS, JsonUtil.toJson(mQueue));
		}
	}

	/**
	 * 上报队列中的事件，成功后从队列移除；失败的留到下次flush
	 */
	public void flush() {
		final List<String> events;
		synchronized (mQueue) {
			if (mQueue.isEmpty() || mSending) {
				return;
			}
			events = new ArrayList<String>(mQueue);
			mSending = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("events", "[" + TextUtils.join(",", events) + "]");
				HttpRequester requester = new HttpRequester();
				requester.setParams(params);
				boolean sent = ServiceManager.getNetworkService().post(EVENTS_URL, requester) != null;
				synchronized (mQueue) {
					if (sent) {
						mQueue.subList(0, events.size()).clear();
						PrefsUtil.saveStringPrefs(PREFS_EVENTS, JsonUtil.toJson(mQueue));
					} else {
						LogUtil.d("analytics flush failed: " + events.size());
					}
					mSending = false;
				}
			}
		}).start();
	}
}
