package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计：event先入队，flush时在后台线程把队列上报到统计服务器
 */
public class Analytics {

	public static final String EVENTS_URL = "http://analytics.example/v1/events";

	private static Analytics instance;

	private AbstractClientInfo mClientInfo;

	private final List<Map<String, Object>> mQueue = new ArrayList<Map<String, Object>>();

	public static synchronized Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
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
			mQueue.add(event);
		}
	}

	/**
	 * 上报并清空队列中的事件
	 */
	public void flush() {
		final List<Map<String, Object>> events;
		synchronized (mQueue) {
			if (mQueue.isEmpty()) {
				return;
			}
			events = new ArrayList<Map<String, Object>>(mQueue);
			mQueue.clear();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("events", JsonUtil.toJson(events));
				HttpRequester requester = new HttpRequester();
				requester.setParams(params);
				if (ServiceManager.getNetworkService().post(EVENTS_URL, requester) == null) {
					LogUtil.d("analytics flush failed: " + events.size());
				}
			}
		}).start();
	}
}
