/*
 * Decides whether an update offer for an installed app should be hidden, and stores the user
 * choices behind that decision in private SharedPreferences. A manual ignore is saved under a key
 * made from the package name and the installed versionCode, so it only applies while that version
 * stays installed. A separate preferences file holds whether the ignore tips dialog should still
 * be shown. shouldIgnoreAppUpdate checks, in order, SDK support, manual ignore and a signature
 * mismatch for system apps.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.appmarket.util.helper.PackageHelper;

/**
 * 应用升级过滤器。
 * 功能：过滤用户手工忽略升级、两签名不一致过滤升级。
 */
public class UpdateAppFilter {
	
	/**
	 * 获取 ignorePre key value。
	 * @param appInfo
	 * @return
	 */
	private static String getIgnorePreKey(MyInstalledAppInfo appInfo) {
		String packageName = appInfo.clientAppInfo.packageName;
		int verCode = appInfo.clientAppInfo.versionCode;
		
		// For example, package com.example.app at versionCode 12 gives the key
		// "com.example.app_12". Once the installed version changes, the key changes and the ignore
		// no longer matches.
		return String.format("%s_%s", packageName, verCode);
	}
	
	/**
	 * 获取 ignorePre name value。
	 * @return
	 */
	private static String getIgnorePreName() {
		return "IgnoreAppUpdateByManual";
	}
	
	/**
	 * 升级应用管理中心：手工忽略升级。
	 * @param appInfo
	 */
	public static void ignoreAppUpdateByManual(Context context, MyInstalledAppInfo appInfo) {
		String preName = getIgnorePreName();
		String key = getIgnorePreKey(appInfo);
		
		SharedPreferences pre = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putBoolean(key, true);
		// commit writes to storage synchronously, so a check right after this call already sees
		// the ignore.
		edit.commit();
	}
	
	/**
	 * 升级应用管理中心：手工忽略升级。判断当前升级应用是否已经被用户手工忽略过。
	 * @param context
	 * @param appInfo
	 * @return  true，忽略升级
	 */
	private static boolean isIgnoreAppUpdateByManual(Context context, MyInstalledAppInfo appInfo) {
		String preName = getIgnorePreName();
		String key = getIgnorePreKey(appInfo);
		
		SharedPreferences pre = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		return pre.getBoolean(key, false);
	}
	
	/**
	 * 保存提醒对话框不提醒设置。
	 * @param context
	 */
	public static void setNotShowIgnoreTipsDialog(Context context) {
		SharedPreferences pre = context.getSharedPreferences("IgnoreTipsDialog", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putBoolean("showDialog", false);
		edit.commit();
	}
	
	/**
	 * 提醒对话框是否需要显示。
	 * @param context
	 * @return
	 */
	public static boolean shouldShowIgnoreTipsDialog(Context context) {
		SharedPreferences pre = context.getSharedPreferences("IgnoreTipsDialog", Context.MODE_PRIVATE);
		// Defaults to true, so the dialog shows until setNotShowIgnoreTipsDialog has stored false.
		return pre.getBoolean("showDialog", true);
	}

	/**
	 * 判断当前升级app，系统是否需要忽略？
	 * @param context
	 * @param appInfo
	 * @return  true，忽略升级
	 */
	public static boolean shouldIgnoreAppUpdate(Context context, MyInstalledAppInfo appInfo) {
		boolean ret = false;
		
		// Requires an update offer to be set; an unsupported minimum SDK hides the update before
		// any stored preference is read.
		int needSdkVer = appInfo.getUpdateAppInfo().minSdkVersion;		// 需要的sdk版本
		if (PackageHelper.isSdkVersionSupported(needSdkVer)) {		// 支持所需sdk版本，允许升级
			
			if (isIgnoreAppUpdateByManual(context, appInfo)) {
				// 用户手工忽略升级了，升级应用管理里面不出现
				ret = true;
			} else {
				// The signature check only applies to apps that PackageHelper reports for this
				// name. It hides the offer only when both MD5 strings are non-empty and differ, so
				// a missing signature on either side lets the update through.
				if (PackageHelper.isSystemAppNotUpdatedByName(context, appInfo.clientAppInfo.packageName)) {
					String localSignMD5 = AppInfoPreferenceCache.getSignMD5ByAppInfo(context, appInfo);
					String remoteSignMD5 = appInfo.getUpdateAppInfo().signatureMD5;
					if (!localSignMD5.equals("") && !remoteSignMD5.equals("") && !localSignMD5.equals(remoteSignMD5)) {
						// 特殊应用不能升级，更新提示就隐藏起来; 本地已经安装(有签名)，远程签名和本地的不一致，就过滤掉
						ret = true;
					}
				}
			}
		} else {
			// 不支持所需sdk版本，忽略升级
			ret = true;
		}
		
		return ret;
	}
	
}
