/*
 * Gson model for a topic-like response: the returned topics and a result flag.
 */
package com.belvilor.android.tv_vertical_babydance.provider.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class TopicLikeContent {

	@Expose
	public List<Topic> topics;
	
	@Expose
	public boolean result;
}
