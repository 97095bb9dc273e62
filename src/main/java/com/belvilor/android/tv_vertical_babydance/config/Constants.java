/*
 * Holds shared string constants: a separator for joined wids, and flag key names for pre-view
 * muting, auto-playing the next video, playing the first video at start, the scanned id and the
 * launch count.
 */
package com.belvilor.android.tv_vertical_babydance.config;

public class Constants {

	public static final String ANALY_WID_SPLIT = "~";
	
	/**
	 * 播放前静音
	 */
	public static final String FLAG_PRE_VIEW_MUTE = "flag_pre_view_mute";
	
	/**
	 * 播放完成后自动播放下一个
	 */
	public static final String FLAG_AUTO_PLAY_NEXT = "flag_auto_play_next";
	
	/**
	 * 启动时是否播放第一个视频
	 */
	public static final String FLAG_START_PLAY_FIRST = "flag_start_play_first";
	
	/**
	 * 扫码后记录扫码id
	 */
	public static final String FLAG_SCANNED_ID = "flag_scanned_id";
	/**
	 * 应用启动次数记录
	 */
	public static final String FLAG_APP_LAUNCH_COUNT = "flag_app_launch_count";
}
