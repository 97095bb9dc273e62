package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.Topic;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * 话题：status 1=订阅，2=取消订阅，0=未操作
 */
public class TopicDao extends AbstractDao<Topic> {

	public TopicDao() {
		super(Topic.class);
	}

	/**
	 * 已订阅的话题，按seq升序
	 */
	public List<Topic> getLikedTopics() {
		return query(new Query<Topic>() {
			@Override
			public void build(QueryBuilder<Topic, Object> builder) throws Exception {
				builder.orderBy("seq", true).where().eq("status", 1);
			}
		});
	}

	/**
	 * 本地订阅或取消订阅过、需要同步到服务器的话题
	 */
	public List<Topic> getActionTopics() {
		return query(new Query<Topic>() {
			@Override
			public void build(QueryBuilder<Topic, Object> builder) throws Exception {
				builder.orderBy("seq", true).where().in("status", 1, 2);
			}
		});
	}

	public boolean liked(String cid) {
		Topic topic = getForEq(Topic.class, "cid", cid);
		return topic != null && topic.status == 1;
	}
}
