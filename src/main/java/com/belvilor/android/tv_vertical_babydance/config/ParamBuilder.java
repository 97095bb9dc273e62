/*
 * Accumulates the name/value pairs sent with a request. The constructor seeds every builder with a
 * timestamp and a hash computed by Config.generalPbKey over the package name, the client tag and
 * that same timestamp. It also adds client and device fields. Callers then add their own pairs
 * with append and read the result with getParamList.
 */
package com.belvilor.android.tv_vertical_babydance.config;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamBuilder {

	public static final int PAGE_SIZE = 20;

	public static final int PAGE_BIG_SIZE = 40;

	public static final String SIZE = "size";
	public static final String PAGE = "page";
	public static final String START = "start";

	public static final String SID = "sid";

	private ArrayList<NameValuePair> params;

	/**
	 * Skips the pair when StringUtil.isNull reports the value, while the numeric overloads always
	 * add theirs.
	 */
	public void append(String key, String value) {
		if(!StringUtil.isNull(value)) {
			params.add(new BasicNameValuePair(key, value));
		}
	}
	
	public void append(String key, long value) {
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
	
	public void append(String key, int value) {
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
	
	public void append(String key, double value) {
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
	
	public ParamBuilder() {
		params = new ArrayList<NameValuePair>();
		//生成签名
		String ts = String.valueOf(System.currentTimeMillis());					
		params.add(new BasicNameValuePair("ts", ts));
		// The hash uses the ts computed just above, so the hash and the sent timestamp come from
		// one clock reading.
		params.add(new BasicNameValuePair("hash", Config.generalPbKey(Application.getInstance().getPackageName() + Config.CLIENT_TAG + ts)));
		params.add(new BasicNameValuePair("platform", "and"));
		params.add(new BasicNameValuePair("appName", Config.CLIENT_TAG));
		params.add(new BasicNameValuePair("profile", PrefsUtil.getProfile()));
		params.add(new BasicNameValuePair(SID, DeviceUtil.getMacAddress()));
		params.add(new BasicNameValuePair("partner", Config.PARTNER_ID));
		params.add(new BasicNameValuePair("appVersion", Application.getInstance().getVersionName()));
	}
	
	/**
	 * Returns the live list rather than a copy, so later appends or a clear change what a caller
	 * already holds.
	 */
	public List<NameValuePair> getParamList() {
		return params;
	}
	
	/**
	 * Also removes the timestamp, hash and client pairs added by the constructor.
	 */
	public void clear() {
		params.clear();
	}
}
