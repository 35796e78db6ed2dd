/*
 * Caches per-app strings (gcid, label, pinyin tag, signature hash) in four private
 * SharedPreferences files, one per kind. Each entry is keyed by package name, version code and APK
 * size joined with underscores, so an update or a changed APK size misses the cache. An empty
 * string means not cached: the public getters compute the value on a miss, save it and return it,
 * while getGcidByApkPathFromPreference only reads. Saves use commit, which writes synchronously
 * and is also called from AppGcidCalculator's background thread.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.util.helper.SignatureManager;

public class AppInfoPreferenceCache {
	
	/**
	 * Returns "" when no entry exists for this app's key.
	 */
	private static String getGcid(Context context, MyInstalledAppInfo appInfo) {
		String preName = getGcidPreName();
		String preKey = getGcidPreKey(appInfo);
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		
		return sp.getString(preKey, "");
	}
	
	/**
	 * On a miss, hashes the APK at apkPath; a null or shorter-than-40 result is saved as "", so
	 * each later call hashes the file again.
	 */
	public static String getGcidByApkPath(Context context, MyInstalledAppInfo appInfo, String apkPath) {
		String gcid = getGcid(context, appInfo);
		if (gcid == null || gcid.equals("")) {
			gcid = DownloadService.calFileGcid(apkPath);
			
			if (gcid == null || gcid.length() < 40) {
				gcid = "";
			}
			
			saveGcid(context, appInfo, gcid);
		}
		
		return gcid;
	}
	
	/**
	 * Cache-only lookup that never computes, so it returns "" until something saves a gcid for
	 * this key.
	 */
	public static String getGcidByApkPathFromPreference(Context context, MyInstalledAppInfo appInfo, String apkPath) {
		String gcid = getGcid(context, appInfo);
		return gcid;
	}
	
	/**
	 * For package pkg.demo, versionCode 3 and apkSize 1048576, the key is "pkg.demo_3_1048576".
	 * The label, pinyin-tag and signature keys use the same format but live in separate files, so
	 * they cannot collide.
	 */
	private static String getGcidPreKey(MyInstalledAppInfo appInfo) {
		String str = String.format((new StringBuilder())
                .append("%s_%s_%s").toString(), 
                new Object[] {
		                appInfo.clientAppInfo.packageName,
		                Integer.valueOf(appInfo.clientAppInfo.versionCode),
		                Long.valueOf(appInfo.apkSize),
		});

		return str;
	}
	
	private static String getGcidPreName() {
		String preName = "AppInfoPreferenceCache_Gcid";

		return preName;
	}
	
	private static String getLabel(Context context, MyInstalledAppInfo appInfo) {
		String preName = getLabelPreName();
		String preKey = getLabelPreKey(appInfo);
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		
		return sp.getString(preKey, "");
	}
	
	/**
	 * When no label is cached, asks the PackageManager and trims the result; a null label saves
	 * "", so the lookup repeats on the next call.
	 */
	public static String getLabelByApplicationInfo(Context context, MyInstalledAppInfo appInfo, ApplicationInfo applicationInfo) {
		String label = getLabel(context, appInfo);
		if (label.equals("")) {
			CharSequence seq = context.getPackageManager().getApplicationLabel(applicationInfo);
			if (seq != null) {
				label = seq.toString().trim();
			}
		
			saveLabel(context, appInfo, label);
		}
		
		return label;
	}
	
	private static String getLabelPreKey(MyInstalledAppInfo appInfo) {
		String str = String.format((new StringBuilder())
                .append("%s_%s_%s").toString(), 
                new Object[] {
		                appInfo.clientAppInfo.packageName,
		                Integer.valueOf(appInfo.clientAppInfo.versionCode),
		                Long.valueOf(appInfo.apkSize),
		});

		return str;
	}
	
	private static String getLabelPreName() {
		String preName = "AppInfoPreferenceCache_Label";

		return preName;
	}

	/**
	 * Same read-with-empty-default pattern as getGcid, against the pinyin-tag file.
	 */
	private static String getPinyinTag(Context context, MyInstalledAppInfo appInfo) {
		String preName = getPinyinTagPreName();
		String preKey = getPinyinTagPreKey(appInfo);
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		
		return sp.getString(preKey, "");
	}
	
	private static String getPinyinTagPreKey(MyInstalledAppInfo appInfo) {
		String str = String.format((new StringBuilder())
                .append("%s_%s_%s").toString(), 
                new Object[] {
		                appInfo.clientAppInfo.packageName,
		                Integer.valueOf(appInfo.clientAppInfo.versionCode),
		                Long.valueOf(appInfo.apkSize),
		});

		return str;
	}
	
	private static String getPinyinTagPreName() {
		String preName = "AppInfoPreferenceCache_PinyinTag";

		return preName;
	}
	
	private static String getSignMD5(Context context, MyInstalledAppInfo appInfo) {
		String preName = getSignMD5PreName();
		String preKey = getSignMD5PreKey(appInfo);
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		
		return sp.getString(preKey, "");
	}
	
	/**
	 * On a miss, computes the signature hash from the package name; a null result is saved as "",
	 * so the lookup is retried on the next call.
	 */
	public static String getSignMD5ByAppInfo(Context context, MyInstalledAppInfo appInfo) {
		String signMD5 = getSignMD5(context, appInfo);
		if (signMD5.equals("")) {
			signMD5 = SignatureManager.getInstance().getSignatureHash(appInfo.clientAppInfo.packageName);
			if (signMD5 == null) {
				signMD5 = "";
			}
			
			saveSignMD5(context, appInfo, signMD5);
		}
		
		return signMD5;
	}
	
	private static String getSignMD5PreKey(MyInstalledAppInfo appInfo) {
		String str = String.format((new StringBuilder())
                .append("%s_%s_%s").toString(), 
                new Object[] {
		                appInfo.clientAppInfo.packageName,
		                Integer.valueOf(appInfo.clientAppInfo.versionCode),
		                Long.valueOf(appInfo.apkSize),
		});

		return str;
	}
	
	private static String getSignMD5PreName() {
		String preName = "AppInfoPreferenceCache_SignMD5";

		return preName;
	}

	/**
	 * Public so AppGcidCalculator can store results computed off the main thread; this overwrites
	 * any value already under the same key.
	 */
	public static void saveGcid(Context context, MyInstalledAppInfo appInfo, String gcid) {
		String preName = getGcidPreName();
		String preKey = getGcidPreKey(appInfo);
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(preKey, gcid);
		editor.commit();
	}

	private static void saveLabel(Context context, MyInstalledAppInfo appInfo, String label) {
		String preName = getLabelPreName();
		String preKey = getLabelPreKey(appInfo);
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(preKey, label);
		editor.commit();
	}

	private static void savePinyinTag(Context context, MyInstalledAppInfo appInfo, String pinyinTag) {
		String preName = getPinyinTagPreName();
		String preKey = getPinyinTagPreKey(appInfo);
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(preKey, pinyinTag);
		editor.commit();
	}
	
	private static void saveSignMD5(Context context, MyInstalledAppInfo appInfo, String signMD5) {
		String preName = getSignMD5PreName();
		String preKey = getSignMD5PreKey(appInfo);
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(preKey, signMD5);
		editor.commit();
	}
}
