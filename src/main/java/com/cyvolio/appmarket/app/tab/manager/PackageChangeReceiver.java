/*
 * Turns each package broadcast into a message on the helper's mAppManagerHandler, with the package
 * name as obj. The static flags on ManagerViewHelper decide whether installs and removals are
 * forwarded at all.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * 系统包安装/卸载广播，转给ManagerViewHelper的消息处理（包名放在obj中）
 */
class PackageChangeReceiver extends BroadcastReceiver {

	final ManagerViewHelper helper;

	PackageChangeReceiver(ManagerViewHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Package broadcasts carry a package: uri, and without one there is no name to forward.
		if (intent.getData() == null) {
			return;
		}
		// For package:com.example.app the scheme-specific part is com.example.app.
		String packageName = intent.getData().getSchemeSpecificPart();
		// 升级时先收到带EXTRA_REPLACING的卸载广播，应用并未被卸载
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		// Added is forwarded even when replacing, so an upgrade reaches the handler as an install.
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) && ManagerViewHelper.receivePkgInstallNotify) {
			Message msg = helper.mAppManagerHandler.obtainMessage(ManagerViewHelper.NEW_APK_INSTALL, packageName);
			helper.mAppManagerHandler.sendMessage(msg);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing && ManagerViewHelper.receivePkgDeleteNotify) {
			Message msg = helper.mAppManagerHandler.obtainMessage(ManagerViewHelper.NEW_APK_UNINSTALL, packageName);
			helper.mAppManagerHandler.sendMessage(msg);
		}
	}
}
