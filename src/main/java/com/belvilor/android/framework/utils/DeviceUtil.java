/*
 * Reads the Wi-Fi MAC address through the application Context taken from
 * Application.getInstance(), which must exist before this is called.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belvilor.android.framework.Application;

public class DeviceUtil {

	private static final String UNKNOWN_MAC = "00:00:00:00:00:00";

	/**
	 * 设备标识（Wi-Fi MAC），取不到时返回全零地址，不返回null
	 */
	public static String getMacAddress() {
		// Any exception, including one from a missing WifiManager, is logged and falls through to
		// the constant; an address that StringUtil.isNull rejects falls through the same way.
		try {
			WifiManager wm = (WifiManager) Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			if (info != null && !StringUtil.isNull(info.getMacAddress())) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return UNKNOWN_MAC;
	}
}
