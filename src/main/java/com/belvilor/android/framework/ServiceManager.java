package com.belvilor.android.framework;

import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.store.db.DatabaseManager;
import com.belvilor.android.framework.update.UpdateService;

/**
 * 框架服务入口
 */
public class ServiceManager {

	public static NetworkService getNetworkService() {
		return NetworkService.getInstance();
	}

	public static DatabaseManager getDatabaseManager() {
		return DatabaseManager.getInstance(Application.getInstance());
	}

	public static UpdateService getUpdateService() {
		return UpdateService.getInstance();
	}
}
