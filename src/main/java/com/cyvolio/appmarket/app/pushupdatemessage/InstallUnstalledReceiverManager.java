/*
 * Listens for app install and uninstall broadcasts and passes each one to a set of observers.
 * getInstance creates the single manager under a class lock, and creating it registers one
 * BroadcastReceiver on the application context. Observers are added and removed under the
 * manager's monitor. onReceive takes that same monitor and calls every observer on a copy of the
 * set. The receiver is unregistered only from finalize.
 */
package com.cyvolio.appmarket.app.pushupdatemessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.util.Util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 接收内置检测卸载应用广播的管理类 采用单例管理，自动注册广播类
 * 
 * 
 */
public class InstallUnstalledReceiverManager {
	/**
	 * Holds the single instance, which getInstance creates on its first call.
	 */
	private static InstallUnstalledReceiverManager mInstallUnstalledReceiverManager = null;

	/**
	 * A raw HashSet, so adding the same observer twice keeps only one entry; addObserver and
	 * removerObserver change it under the manager's monitor.
	 */
	Set mObservers = new HashSet();

	/**
	 * The same receiver object must be passed to both registerReceiver and unregisterReceiver, so
	 * it is kept in a field.
	 */
	private InstallUnstalledReceiver mReceiver = new InstallUnstalledReceiver();

	/**
	 * Registration happens in the constructor, so the receiver is registered once for each manager
	 * instance that is built.
	 */
	private InstallUnstalledReceiverManager() {
		regisReceiver();
	}

	/**
	 * The class lock is taken on every call, not only on the first one.
	 */
	public static InstallUnstalledReceiverManager getInstance() {
		synchronized (InstallUnstalledReceiverManager.class) {
			if (mInstallUnstalledReceiverManager == null) {
				mInstallUnstalledReceiverManager = new InstallUnstalledReceiverManager();
			}
		}
		return mInstallUnstalledReceiverManager;
	}

	private void regisReceiver() {
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, and an IntentFilter without a data scheme
		// does not match intents that have data, so without this line no events would arrive.
		filter.addDataScheme("package");
		// registerReceiver returns the last sticky broadcast that matches the filter, or null; the
		// result is only logged.
		Intent intent = XLMarketApplication.getInstance()
				.getApplicationContext()
				.registerReceiver(mReceiver, filter);

		if (intent != null) {
			Util.log("msg", "intent != null");
			Util.log("msg", "action = " + intent.getAction());
		} else {
			Util.log("msg", "intent == null");
		}
	}

	private void unRegisReceiver() {
		XLMarketApplication.getInstance()
				.getApplicationContext().unregisterReceiver(mReceiver);
	}

	public void addObserver(InstallUninstallObserver observer) {
		synchronized (this) {
			mObservers.add(observer);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Unregistration is tied to garbage collection of this manager.
		unRegisReceiver();
		super.finalize();
	}

	/**
	 * Removing an observer that was never added has no effect.
	 */
	public void removerObserver(InstallUninstallObserver observer) {
		synchronized (this) {
			mObservers.remove(observer);
		}
	}

	/**
	 * 安装，卸载事件的观察者接口
	 */
	public interface InstallUninstallObserver {
		public void onReceiverInstall(String packageName, int versionCode);

		public void onReceiverUninstall(String packageName, int versionCode);
	}

	/**
	 * 接收内置检测卸载应用广播的类，仅被应用管理类持有
	 */
	class InstallUnstalledReceiver extends BroadcastReceiver {

		InstallUnstalledReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			String packageName;
			int versionCode;
			Util.log("msg", "InstallUnstalledReceiver:onReceive begin");
			action = intent.getAction();
			// getDataString has the form "package:<name>", and substring(8) drops that 8-character
			// prefix, so "package:com.foo" becomes "com.foo".
			packageName = intent.getDataString().substring(8);
			// Defaults to 0 when the broadcast has no versionCode extra.
			versionCode = intent.getIntExtra("versionCode", 0);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// The size check runs without the lock, so no lock is taken when there are no
				// observers.
				if(mObservers.size() > 0) {
					Util.log("msg", "InstallUnstalledReceiver:onReceive ACTION_INSTALL_PACKAGE");
					Util.log("msg", "packageName:" + packageName + "|versioncode:"
					+ versionCode);
					synchronized (InstallUnstalledReceiverManager.this) {
						// Iterating a copy means an observer that adds or removes observers during
						// its callback does not break the loop; the lock is reentrant on the same
						// thread.
						for (Iterator iterator = new HashSet(mObservers).iterator(); iterator.hasNext();) {
							InstallUninstallObserver observer = (InstallUninstallObserver)iterator.next();
							observer.onReceiverInstall(packageName, versionCode);
						}
					}
				}
			} else {
				// This literal is the value of Intent.ACTION_PACKAGE_REMOVED. Replacing an app
				// delivers a removed broadcast followed by an added one, and both are passed on.
				if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
					Util.log("msg", "InstallUnstalledReceiver:onReceive ACTION_UNINSTALL_PACKAGE");
					if(mObservers.size() > 0) {
						synchronized (InstallUnstalledReceiverManager.this) {
							for (Iterator iterator = new HashSet(mObservers).iterator(); iterator.hasNext();) {
								InstallUninstallObserver observer = (InstallUninstallObserver)iterator.next();
								observer.onReceiverUninstall(packageName, versionCode);
							}
						}
					}
				}
			}
		}
	}
}
