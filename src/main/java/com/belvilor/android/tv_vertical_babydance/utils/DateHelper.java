/*
 * Turns millisecond timestamps and durations into short Chinese display strings: how long ago
 * something was published, how long until an item is auto-deleted, and a length in minutes or
 * hours. The unit constants treat a month as 30 days and a year as 12 such months, 360 days.
 */
package com.belvilor.android.tv_vertical_babydance.utils;

import android.text.TextUtils;

public class DateHelper {

	public static final long SECOND = 1000;
	public static final long MINUTE = 60 * SECOND;
	public static final long HOUR = 60 * MINUTE;
	public static final long DAY = 24 * HOUR;
	public static final long WEEK = 7 * DAY;
	public static final long MOTH = 30 * DAY;
	public static final long YEAR = 12 * MOTH;

	/**
	 * Checks units from largest down and shows the first whole count above zero, e.g. a time 90
	 * minutes old gives 90/60 = 1 hour, "1小时前"; a missing or "0" time reads as one year ago, and a
	 * non-numeric string makes parseLong throw NumberFormatException.
	 */
	public static String transTimeToString(String strPubTime) {
		String transTime = "";
		if (TextUtils.isEmpty(strPubTime) || "0".equals(strPubTime)) {
			return "1年前";
		}
		long pubTime = Long.parseLong(strPubTime);
		long oldTime = System.currentTimeMillis() - pubTime;
		// A publish time later than now counts as just now.
		if (oldTime < 0) {
			transTime = "刚刚";
		} else if (oldTime / YEAR > 0) {
			transTime = (oldTime / YEAR) + "年前";
		} else if (oldTime / MOTH > 0) {
			transTime = (oldTime / MOTH) + "月前";
		} else if (oldTime / WEEK > 0) {
			transTime = (oldTime / WEEK) + "星期前";
		} else if (oldTime / DAY > 0) {
			transTime = (oldTime / DAY) + "天前";
		} else if (oldTime / HOUR > 0) {
			transTime = (oldTime / HOUR) + "小时前";
		} else if (oldTime / MINUTE > 0) {
			transTime = (oldTime / MINUTE) + "分钟前";
		} else {
			transTime = "刚刚";
		}
		return transTime;
	}


	public static String leavingTime(long createTime,long lastTime) {
		String time = "自动删除";
		// The deadline is createTime plus the lastTime lifespan; whole days get one added, so 2.5
		// days left gives 2+1 = 3 days, while under a minute or an already passed deadline keeps
		// "自动删除".
		long daltTime = lastTime + createTime - System.currentTimeMillis() ;

		if(daltTime/DAY>0){
			time = daltTime/DAY+1 + "天后删除";
		}  else if(daltTime/HOUR>0){
			time = (int)daltTime/HOUR + "小时后删除";
		} else if(daltTime/MINUTE>0){
			time = (int)daltTime/MINUTE + "分钟后删除";
		}

		return time;
	}

	public static String getMinuteTime(long duration) {
		StringBuilder timeDisplay = new StringBuilder();
		int totalSecond = (int) (duration / 1000);
		int second = totalSecond % 60;
		int minute = (totalSecond / 60) % 60;
		int hour = totalSecond / 3600;
		if (hour > 0) {
			// The dot joins two whole numbers rather than forming a decimal: 3,725,000 ms is 1
			// hour 2 minutes, "1.2小时", and 125,000 ms gives "2.5分钟", where 5 is seconds.
			timeDisplay.append(String.format("%01d.%01d", hour, minute)).append("小时");
		} else {
			timeDisplay.append(String.format("%01d.%01d", minute, second)).append("分钟");
		}
		return timeDisplay.toString();
	}
}
