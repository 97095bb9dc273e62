/*
 * Gson model for a page of videos with related topics and a numeric last_pos.
 */
package com.belvilor.android.tv_vertical_babydance.provider.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.util.ArrayList;

public class VideoContent {

	@Expose
	public ArrayList<ScanVideo> videos;
	
	@Expose
	public ArrayList<Topic> topics;
	
	@Expose
	public long last_pos;
	
	public boolean hasNext = true;
	
}
