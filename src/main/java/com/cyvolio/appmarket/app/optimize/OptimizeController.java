/*
 * Stores and reads the optimization screens' settings in Android SharedPreferences through one
 * lazily created shared instance. Each getter or setter opens one named preference file in private
 * mode and reads or writes a single key, and each setter commits synchronously. Methods that take
 * a Context use the caller's, while the others use CommonUtil.getContext(), so they need that
 * global context to be available. Missing booleans read as true, the download time as 0, and the
 * cache-clean value as the supplied default string.
 */
package com.cyvolio.appmarket.app.optimize;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.appmarket.util.CommonUtil;

/**
 * 优化统一数据控制类
 */

public class OptimizeController {

	private static final String PREFER_NAME_CACHE = "OPTIMIZE_CACHE";
	private static final String PREFER_NAME_PROCESS = "OPTIMIZE_PROCESS";
	private static final String PREFER_NAME_BIGFILE = "BIG_FILE";
	private static final String PREFER_NAME_APKFILE = "APK_FILE";
	private static final String PERFER_KEY_SELECT_ALL = "select_ALL";
	private static final String PREFER_KEY_NOTIFY_BIGFILE = "notify_big_file";
	/**
	 * One preference file holds two unrelated keys: the download time and the progress-page
	 * first-load flag.
	 */
	private static final String PREFER_NAME_DB = "MobileOptimizeDB";
	private static final String PREFER_KEY_DOWNLOAD_DB_TIME = "downloadDbTime";
	private static final String PREFER_KEY_FIRST_LOAD = "progressPageFirstLoad";
	private static final String PREFER_NAME_CLEAN_CACHE = "CLEAN_CACHE";
	/**
	 * Key name, not file name: the single key under the CLEAN_CACHE file.
	 */
	private static final String PREFER_NAME_KEY = "CACHE_IS_DELETE";

	private static OptimizeController mController = null;

	private OptimizeController() {

	}

	/**
	 * The check and creation happen inside a lock on a constant string, so callers racing on the
	 * first call still end up sharing one instance.
	 */
	public static OptimizeController getInstance() {
		synchronized (OptimizeController.PREFER_NAME_PROCESS) {
			if (null == mController) {
				mController = new OptimizeController();
			}
		}
		return mController;
	}

	/**
	 * Returns true for a key that was never written, so an unset item counts as chosen.
	 */
	public boolean getCleanCacheChooseNotify(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFER_NAME_CACHE, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, true);
	}
	
	public void setCleanCacheChooseNotify(Context context, String key,
			boolean isChoose) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFER_NAME_CACHE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, isChoose);
		// commit() writes to disk before returning, so a getter called right after sees the new
		// value.
		editor.commit();
	}
	
	/**
	 * After removal the getter falls back to its default and reports true again.
	 */
	public void removeCleanCacheChooseNotify(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFER_NAME_CACHE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}
   
	/**
	 * Tests only whether the key is present in the process file, not its value, so a key stored as
	 * false still returns true; removeCleanChooseNotify makes it return false.
	 */
	public boolean isAppExist(String key) {
		SharedPreferences preferences = CommonUtil.getContext().getSharedPreferences(
				PREFER_NAME_PROCESS, Context.MODE_PRIVATE);
		return preferences.contains(key);
	}

	public boolean getCleanChooseNotify(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFER_NAME_PROCESS, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, true);
	}

	public void setCleanChooseNotify(Context context, String key,
			boolean isChoose) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFER_NAME_PROCESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, isChoose);
		editor.commit();
	}
	
	public void removeCleanChooseNotify(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFER_NAME_PROCESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Uses the global context, unlike the Context-taking methods above.
	 */
	public void setNotification(boolean isChoose) {
		SharedPreferences preferences = CommonUtil.getContext().getSharedPreferences(
				PREFER_NAME_BIGFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFER_KEY_NOTIFY_BIGFILE, isChoose);
		editor.commit();
	}

	public boolean getNotification() {
		SharedPreferences preferences = CommonUtil.getContext().getSharedPreferences(
				PREFER_NAME_BIGFILE, Context.MODE_PRIVATE);
		return preferences.getBoolean(PREFER_KEY_NOTIFY_BIGFILE, true);
	}

	/**
	 * Until a time has been stored, the getter below returns 0.
	 */
	public void setDownloaddbTime(long time) {
		SharedPreferences preferences = CommonUtil.getContext().getSharedPreferences(
				PREFER_NAME_DB, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(PREFER_KEY_DOWNLOAD_DB_TIME, time);
		editor.commit();
	}

	public long getDownloaddbTime() {
		SharedPreferences preferences = CommonUtil.getContext().getSharedPreferences(
				PREFER_NAME_DB, Context.MODE_PRIVATE);
		return preferences.getLong(PREFER_KEY_DOWNLOAD_DB_TIME, 0l);
	}
	
	public void setProgressPageFirstLoad(boolean isFirstLoad) {
		SharedPreferences preferences = CommonUtil.getContext().getSharedPreferences(
				PREFER_NAME_DB, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFER_KEY_FIRST_LOAD, isFirstLoad);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so the first read before any set reports a first load.
	 */
	public boolean getProgressPageFirstLoad() {
		SharedPreferences preferences = CommonUtil.getContext().getSharedPreferences(
				PREFER_NAME_DB, Context.MODE_PRIVATE);
		return preferences.getBoolean(PREFER_KEY_FIRST_LOAD, true);
	}
	/**
	 * 存储用于标记缓存清理页面文件是否被删除的值
	 * @param context
	 * @param key
	 */
	public void setCacheClean(Context context, String key) {
		// The argument is stored as the value under one fixed key, so each call overwrites the
		// previous one.
		SharedPreferences preferences = context.getSharedPreferences(
				PREFER_NAME_CLEAN_CACHE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFER_NAME_KEY, key);
		editor.commit();
	}

	/**
	 * Returns the default string when setCacheClean has never been called.
	 */
	public String getCacheClean(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFER_NAME_CLEAN_CACHE, Context.MODE_PRIVATE);
		return preferences.getString(PREFER_NAME_KEY, "");
	}
	
	
}
