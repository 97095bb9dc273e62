/*
 * Gson model for a list of topics plus a last_post string.
 */
package com.belvilor.android.tv_vertical_babydance.provider.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Topic;

import java.util.ArrayList;

public class TopicContent {

	@Expose
	public ArrayList<Topic> topics;

	@Expose
	public String last_post;

}
