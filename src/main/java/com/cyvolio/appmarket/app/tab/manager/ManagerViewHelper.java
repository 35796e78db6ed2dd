/*
 * Holds the manager tab's shared state and starts its loading chain: a delayed message on
 * mAppManagerHandler leads to installed apps being loaded, gcids filled, then update and
 * uninstall-suggestion queries sent. Each result is stored in a package-private field here that
 * the loaders, MessageListener, callbacks and tasks read and replace. clientAppsMap is locked on
 * its own monitor wherever it is rebuilt, copied or changed. The constructor registers for package
 * add and remove broadcasts, and initManagerView and the badge methods push the stored state into
 * the view.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.SystemClock;

import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.query.UninstallListener;
import com.cyvolio.appmarket.query.UninstallParams;
import com.cyvolio.appmarket.query.UninstallQuery;
import com.cyvolio.appmarket.query.UpdateAppListener;
import com.cyvolio.appmarket.query.UpdateAppParams;
import com.cyvolio.appmarket.query.UpdateAppQuery;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * manager的辅助类
 * 
 *
 */
public class ManagerViewHelper implements ManagerView.UpdateInfoListener {

	/** TAG */
	private static final String TAG = "ManagerViewHelper";
	/** 系统包有变化的广播 */
	private PackageChangeReceiver pkgInstallReceiver;
	/**
	 * 安装程序
	 */
	public final static int NEW_APK_INSTALL = 9;

	/**
	 * Messages with codes 9 and 10 carry the package name in obj, and MessageListener applies them
	 * to the map, the lists and the view.
	 */
	public final static int NEW_APK_UNINSTALL = 10;

	private final static int IGNORE_APK_UPDATE = 11;

	/* 取myApp列表 */
	List userAppList = null;

	/* 系统程序列表 */
	List systemAppList = null;

	/** 已安装程序信息列表 */
	HashMap clientAppsMap = new HashMap();

	/** 升级程序信息列表 */
	List updateAppList = null;

	/** 建议卸载列表 */
	List uninstallAppList = null;

	/** 获取更新程序信息是否出错 */
	boolean getUpdateAppError = false;
	/** 是否修改过应用列表 */
	boolean isUpdatingHashmap = false;

	/** 获取安装应用列表是否完成 */
	boolean getAppListDone = false;
	/** 联网获取卸载应用是否完成 */
	boolean getUninstallAppListDone = false;
	/** 是否接收系统应用安装广播 */
	public static boolean receivePkgInstallNotify = true;
	/** 是否接收系统应用卸载广播 */
	public static boolean receivePkgDeleteNotify = true;
	/**是否只提示常用App的更新*/
	public static boolean onlyShowOffenUsedAppUpdate = true;
	
	private MessageCallback mAppManagerMsgListener = new MessageListener(this);
	WeakMessageHandler mAppManagerHandler = new WeakMessageHandler(
			mAppManagerMsgListener);
	/**
	 * MessageListener and the loaders use the literal values 1 to 4 rather than these names, so a
	 * change here must be matched in their case labels and sendEmptyMessage calls.
	 */
	private static final int GET_INSTALLED_APP_START = 1;
	private static final int GET_INSTALLED_APP_DONE = 2;
	private static final int GET_CLIENTAPPINFO_APP_START = 3;
	private static final int GET_CLIENTAPPINFO_APP_DONE = 4;

	/** mainActivity */
	MainActivity mainActivity;

	public ManagerViewHelper(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
		registerPackageChangeReceiver();
		onlyShowOffenUsedAppUpdate = SettingController.getInstance()
				.getOnlyNotifyCommonApp(mainActivity);
	}

	/**
	 * Loading waits until 15 s after device boot, since elapsedRealtime counts from boot: at 9000
	 * ms the delay is 6000 ms, and from 15000 ms on it is 0.
	 */
	public void getInstalledApp() {
		long spendTime = SystemClock.elapsedRealtime();
		long delay = 15000L;
		delay = delay - spendTime;
		delay = delay >= 0 ? delay : 0;
		mAppManagerHandler.sendEmptyMessageDelayed(GET_INSTALLED_APP_START,
				delay);
	}

	/**
	 * 查询安装的应用列表
	 */
	final void getInstalledApps() {
		Thread thread = new Thread(new InstalledAppsLoader(this));
		thread.start();
		
		
	}

