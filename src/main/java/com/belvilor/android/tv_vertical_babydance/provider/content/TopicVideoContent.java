/*
 * Gson model for a topic's videos plus a numeric last_post value.
 */
package com.belvilor.android.tv_vertical_babydance.provider.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Video;

import java.util.ArrayList;

public class TopicVideoContent {
	/**话题视频*/
	@Expose
	public ArrayList<Video> datas;
	@Expose
	public long last_post;
}
