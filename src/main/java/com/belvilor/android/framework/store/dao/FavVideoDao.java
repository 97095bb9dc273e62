package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.FavVideo;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.util.List;

public class FavVideoDao extends AbstractDao<FavVideo> {

	public FavVideoDao() {
		super(FavVideo.class);
	}

	/**
	 * 标题包含title的收藏，最新的在前；title为空时返回全部
	 */
	public List<FavVideo> getVideosForTitleLike(final String title) {
		return query(new Query<FavVideo>() {
			@Override
			public void build(QueryBuilder<FavVideo, Object> builder) throws Exception {
				builder.orderBy("updateTime", false).where().like("title", new SelectArg("%" + title + "%"));
			}
		});
	}
}
