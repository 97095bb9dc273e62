/*
 * Two string helpers: a lenient emptiness test and a comma join of an array.
 */
package com.belvilor.android.framework.utils;

public class StringUtil {

	/**
	 * null、空白串以及"null"都视为空
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 以逗号连接，如 {"a","b"} 得到 "a,b"
	 */
	public static String getString(String[] array) {
		// A null array yields an empty string; StringBuilder appends each null element as the text
		// "null".
		if (array == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}
}
