package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.store.model.PlayUrl;

import java.util.ArrayList;

/**
 * 一次播放的清晰度选择：选中的PlayUrl、它在视频地址列表中的位置，以及解析出的分段地址
 */
public class VideoResolu {

	public enum Resolu {
		NORMAL
	}

	public String wid;

	public Resolu resolu;

	/** 选中的PlayUrl在视频地址列表中的位置，未选时为-1 **/
	public int index = -1;

	public PlayUrl playUrl;

	public ArrayList<String> urls = new ArrayList<String>();

	public VideoResolu(String wid, Resolu resolu) {
		this.wid = wid;
		this.resolu = resolu;
	}
}
