/*
 * Startup housekeeping: sysInit only runs clearBeforeScand, which asks the LdwEventDao to clean
 * events through cleanBySend.
 */
package com.belvilor.android.tv_vertical_babydance.config;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LdwEventDao;

public class Settings {
	/**
	 * 系统初始化
	 */
	public static void sysInit(){
		Settings.clearBeforeScand();
	}

	/**
	 * 扫描二维码前的缓存清理
	 */
	public static void clearBeforeScand(){
		//清空未上报的ldwEvent
		LdwEventDao ldwEventDao = DaoManager.getDao(LdwEventDao.class);
		ldwEventDao.cleanBySend();
	}
}
