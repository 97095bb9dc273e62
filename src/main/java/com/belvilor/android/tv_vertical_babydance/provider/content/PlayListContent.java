/*
 * Gson model holding topics, playlists and a last_post string from one response; any list missing
 * from the JSON stays null.
 */
package com.belvilor.android.tv_vertical_babydance.provider.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;

import java.util.ArrayList;

public class PlayListContent {

	@Expose
	public ArrayList<Topic> topics;
	
	@Expose
	public ArrayList<PlayList> playlists;
	
	@Expose
	public String last_post;
	
}
