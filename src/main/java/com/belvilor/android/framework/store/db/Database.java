package com.belvilor.android.framework.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.store.model.LcwEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.SearchTopicHistory;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * 数据库：每个模型一张表。升级时先回调升级监听（此时db.getVersion()仍是旧版本），再补建缺少的表。
 */
public class Database extends OrmLiteSqliteOpenHelper {

	public static final int DATABASE_VERSION = 3;

	private static final Class<?>[] TABLES = { FavVideo.class, HisVideo.class, KeepVideo.class, OfflineVideo.class,
			ScanVideo.class, Topic.class, PlayList.class, LdwEvent.class, LcwEvent.class, LPlwEvent.class,
			SearchTopicHistory.class };

	public interface DatabaseOnUpgradeListener {
		void onUpgrade(ConnectionSource connectionSource, SQLiteDatabase db);
	}

	private DatabaseOnUpgradeListener mOnUpgradeListener;

	public Database(Context context, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	public void setOnUpgradeListener(DatabaseOnUpgradeListener listener) {
		mOnUpgradeListener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		createTables(connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if (mOnUpgradeListener != null) {
			mOnUpgradeListener.onUpgrade(connectionSource, db);
		}
		createTables(connectionSource);
	}

	private void createTables(ConnectionSource connectionSource) {
		for (Class<?> table : TABLES) {
			try {
				TableUtils.createTableIfNotExists(connectionSource, table);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
}
