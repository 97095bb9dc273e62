package com.belvilor.android.framework.store.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {

	private static DatabaseManager instance = null;
	
	private Map<String, Database> dbCache;
	private Context context;
	  
	/**
	 * Only the first call's Context is kept. Later arguments are ignored.
	 */
	public synchronized static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}
	
	public void clearCache() {
		if (dbCache != null) {
			dbCache.clear();
		}
	}
	
	private DatabaseManager(Context context) {
		this.context = context;
		this.dbCache = new HashMap<String, Database>();
	}
	
	/**
	 * One Database per name is reused until clearCache empties the map.
	 */
	public Database openDatabase(String dbName) {
		Database db = null;
		if (this.dbCache.containsKey(dbName)) {
			db = dbCache.get(dbName);
		} else {
			db = new Database(context, dbName);
			dbCache.put(dbName, db);
		}
	    return db;
	}
	
}
