package com.belvilor.android.framework.update;

import com.google.gson.annotations.Expose;

/**
 * 服务器返回的新版本信息
 */
public class PartnerVertion {

	@Expose
	public int versionCode;

	@Expose
	public String versionName;

	/** 安装包下载地址 **/
	@Expose
	public String url;

	@Expose
	public String description;

	/** 是否强制更新 **/
	@Expose
	public boolean mustUpdate;
}
