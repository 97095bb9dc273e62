/*
 * Base screen that registers every activity with the application's stack on create and removes it
 * on destroy. It also sets the shared Analytics client info if none is set yet. It can report
 * unsent link events, grouped by referCid.
 */
package com.belvilor.android.tv_vertical_babydance.ui;

import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.analytics.AnalyticsActivity;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.tv_vertical_babydance.AnalyticsInfo;
import com.belvilor.android.tv_vertical_babydance.WaquTvApplication;

import java.util.List;

public abstract class BaseActivity extends AnalyticsActivity {

	protected BaseActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WaquTvApplication.getInstance().pushActivity(this);
		checkAnalytics();
		// Assigned after the base setup, so subclasses can use mContext once super.onCreate
		// returns.
		mContext = this;
	}

	private void checkAnalytics() {
		// Only the first activity created sets the client info; later ones keep it.
		if (Analytics.getInstance().getClientInfo() == null) {
			Analytics.getInstance().setClientInfo(new AnalyticsInfo(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WaquTvApplication.getInstance().popActivity(this);
	}

	/**
	 * 统计当前来源的wids列表
	 */
	protected void analyticsScanedWids() {
		List<LdwEvent> listReferCid = DaoManager.getDao(LdwEventDao.class).getBySendGroupByReferCid();
		if (!CommonUtil.isEmpty(listReferCid)) {
			for (LdwEvent lr : listReferCid) {
				StringBuilder wids = new StringBuilder();
				List<LdwEvent> ldws = DaoManager.getDao(LdwEventDao.class).getBySendReferCid(lr.referCid);
				for (LdwEvent ldw : ldws) {
					// Events without a wid are skipped and stay unsent; each kept one is marked
					// sent and saved before its referWid and plid join the list.
					if (ldw != null && !StringUtil.isNull(ldw.wid)) {
						ldw.isSend = 1;
						DaoManager.getDao(LdwEventDao.class).update(ldw);
						wids.append(ldw.referWid).append("##plid:").append(ldw.plid).append("~");
					}
				}
				// One event is sent per referCid group, even if no event in it qualified; e.g. two
				// events with referWid a and b and plid 1 and 2 give "wids:a##plid:1~b##plid:2~".
				Analytics.getInstance().event("ldw", "wids:" + wids.toString(), "refer:" + lr.refer, "referCid:" + lr.referCid);
			}
		}
	}
}
