/*
 * Reads and writes the application's default SharedPreferences, found through
 * Application.getInstance(). Every save or delete uses commit(), which writes synchronously on the
 * calling thread. The profile helpers keep one string under the key "profile" and return
 * Config.DEFAULT_PROFILES until one is saved.
 */
package com.belvilor.android.framework.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;

public class PrefsUtil {

	private static final String PROFILE = "profile";

	/**
	 * Looked up on every call, so the Application instance is only needed once something is read
	 * or written.
	 */
	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
	}

	public static String getStringPrefs(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static void saveStringPrefs(String key, String value) {
		// commit() blocks until the write finishes, and its boolean result is not passed back to
		// the caller.
		getPrefs().edit().putString(key, value).commit();
	}

	public static int getIntPrefs(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public static void saveIntPrefs(String key, int value) {
		getPrefs().edit().putInt(key, value).commit();
	}

	public static boolean getBooleanPrefs(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static void saveBooleanPrefs(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	public static void delete(String key) {
		getPrefs().edit().remove(key).commit();
	}

	public static String getProfile() {
		return getStringPrefs(PROFILE, Config.DEFAULT_PROFILES);
	}

	public static void saveProfile(String profile) {
		saveStringPrefs(PROFILE, profile);
	}
}
