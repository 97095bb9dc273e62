package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个DAO类只有一个实例
 */
public class DaoManager {

	private static final Map<Class<?>, AbstractDao<?>> DAOS = new HashMap<Class<?>, AbstractDao<?>>();

	@SuppressWarnings("unchecked")
	public static synchronized <D extends AbstractDao<?>> D getDao(Class<D> daoClass) {
		AbstractDao<?> dao = DAOS.get(daoClass);
		if (dao == null) {
			try {
				dao = daoClass.newInstance();
				DAOS.put(daoClass, dao);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return (D) dao;
	}
}
