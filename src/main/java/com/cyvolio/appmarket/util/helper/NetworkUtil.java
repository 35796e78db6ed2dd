/*
 * Reads the active network from ConnectivityManager and turns it into small int codes.
 * getNetworkType splits none, mobile and WiFi; getMobileType ranks a mobile link by generation;
 * getDetailedNetworkType merges both into one code for callers such as NetworkStateHelper. Each
 * call asks the system afresh, and nothing is cached.
 */
package com.cyvolio.appmarket.util.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state from the ConnectivityManager's active network.
 */
public class NetworkUtil {

	/**
	 * Null when the service is missing or no network is active, and every caller here treats null
	 * as no network.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * -1 无网络，0 移动网络（及其他非WiFi网络），1 WiFi
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is still connecting counts as none.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected non-WiFi type, such as Ethernet, yields 0 just like mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Available only means a connection is possible, not that it is up; isNetworkConnected
		// checks that.
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 移动网络制式：2 = 2G，3 = 3G，4 = 4G及以上，0 = 未知或不是移动网络
	 */
	public static int getMobileType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 0;
		}
		int subType = info.getSubtype();
		// When the active network reports no subtype, the telephony manager's current data network
		// type is used instead.
		if (subType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			subType = tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType();
		}
		// For example, HSPA gives 3 and LTE gives 4; an unlisted subtype gives 0, the same as not
		// mobile.
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return 2;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return 3;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		case TelephonyManager.NETWORK_TYPE_NR:
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * 1 = WiFi，2 = 2G，3 = 3G，4 = 4G及以上，0 = 其他移动网络，-1 = 无网络
	 */
	public static int getDetailedNetworkType(Context context) {
		int type = getNetworkType(context);
		// Only 0 is refined, into 2, 3 or 4, or it stays 0 when the generation is unknown; -1 and
		// 1 pass through unchanged.
		return type == 0 ? getMobileType(context) : type;
	}
}
