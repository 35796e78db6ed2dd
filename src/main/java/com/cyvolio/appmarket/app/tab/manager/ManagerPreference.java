package com.cyvolio.appmarket.app.tab.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class ManagerPreference {

	private static final String PREF_NAME = "manager_pref";

	public static final String DEFAULT_GCIG = "0";


	public static String getGcid(Context context, MyInstalledAppInfo info) {

		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// The key joins clientAppInfo.packageName and apkSize with no separator, so "ab"+12 and "ab1"+2 both
		// give "ab12". Returns "0" when nothing was saved.
		return pref.getString(new StringBuilder(info.clientAppInfo.packageName + "")
				.append(info.apkSize).toString(), DEFAULT_GCIG);

	}

	public static void saveGcid(Context context, MyInstalledAppInfo info,
			String gcid) {

		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(new StringBuilder(info.clientAppInfo.packageName + "")
				.append(info.apkSize).toString(), gcid);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
}
