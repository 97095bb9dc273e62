/*
 * Writes topic lists to the TopicDao, either on a new worker thread that the caller may wait for,
 * or directly on the caller's thread. Both paths copy the list first and lock the same monitor,
 * Object.class, so two saves made through these methods never run at the same time.
 */
package com.belvilor.android.tv_vertical_babydance.components;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Keeper {

	/**
	 * 保存频道信息
	 */
	public static void saveTopic(final List<Topic> topicList, boolean synch) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (Object.class) {
					// The copy is taken inside the worker, so changes the caller makes to
					// topicList before the thread runs are included in what is saved.
					List<Topic> _topicList = new ArrayList<Topic>(topicList.size());
					_topicList.addAll(topicList);
					TopicDao topicDao = DaoManager.getDao(TopicDao.class);
					topicDao.save(_topicList);
					_topicList.clear();
				}
			}
		});
		thread.start();
		if(synch) {
			try {
				thread.join();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * 保存频道信息
	 */
	public static void saveTopicSync(List<Topic> topicList) {
		synchronized (Object.class) {
			List<Topic> _topicList = new ArrayList<Topic>(topicList.size());
			_topicList.addAll(topicList);
			TopicDao topicDao = DaoManager.getDao(TopicDao.class);
			topicDao.save(_topicList);
			_topicList.clear();
		}
	}
}
