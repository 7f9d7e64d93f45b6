/*
 * Keeps one key-value store for each fixed name, each over a private SharedPreferences file of
 * that name. newInstence must run before getInstence; after that the same Local object is returned
 * for each name. Writes go through apply.
 */
package com.k1.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.k1.store.cache.LocalConst;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地存储: 按名称分开的键值存储, 保存在应用的 SharedPreferences 中
 */
public class LocalUtils {

	private static Map<String, Local> sLocals;

	/**
	 * 应用启动时调用一次, 打开各个本地存储
	 */
	public static void newInstence(Context context) {
		Context app = context.getApplicationContext();
		Map<String, Local> locals = new HashMap<String, Local>();
		for (String name : new String[] { LocalConst.TAG_DATA, LocalConst.TAG_TEMP,
				LocalConst.TAG_LAUNCHER, LocalConst.TAG_SETTING }) {
			// The application context is used, so the stores hold no Activity.
			locals.put(name, new Local(app.getSharedPreferences(name, Context.MODE_PRIVATE)));
		}
		// The map is filled first and then assigned, so a reader never sees it half built.
		sLocals = locals;
	}

	/**
	 * 获取名称为 name 的本地存储, 名称见 LocalConst
	 */
	public static Local getInstence(String name) {
		// Before newInstence this throws, because sLocals is null; a name not in LocalConst gives
		// null.
		return sLocals.get(name);
	}

	private SharedPreferences mPreferences;

	private LocalUtils(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	/**
	 * 不存在时返回 null
	 */
	public String getString(String key) {
		return mPreferences.getString(key, null);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	/**
	 * value 为 null 时删除该项
	 */
	public void putString(String key, String value) {
		if (value == null) {
			// apply updates memory at once and writes to disk later. Storing null removes the key
			// instead of saving it.
			mPreferences.edit().remove(key).apply();
		} else {
			mPreferences.edit().putString(key, value).apply();
		}
	}

	/**
	 * 不存在时返回 0
	 */
	public long getLong(String key) {
		return mPreferences.getLong(key, 0);
	}

	public void putLong(String key, long value) {
		mPreferences.edit().putLong(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * 一个本地存储
	 */
	public static class Local extends LocalUtils {

		/**
		 * Private, so only newInstence creates stores.
		 */
		private Local(SharedPreferences preferences) {
			super(preferences);
		}
	}
}
