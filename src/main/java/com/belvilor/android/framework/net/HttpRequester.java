package com.belvilor.android.framework.net;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POST请求的表单参数
 */
public class HttpRequester {

	private Map<String, String> mParams = new HashMap<String, String>();

	public void setParams(Map<String, String> params) {
		mParams = params;
	}

	/**
	 * application/x-www-form-urlencoded 格式的请求体
	 */
	String getFormBody() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
