/*
 * Formats epoch milliseconds with a pattern the caller gives, in Locale.CHINA; each call builds
 * its own formatter, so no formatter is shared between threads.
 */
package com.belvilor.android.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
