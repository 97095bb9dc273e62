/*
 * Null-safe helpers: the emptiness checks treat null like an empty collection or array, and the
 * toast helpers do nothing when no Context is given.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Collection;

public class CommonUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static void showToast(Context context, String text, int duration) {
		// A null context shows no toast rather than throwing, so callers need not check it first.
		if (context != null) {
			Toast.makeText(context, text, duration).show();
		}
	}

	public static void showToast(Context context, int resId, int duration) {
		if (context != null) {
			Toast.makeText(context, resId, duration).show();
		}
	}
}
