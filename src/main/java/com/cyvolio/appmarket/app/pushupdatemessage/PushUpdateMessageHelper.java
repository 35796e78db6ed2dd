/*
 * Stores push scheduling state in two SharedPreferences files. The file named by TAG holds the
 * last setup time and the count of unanswered notifications. The file named by
 * LAST_ALARM_UPDATE_FOR_INSTALL_OR_UNINSTALL holds the last alarm time. Every method is static and
 * writes with commit, which is synchronous, and a missing key reads as 0.
 */
package com.cyvolio.appmarket.app.pushupdatemessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cyvolio.appmarket.util.Util;

/**
 * 推送管理的准备数据管理类
 * 
 * 
 */
public class PushUpdateMessageHelper {
	private static final String UNTREATED_TIME = "untreated_Time";
	public static final String TAG = "PushUpdateMessageHelper";
	private static final String LAST_ALARM_TIME = "last_alarm_time";
	public static final String LAST_ALARM_UPDATE_FOR_INSTALL_OR_UNINSTALL = "last_alarm_update_for_install_or_uninstall";

	private static String LASTEST_TIME = "last_setup_time";
	
	/**
	 * Despite the name, this value is in milliseconds: 86,400,000 ms is one day.
	 */
	private static final long SECOND_ONE_DAY = 24 * 60 * 60 * 1000;

	public static long getLastestSetupTime() {
		SharedPreferences sp = Util.getContext().getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		return sp.getLong(LASTEST_TIME, 0);
	}

	public static int getUntreatedTime() {
		SharedPreferences sp = Util.getContext().getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		return sp.getInt(UNTREATED_TIME, 0);
	}

	public static boolean isAlarmIntervalEnough() {
		SharedPreferences sp = Util.getContext().getSharedPreferences(
				LAST_ALARM_UPDATE_FOR_INSTALL_OR_UNINSTALL,
				Context.MODE_PRIVATE);
		long lastAlarmTime = sp.getLong(LAST_ALARM_TIME, 0);
		// With nothing stored, lastAlarmTime is 0, so the difference is the whole epoch time and
		// the result is true; exactly one day is not enough, because the test is strictly greater.
		if ((System.currentTimeMillis() - lastAlarmTime) > SECOND_ONE_DAY) {
			return true;
		}
		return false;
	}

	public static boolean updateLastAlarmTime() {
		SharedPreferences sp = Util.getContext().getSharedPreferences(
				LAST_ALARM_UPDATE_FOR_INSTALL_OR_UNINSTALL,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(LAST_ALARM_TIME, System.currentTimeMillis());
		// commit reports whether the write reached storage.
		return editor.commit();
	}

	public static void updateLastestSetupTime() {
		SharedPreferences sp = Util.getContext().getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// clear wipes the whole TAG file, so the untreated count also drops back to 0 next to the
		// new time.
		editor.clear();
		editor.putLong(LASTEST_TIME, System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Unlike updateLastestSetupTime, this keeps the untreated count.
	 */
	public static void updateLastestSetupTimeAlone() {
		SharedPreferences sp = Util.getContext().getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(LASTEST_TIME, System.currentTimeMillis());
		editor.commit();
	}

	public static void updateUntreatedTime() {
		// This literal equals TAG, so it names the same file as the getters.
		SharedPreferences sp = Util.getContext().getSharedPreferences("PushUpdateMessageHelper",
				Context.MODE_PRIVATE);
		int time = sp.getInt(UNTREATED_TIME, 0);
		Editor editor = sp.edit();
		// The stored value is the old value plus one: for example, 1 becomes 2.
		editor.putInt(UNTREATED_TIME, ++time);
		editor.commit();
	}
}
