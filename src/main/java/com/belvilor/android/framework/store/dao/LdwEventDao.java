package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.util.List;

/**
 * 视频曝光事件：isSend 0=未上报，1=已上报
 */
public class LdwEventDao extends AbstractDao<LdwEvent> {

	public LdwEventDao() {
		super(LdwEvent.class);
	}

	/**
	 * 清空未上报的事件
	 */
	public void cleanBySend() {
		try {
			DeleteBuilder<LdwEvent, Object> builder = getDao().deleteBuilder();
			builder.where().eq("isSend", 0);
			builder.delete();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 未上报的事件，每个referCid一条
	 */
	public List<LdwEvent> getBySendGroupByReferCid() {
		return query(new Query<LdwEvent>() {
			@Override
			public void build(QueryBuilder<LdwEvent, Object> builder) throws Exception {
				builder.groupBy("referCid").orderBy("referCid", true).where().eq("isSend", 0);
			}
		});
	}

	/**
	 * 某referCid下未上报的事件
	 */
	public List<LdwEvent> getBySendReferCid(final String referCid) {
		return query(new Query<LdwEvent>() {
			@Override
			public void build(QueryBuilder<LdwEvent, Object> builder) throws Exception {
				Where<LdwEvent, Object> where = builder.orderBy("id", true).where().eq("isSend", 0).and();
				if (referCid == null) {
					where.isNull("referCid");
				} else {
					where.eq("referCid", new SelectArg(referCid));
				}
			}
		});
	}
}
