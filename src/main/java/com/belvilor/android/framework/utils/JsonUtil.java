/*
 * Wraps one Gson that maps only @Expose fields. Every exception is logged and turned into null, so
 * a parse error and a JSON null look the same to callers.
 */
package com.belvilor.android.framework.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * 只处理带@Expose的字段；解析失败返回null
 */
public class JsonUtil {

	/**
	 * Gson instances are thread-safe, so this single static instance serves every call.
	 */
	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return GSON.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	public static <T> T fromJson(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	public static String toJson(Object object) {
		try {
			return GSON.toJson(object);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}
}
