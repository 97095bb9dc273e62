package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 视频的一种播放地址：清晰度类型及其分段地址（一段或多段）
 */
public class PlayUrl implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String type;

	@Expose
	public ArrayList<String> segments;
}
