/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. init must run before
 * any get, put or clear, since mPreferences stays null until then. Each write uses commit, so it
 * is saved before the call returns.
 */
package com.valvavan.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局配置存储（单例），文件名为 Const.PRE_NAME，使用前需在 Application 中调用 init。
 */
public class SharePreUtil {

	private static SharePreUtil mSharePreUtil;

	private SharedPreferences mPreferences;

	private SharePreUtil() {

	}

	public static SharePreUtil getInstance() {
		if (mSharePreUtil == null) {
			mSharePreUtil = new SharePreUtil();
		}
		return mSharePreUtil;
	}

	public void init(Context context) {
		mPreferences = context.getSharedPreferences(Const.PRE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回空字符串
	 */
	public String getString(String key) {
		return mPreferences.getString(key, "");
	}

	public void putString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	/**
	 * 没有保存过时返回-1
	 */
	public int getInt(String key) {
		return mPreferences.getInt(key, -1);
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key) {
		// Unsaved keys read as false, matching the "" and -1 defaults above.
		return mPreferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * 清除所有保存的数据
	 */
	public void clear() {
		mPreferences.edit().clear().commit();
	}
}
