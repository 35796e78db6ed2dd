/*
 * Handles the codes sent to mAppManagerHandler. Codes 1 to 4 form the startup chain: 1 starts the
 * installed-app thread, whose message 2 becomes 3, which starts the gcid thread, whose message 4
 * sends the update and uninstall-suggestion queries. Codes 9 to 11 apply one package's install,
 * removal or ignored update to clientAppsMap, userAppList and updateAppList, refreshing the view
 * when it exists.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.os.Message;

import com.cyvolio.appmarket.app.commonapp.CommonAppUtil;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;

/**
 * 消息处理类
 *
 */
class MessageListener implements MessageCallback {

	/**
	 * 外部类引用.
	 */
	final ManagerViewHelper helper;

	MessageListener(ManagerViewHelper helper) {
		this.helper = helper;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1: // GET_INSTALLED_APP_START
			final long startTime6 = CommonUtil.getTimestamp();
			CommonUtil.log("ManagerViewHelper", "Trace update time, getInstalledApps start : " //$NON-NLS-1$
					+ startTime6);
			// This only starts a thread, so the end timestamp logged below marks when the load
			// began, not when it finished.
			helper.getInstalledApps();
			final long endTime6 = CommonUtil.getTimestamp();
			CommonUtil.log("ManagerViewHelper", "Trace update time, getInstalledApps end   : " //$NON-NLS-1$
					+ endTime6);
			break;
		// 获取最新的安装应用列表成功
		case 2: // GET_INSTALLED_APP_DONE
			helper.mAppManagerHandler.sendEmptyMessage(3);
			break;
		case 3: // GET_CLIENTAPPINFO_APP_START
			final long startTime3 = CommonUtil.getTimestamp();
			CommonUtil.log("ManagerViewHelper", "Trace update time, getClientAppInfos start : "
					+ startTime3);
			helper.getClientAppInfos();
			final long endTime3 = CommonUtil.getTimestamp();
			CommonUtil.log("ManagerViewHelper", "Trace update time, getClientAppInfos end   : "
					+ endTime3);
			break;
		case 4: // GET_CLIENTAPPINFO_APP_DONE
			// 获取更新app列表
			final long startTime4 = CommonUtil.getTimestamp();
			CommonUtil.log("ManagerViewHelper",
					"Trace update time, getUpdataAppFromServer start : "
							+ startTime4);
			helper.getUpdataAppFromServer();
			final long endTime4 = CommonUtil.getTimestamp();
			CommonUtil.log("ManagerViewHelper",
					"Trace update time, getUpdataAppFromServer end : "
							+ endTime4);

			// 获取建议卸载列表
			helper.getUninstallAppFromServer();
			break;

		case ManagerViewHelper.NEW_APK_INSTALL:

			String installPkg = (String) message.obj;
			// When AppManager returns null, the whole message is ignored.
			MyInstalledAppInfo installApp = AppManager.getPkgMyAppInfo(
					helper.mainActivity, installPkg);
			if (installApp != null) {
				// A reinstall or upgrade replaces the old entry under the same package key.
				synchronized (helper.clientAppsMap) {
					helper.isUpdatingHashmap = true;
					helper.clientAppsMap.put(installApp.clientAppInfo.packageName,
							installApp);
				}
				// 安装或升级成功之后发出一个广播
				helper.sendBroadCast(installApp, "COM_XUNLEI_ACTION_INSTALL");

				// Only the first update entry for the package is checked, and it is dropped when
				// the installed version reaches the offered one. For example, an offer of 12 is
				// removed by an install of 12 or 13 but kept for 11; the view is refreshed either
				// way.
				if (helper.updateAppList != null) {
					MyInstalledAppInfo ls_int = null;

					for (int i = 0; i < helper.updateAppList.size(); i++) {
						if (((MyInstalledAppInfo) helper.updateAppList.get(i)).clientAppInfo.packageName
								.equals(installPkg)) {
							ls_int = (MyInstalledAppInfo) helper.updateAppList
									.get(i);
							if (installApp.clientAppInfo.versionCode >= ls_int.clientAppInfo.versionCode) {
								helper.updateAppList.remove(i);
							}
							if (helper.getManagerView() != null) {
								helper.getManagerView().setUpdateAppInfolist(
										helper.updateAppList, ManagerViewHelper.onlyShowOffenUsedAppUpdate);
							}
							break;
						}
					}
				}

				// System apps are left out of userAppList. An existing entry is replaced in place,
				// keeping its position; otherwise the app is appended with its common-app flag
				// computed, passing false as the second argument.
				if (!installApp.isSystemApp && helper.userAppList != null) {
					boolean bExist = false;
					for (int i = 0; i < helper.userAppList.size(); i++) {
						if (((MyInstalledAppInfo) helper.userAppList.get(i)).clientAppInfo.packageName
								.equals(installPkg)) {
							bExist = true;
							helper.userAppList.set(i, installApp);
							break;
						}
					}
					if (!bExist) {
						installApp.isCommonApp = CommonAppUtil.getInstance().isCommonApp(installApp
								.clientAppInfo.packageName, false);
						helper.userAppList.add(installApp);
					}
					if (helper.getManagerView() != null) {
						helper.getManagerView().setMyAppInfolist(helper.userAppList);
					}

				}
				// 该版本不在下载管理中时，延迟重新获取更新信息
				if (!AppDownloadManager.getInstance().containsPackageVersion(
						installApp.clientAppInfo.packageName,
						installApp.clientAppInfo.versionCode)) {
					// Unless the download manager holds this exact package and version, the update
					// query is run again 500 ms later through a handler bound to the current
					// thread's Looper.
					UpdateRefreshHandler mHandler = new UpdateRefreshHandler(this);
					mHandler.sendEmptyMessageDelayed(0,
							500);
				}
			}
			break;

		case ManagerViewHelper.NEW_APK_UNINSTALL:
			String uinstallPkg = (String) message.obj;
			// A broadcast goes out only for a package found in the map; the removal runs
			// regardless, and removing an absent key changes nothing.
			if (helper.clientAppsMap != null) {
				MyInstalledAppInfo ls_install = (MyInstalledAppInfo) helper.clientAppsMap
						.get(uinstallPkg);
				if (ls_install != null) { // 卸载成功之后发送一个广播
					helper.sendBroadCast(ls_install, "COM_XUNLEI_ACTION_UNINSTALL");
				}
				synchronized (helper.clientAppsMap) {
					helper.isUpdatingHashmap = true;
					helper.clientAppsMap.remove(uinstallPkg);
				}
			}

			// 已安装列表
			if (helper.userAppList != null) {
				// Only the first matching entry is removed from each list, and the view is
				// refreshed only when something was removed.
				for (int i = 0; i < helper.userAppList.size(); i++) {
					if (((MyInstalledAppInfo) helper.userAppList.get(i)).clientAppInfo.packageName
							.equals(uinstallPkg)) {
						helper.userAppList.remove(i);
						if (helper.getManagerView() != null) {
							helper.getManagerView().setMyAppInfolist(helper.userAppList);
						}
						break;
					}
				}
			}

			// 升级列表
			if (helper.updateAppList != null) {
				for (int i = 0; i < helper.updateAppList.size(); i++) {
					if (((MyInstalledAppInfo) helper.updateAppList.get(i)).clientAppInfo.packageName
							.equals(uinstallPkg)) {
						helper.updateAppList.remove(i);
						if (helper.getManagerView() != null) {
							helper.getManagerView().setUpdateAppInfolist(helper.updateAppList, ManagerViewHelper.onlyShowOffenUsedAppUpdate);
						}
						break;
					}
				}
			}
			break;

		case 11: // IGNORE_APK_UPDATE
			String ignorePkg = (String) message.obj;
			// Only the update list changes here; the app stays in clientAppsMap and userAppList,
			// and the next UpdateAppTask run replaces the whole list.
			if (helper.updateAppList != null) {
				for (int i = 0; i < helper.updateAppList.size(); i++) {
					if (((MyInstalledAppInfo) helper.updateAppList.get(i)).clientAppInfo.packageName
							.equals(ignorePkg)) {
						helper.updateAppList.remove(i);
						if (helper.getManagerView() != null) {
							helper.getManagerView().setUpdateAppInfolist(helper.updateAppList, ManagerViewHelper.onlyShowOffenUsedAppUpdate);
						}
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