	/**
	 * 获取clientAppInfo列表
	 */
	final void getClientAppInfos() {
		Thread thread = new Thread(new ClientAppInfoLoader(this));
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * 从服务器获取更新信息
	 */
	final void getUpdataAppFromServer() {
		getUpdateAppError = false;
		UpdateAppParams updateAppParams = new UpdateAppParams();
		addClientAppInfos(updateAppParams.apps);

		updateAppParams.zipInfo = 1;
		updateAppParams.patchInfo = 1;
		updateAppParams.fileType = 0;

		UpdateAppListener listener = new UpdateAppCallback(this);

		// The response arrives in UpdateAppCallback, which either builds updateAppList through
		// UpdateAppTask or sets the error flag.
		new UpdateAppQuery(updateAppParams, listener).execute();
	}

	/**
	 * 查询建议卸载的应用列表
	 */
	final void getUninstallAppFromServer() {
		UninstallParams uninstallParams = new UninstallParams();
		addClientAppInfos(uninstallParams.apps);

		UninstallListener listener = new UninstallCallback(this);

		// UninstallCallback hands the response to UninstallSuggestTask, which marks suggested user
		// apps and sets getUninstallAppListDone.
		new UninstallQuery(uninstallParams, listener).execute();
	}

	/**
	 * Adds each installed app's client info to apps. Copied under the lock because the loaders and
	 * the install and uninstall messages change the map from other threads.
	 */
	private void addClientAppInfos(List apps) {
		synchronized (clientAppsMap) {
			Iterator iter = clientAppsMap.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				MyInstalledAppInfo installedApp = (MyInstalledAppInfo) entry
						.getValue();
				apps.add(installedApp.clientAppInfo);
			}
		}
	}

	
	

	
	public void ignoreAppUpdateAndRefresh(String packageName) {
		// Going through the handler means the removal from updateAppList happens in
		// MessageListener, in the same place as the other list changes.
		Message msg = mAppManagerHandler.obtainMessage(
				IGNORE_APK_UPDATE, packageName);
		mAppManagerHandler.sendMessage(msg);
	}

	/**
	 * 
	 * @return MainActivity
	 * */
	final MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * 
	 * @return managerView
	 * */
	final ManagerView getManagerView() {
		return mainActivity.getManagerView();
	}

	/**
	 * 更新列表初始化
	 */
	public void initManagerView() {
		// 更新
		if (updateAppList != null) // 已有更新信息
		{
			// When no update list has arrived yet, the else branch shows the error view only if
			// the last query failed; with neither, the update area is left as it is.
			getManagerView().setUpdateAppInfolist(updateAppList, onlyShowOffenUsedAppUpdate); // 显示列表信息
		} else if (getUpdateAppError) {
			getManagerView().stopUpdateLoading();
			getManagerView().showUpdateErrorView();
		}
		// 已安装
		if (userAppList != null && getAppListDone && getUninstallAppListDone) {
			// The installed list is pushed only after both the load and the uninstall-suggestion
			// query finish. A Handler built without a Looper binds to the calling thread's Looper,
			// so this method must run on a thread that has one.
			AppListRefreshHandler mHandler = new AppListRefreshHandler(this);
			mHandler.sendEmptyMessageDelayed(handleMessage_refresh, 500);
		}
	}

	/** 消息引导 */
	private static final int handleMessage_refresh = 0;

	/**
	 * Broadcasts the package name and version code under the given action; MessageListener sends
	 * it after an install and after the removal of a package found in the map.
	 */
	final void sendBroadCast(MyInstalledAppInfo myInstalledAppInfo, String action) {
		Intent broadCast = new Intent(action);
		broadCast.putExtra("package", myInstalledAppInfo.clientAppInfo.packageName);
		broadCast.putExtra("versionCode", myInstalledAppInfo.clientAppInfo.versionCode);
		getMainActivity().sendBroadcast(broadCast);
	}

	/**
	 * 背景的更新显示
	 */
	@Override
	public void updatableAppAmount(int amount) {
		getMainActivity().setManagerBadge(amount);
	}

	private void registerPackageChangeReceiver() {
		pkgInstallReceiver = new PackageChangeReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, and an IntentFilter with no scheme does
		// not match intents that have data, so without this line neither action would arrive.
		filter.addDataScheme("package");
		getMainActivity().registerReceiver(pkgInstallReceiver, filter);
	}

	/**
	 * 升级列表显示的应用数量
	 * 
	 */
	private void updatableAppAmount(boolean onlyCommon) {
		if (updateAppList == null) {
			return;
		}
		// With no view, the badge is counted here: for four updates of which one is a common app,
		// it shows 1 when onlyCommon is true and 4 otherwise.
		if (getManagerView() != null) {
			getManagerView().updateUpdatableAmount(onlyCommon);
		} else {
			if (onlyCommon) {
				int count = 0;
				for (Object o : updateAppList) {
					if (((MyInstalledAppInfo) o).isCommonApp) {
						count++;
					}
				}
				getMainActivity().setManagerBadge(count);
			} else {
				getMainActivity().setManagerBadge(updateAppList.size());
			}
		}
	}

	/**
	 * 若设置修改遵循系统应用更改更改标志位并且刷新列表
	 */
	public void refreshupdatableAppAmount() {
		boolean onlyNotifyCommonApp = SettingController.getInstance()
				.getOnlyNotifyCommonApp(getMainActivity());
		// The count is redone only when the setting differs from the last value read, whether by
		// the constructor or by this method.
		if (onlyNotifyCommonApp != onlyShowOffenUsedAppUpdate) {
			onlyShowOffenUsedAppUpdate = onlyNotifyCommonApp;
			updatableAppAmount(onlyShowOffenUsedAppUpdate);
		}
	}

	@Override
	public void retryUpdateApps() {
		getUpdataAppFromServer();
	}
}
