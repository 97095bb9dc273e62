/*
 * Screen measurements from a Context: width from the resource display metrics, the full display
 * width from WindowManager, and conversion from dip to pixels.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕实际宽度（含系统栏）
	 */
	public static int getRtScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealMetrics(dm);
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 7 dip at density
		// 1.5 is 10.5 and becomes 11.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
