package com.bravalio.poly.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储, 全部写在同一个 SharedPreferences 文件里
 */
public class SharedPreferencesUtil {

	private static final String NAME = "poly_prefs";
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有存过时返回 ""
	 */
	public String get(String key) {
		return sp.getString(key, "");
	}

	public void addString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public int getInteger(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void addInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
