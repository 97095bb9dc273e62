/*
 * Checks whether a package is installed by asking PackageManager for its ApplicationInfo; only
 * NameNotFoundException means absent, and any other exception propagates.
 */
package com.belvilor.android.tv_vertical_babydance.ad;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

	/**
	 * 包名为packageName的应用是否已安装
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
