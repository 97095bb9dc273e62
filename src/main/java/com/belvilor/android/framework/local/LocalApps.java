package com.belvilor.android.framework.local;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.List;

/**
 * 上报本机安装的第三方应用（后台线程）
 */
public class LocalApps {

	public static void uploadLocalApps(Context context) {
		final PackageManager pm = context.getApplicationContext().getPackageManager();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder apps = new StringBuilder();
					List<ApplicationInfo> infos = pm.getInstalledApplications(0);
					for (ApplicationInfo info : infos) {
						if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
							apps.append(info.packageName).append("~");
						}
					}
					Analytics.getInstance().event("lapps", "apps:" + apps);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}).start();
	}
}
