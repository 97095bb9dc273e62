/*
 * Gson model for a playlist's videos, its related topics, a list of tab names, the selected tab
 * index and the playlist itself.
 */
package com.belvilor.android.tv_vertical_babydance.provider.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class PlayListVideoContent {

	@Expose
	public ArrayList<ScanVideo> videos;
	
	@Expose
	public List<Topic> topics;
	
	@Expose
	public ArrayList<String> tabs;
	
	/**
	 * Stays 0 when the JSON has no currentTab field.
	 */
	@Expose
	public int currentTab;
	
	@Expose
	public PlayList playlist;
	
}
