package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.db.Database;
import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 单表DAO基类。操作出错时记录日志，不抛出；列表结果总是可修改的ArrayList。
 */
public abstract class AbstractDao<T> {

	private final Class<T> mClass;

	public AbstractDao(Class<T> clazz) {
		mClass = clazz;
	}

	/**
	 * 每次取当前数据库，数据库缓存被清空后会换成新的连接
	 */
	@SuppressWarnings("unchecked")
	protected <E> Dao<E, Object> getDao(Class<E> clazz) throws Exception {
		Database db = ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE);
		return (Dao<E, Object>) db.getDao(clazz);
	}

	protected Dao<T, Object> getDao() throws Exception {
		return getDao(mClass);
	}

	/**
	 * 保存新记录，已存在（同一主键）的记录不变
	 */
	public void save(T t) {
		try {
			getDao().createIfNotExists(t);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void save(final List<T> list) {
		try {
			final Dao<T, Object> dao = getDao();
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (T t : list) {
						dao.createIfNotExists(t);
					}
					return null;
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void saveOrUpdate(T t) {
		try {
			getDao().createOrUpdate(t);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void update(T t) {
		try {
			getDao().update(t);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void delete(T t) {
		try {
			getDao().delete(t);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public <E> void deleteAll(Class<E> clazz) {
		try {
			TableUtils.clearTable(getDao(clazz).getConnectionSource(), clazz);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 第一条column等于value的记录，没有时返回null
	 */
	public <E> E getForEq(Class<E> clazz, String column, Object value) {
		try {
			return getDao(clazz).queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst();
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	/**
	 * 查询条件由子类填写，值一律用SelectArg参数传入
	 */
	protected interface Query<T> {
		void build(QueryBuilder<T, Object> builder) throws Exception;
	}

	protected List<T> query(Query<T> query) {
		try {
			QueryBuilder<T, Object> builder = getDao().queryBuilder();
			query.build(builder);
			return new ArrayList<T>(builder.query());
		} catch (Exception e) {
			LogUtil.e(e);
			return new ArrayList<T>();
		}
	}
}
