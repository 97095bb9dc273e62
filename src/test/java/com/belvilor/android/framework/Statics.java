/*
 * Nulls the static instance fields of DatabaseManager, Analytics and UpdateService by reflection.
 * The database cache is cleared first, while the old manager can still be reached through
 * getInstance.
 */
package com.belvilor.android.framework;

import com.belvilor.android.framework.store.db.DatabaseManager;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static singletons between tests; each test starts a new Application, so the
 * singletons that hold the old one are dropped after every test.
 */
public class Statics {

	public static void reset() throws Exception {
		DatabaseManager.getInstance(null).clearCache();
		set(DatabaseManager.class, "instance");
		set(com.belvilor.android.framework.analytics.Analytics.class, "instance");
		set(com.belvilor.android.framework.update.UpdateService.class, "instance");
	}

	private static void set(Class<?> clazz, String name) throws Exception {
		Field field = clazz.getDeclaredField(name);
		field.setAccessible(true);
		// A null target works here because every field named is static.
		field.set(null, null);
	}
}
