package com.belvilor.android.framework;

import java.security.MessageDigest;

/**
 * 应用配置
 */
public class Config {

	/** 客户端标识，请求地址与appName参数使用 **/
	public static final String CLIENT_TAG = "babydance";

	/** 数据库名，点之前的部分为应用名 **/
	public static final String DEFAULT_DATABASE = "babydance.db";

	public static final String DEFAULT_PROFILES = "tv";

	public static final String PARTNER_ID = "belvilor";

	/** 首次启动默认订阅的话题，逗号分隔 **/
	public static final String DEFAULT_TOPICIDS = "1001,1002";

	/**
	 * 请求签名：source的MD5，小写十六进制
	 */
	public static String generalPbKey(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
