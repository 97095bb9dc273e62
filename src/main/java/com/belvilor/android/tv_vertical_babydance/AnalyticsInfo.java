/*
 * Supplies the analytics base class with this app's device MAC address, app name and version, and
 * defines the short codes used to tag pages and events in analytics records. The code constants
 * carry no logic of their own; callers pass them when recording.
 */
package com.belvilor.android.tv_vertical_babydance;

import android.content.Context;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.AbstractClientInfo;
import com.belvilor.android.framework.utils.DeviceUtil;

public class AnalyticsInfo extends AbstractClientInfo{

	public static final String PAGE_FLAG_HOME = "phome";
	public static final String PAGE_FLAG_FAV = "pfav";
	public static final String PAGE_FLAG_HIS = "phis";
	public static final String PAGE_FLAG_LAUNCH = "plaunch";
	public static final String PAGE_FLAG_PLAY_SMALL = "pplays";

	public static final String EVENT_LAUNCH = "lh";
	public static final String EVENT_EXIT = "et";
	public static final String EVENT_STOP_PLAY = "st";
	public static final String EVENT_START_PLAY = "stp";
	public static final String EVENT_PLAY_NEXT = "pn";
	public static final String EVENT_PLAY_PRE = "pp";
	public static final String EVENT_VIDEO_DISPLAY = "ldw";
	public static final String EVENT_PLAYLIST_DISPLAY = "ldpl";
	public static final String EVENT_PLAY_VIDEO_CLICK = "ldwc";
	public static final String EVENT_PLAY_PRE_CLICK = "ppc";
	public static final String EVENT_PLAY_NEXT_CLICK = "pnc";
	public static final String EVENT_LAUNCH_LIKE_TOPIC = "llt";
	public static final String EVENT_LIKE_TOPIC_CLICK = "ltc";
	public static final String EVENT_CHECK_TITLE_TOPIC = "ps";
	public static final String EVENT_PLAY_ACTION_SLOW = "pas";
	public static final String EVENT_PLAY_ACTION_LOOP = "pal";
	public static final String EVENT_TOPIC_BUTTON_CLICK ="btncli";//话题按钮点击

	/**
	 * Uses the same "ltc" code as EVENT_LIKE_TOPIC_CLICK, so data sent with either constant
	 * carries the same code.
	 */
	public static final String EVENT_TOPIC_LIKE = "ltc";//喜欢话题
	public static final String EVENT_TOPIC_UNLIKE = "ultc";//取消喜欢话题
	public static final String EVENT_VIDEO_LIKE = "likev";//喜欢视频


	/**
	 * An alias of PAGE_FLAG_HIS, so the history page sends "phis" under either name.
	 */
	public static final String PAGE_MY_HISTORY = PAGE_FLAG_HIS;
	public static final String PAGE_MY_FAVOR = "pmyv";
	public static final String PAGE_MY_CHANNLE = "pme";
	public static final String PAGE_MY_TOPIC = "tnsc";

	public AnalyticsInfo(Context context) {
		super(context);
	}
	
	@Override
	protected String getMacAddress() {
		return DeviceUtil.getMacAddress();
	}

	@Override
	protected String getAppName() {
		// Keeps the text before the first dot of the default database name; the dot is escaped
		// because split takes a regular expression, so a name such as "app.db" yields "app", and a
		// name with no dot is returned whole.
		return Config.DEFAULT_DATABASE.split("\\.")[0];
	}

	@Override
	protected String getAppVersion() {
		return com.belvilor.android.framework.Application.getInstance().getVersionName();
	}
}
