package com.belvilor.android.framework;

import android.content.pm.PackageInfo;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

public class Application extends android.app.Application {

	private static Application instance;

	public static Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		FileHelper.checkRootPath();
		FileHelper.init();
	}

	public String getVersionName() {
		PackageInfo pi = getPackageInfo();
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}

	public int getVersionCode() {
		PackageInfo pi = getPackageInfo();
		return pi == null ? 0 : pi.versionCode;
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}
}
