package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.HisVideo;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.util.List;

public class HisVideoDao extends AbstractDao<HisVideo> {

	public HisVideoDao() {
		super(HisVideo.class);
	}

	/**
	 * 全部观看历史，最新的在前
	 */
	public List<HisVideo> getVideos() {
		return query(new Query<HisVideo>() {
			@Override
			public void build(QueryBuilder<HisVideo, Object> builder) throws Exception {
				builder.orderBy("updateTime", false);
			}
		});
	}

	/**
	 * 标题包含title的历史，最新的在前；localOnly为true时只取本地观看的
	 */
	public List<HisVideo> getVideosForTitleLike(final String title, final boolean localOnly) {
		return query(new Query<HisVideo>() {
			@Override
			public void build(QueryBuilder<HisVideo, Object> builder) throws Exception {
				Where<HisVideo, Object> where = builder.orderBy("updateTime", false).where().like("title", new SelectArg("%" + title + "%"));
				if (localOnly) {
					where.and().eq("localWatch", 1);
				}
			}
		});
	}
}
