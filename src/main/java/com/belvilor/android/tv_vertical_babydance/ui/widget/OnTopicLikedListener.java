/*
 * Callbacks for a liked topic with its related topics, and for a cancelled like.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public interface OnTopicLikedListener {
    public void onTopicLiked(Topic topic, List<Topic> relateds);

    public void onCancelLikeTopic();
}
