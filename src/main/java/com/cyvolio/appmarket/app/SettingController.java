/*
 * Stores app settings in one private SharedPreferences file named by TAG, and tells listeners when
 * downloading becomes allowed or blocked. Most getter and setter pairs read or commit a single key
 * with its own default. A connectivity receiver, registered on the application object, acts only
 * when the network type differs from the last one seen. It then checks that type against the
 * stored network flag and calls every listener with the result; the flag's setter notifies
 * listeners the same way. setDataVersion wipes the databases folder and the download config on
 * first run or after a version downgrade.
 */
package com.cyvolio.appmarket.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.root.RootInstallHelper;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingController {
	private static final String ONLY_NOTIFY_COMMON_APP = "ONLY_NOTIFY_COMMON_APP";
	private static final String ROOT_DOWNLOADED_INSTALL_SILENT = "ROOT_DOWNLOADED_INSTALL_SILENT";
	private static final String HAS_GET_SUPERSU_CONFRIM = "HAS_GET_SUPERSU_CONFRIM";
	private static final String DOWNLOAD_NETWORK_ONLYWIFI = "DOWNLOAD_NETWORK_ONLYWIFI";
	private static final String DOWNLOAD_SOUND_NOTIFY = "DOWNLOAD_SOUND_NOTIFY";
	private static final String DELETE_APK_ON_INSTALL = "DELETE_APK_ON_INSTALL";	
	private static final String DATA_FOR_VERSION_CODE = "DATA_FOR_VERSION_CODE";
	private static String FILETRANSFER_DELETE_FILE_FLAG = "FILETRANSFER_DELETE_FILE_FLAG";
	
	// 是否只在wifi下下载
	public static final int DOWNLOADABLE_NETWORK_NO = 0;
	/**
	 * Values of the stored download-network flag. Only ALL lets a mobile connection download, and
	 * WIFI is the default whenever nothing is stored.
	 */
	public static final int DOWNLOADABLE_NETWORK_ALL = 1;
	public static final int DOWNLOADABLE_NETWORK_WIFI = 2;
	public static final int DOWNLOADABLE_NETWORK_MOBILE = 4;
	private static final String TAG = "SETTINGCONTROLLER";
	/**
	 * volatile so the double-checked lock in getInstance hands out a fully built instance.
	 */
	private static volatile SettingController mInstance = null;

	/**
	 * One receiver object, so unregisterReceiver removes the same instance that registerReceiver
	 * added.
	 */
	private ConnectionChangeReceiver mNetworkStateReceiver = new ConnectionChangeReceiver();
	
	/**
	 * Listeners are called in insertion order; the add method rejects nulls and entries already
	 * present by equals.
	 */
	List<OnDownloadNetworkOnlyWifiSettingStateChanged> mWifiSettingStateChangedListeners = new ArrayList<OnDownloadNetworkOnlyWifiSettingStateChanged>();

	/**
	 * Last network type the receiver acted on. It starts at -999, so the first broadcast with type
	 * -1, 0 or 1 counts as a change.
	 */
	static int lastNetType = -999;
	
	//可以在下载的网络改变回调中处理一些事情，如暂停、开始下载
	public interface OnDownloadNetworkOnlyWifiSettingStateChanged {

		public void curNetworkDownloadAble(boolean isDownloadable);
	}
	
	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// With no listeners, the broadcast is ignored and lastNetType is left as it was, so
			// the first change after a listener registers is still reported.
			if ((mWifiSettingStateChangedListeners == null
					|| mWifiSettingStateChangedListeners.size() <= 0) == true)
			{
				return;
			}
			
			SharedPreferences settingConfig = context.getSharedPreferences(
					TAG, 0);
			int downloadNetworkOnlyWifi = settingConfig.getInt(
					DOWNLOAD_NETWORK_ONLYWIFI, DOWNLOADABLE_NETWORK_WIFI);
			boolean isDownloadable = false;
			int curNetTypeTmp = NetworkUtil.getNetworkType(context);
			//网络发生变化
			if (lastNetType != curNetTypeTmp)
			{
				lastNetType = curNetTypeTmp;
				
				// 当前网络是否可以下载
				DownloadServiceHelper.getInstance(context)
						.setEtmNetType(curNetTypeTmp);
				// On mobile (0), only flag ALL (1) gives true; the default WIFI (2) or MOBILE (4)
				// gives false. Type 1 always gives true, and any other type gives false.
				switch (curNetTypeTmp) {
				case 0: // mobile network
					if (downloadNetworkOnlyWifi == DOWNLOADABLE_NETWORK_ALL)
						isDownloadable = true;

					break;
				case 1: // wifi
					isDownloadable = true;
					break;
				default:
					isDownloadable = false;
					break;
				}
				
				CommonUtil.log("testnet", "net type = "+curNetTypeTmp);
				if (mWifiSettingStateChangedListeners != null
						&& mWifiSettingStateChangedListeners.size() > 0)
				{
					
					for (OnDownloadNetworkOnlyWifiSettingStateChanged settingStateChangedListener:mWifiSettingStateChangedListeners)
					{
						settingStateChangedListener.curNetworkDownloadAble(isDownloadable);
					}
				}
			}
		}
	}
	
	private SettingController() {
	}

	public static SettingController getInstance() {
		if (mInstance == null) {
			// The TAG string constant serves as the lock object.
			synchronized (TAG) {
				if (mInstance == null) {
					mInstance = new SettingController();
				}
			}
		}
		return mInstance;
	}
	
	public boolean getFileTransferDeleteFileFlag(Context context)
	{
		SharedPreferences settingConfig = context.getSharedPreferences(TAG, 0);
		// Defaults to true when the key has never been written.
		return settingConfig.getBoolean(FILETRANSFER_DELETE_FILE_FLAG, true);
	}
	
	public void setFileTransferDeleteFileFlag(Context context, boolean flag)
	{
		SharedPreferences settingConfig = context.getSharedPreferences(TAG, 0);
		Editor settingEditor = settingConfig.edit();
		settingEditor.putBoolean(FILETRANSFER_DELETE_FILE_FLAG, flag);
		settingEditor.commit();
	}
	
	
	public boolean getDownloadSoundNotify(Context context) {
		SharedPreferences settingConfig = context.getSharedPreferences(
	    		TAG, 0);
	    boolean downloadSoundNotify = settingConfig.getBoolean(DOWNLOAD_SOUND_NOTIFY, true);
	    return downloadSoundNotify;
	}
	
	public void setDownloadSoundNotify(Context context, boolean downloadSoundNotify) {
		SharedPreferences settingConfig = context.getSharedPreferences(
				TAG, 0);
		Editor settingEditor = settingConfig.edit();
		settingEditor.putBoolean(DOWNLOAD_SOUND_NOTIFY, downloadSoundNotify);
		settingEditor.commit();
	}

	public void addOnDownloadNetworkOnlyWifiSettingStateChangedListener(OnDownloadNetworkOnlyWifiSettingStateChanged listenter)
	{
		if (listenter != null && !mWifiSettingStateChangedListeners.contains(listenter)) 
		{
			mWifiSettingStateChangedListeners.add(listenter);
		}
	}
	
	public void removeOnDownloadNetworkOnlyWifiSettingStateChangedListener(OnDownloadNetworkOnlyWifiSettingStateChanged listenter)
	{
		if (listenter != null) {
			int size = mWifiSettingStateChangedListeners.size();
			// Removes only the first equal entry and stops at once, so the loop never indexes past
			// the shortened list.
			for (int i=0; i<size; i++){
				if (listenter.equals(mWifiSettingStateChangedListeners.get(i))){
					mWifiSettingStateChangedListeners.remove(i);
					break;
				}
					
			}
		}
	}
	/**
	 * 获取保存在本地的下载标志位
	 */
	public int getDownloadNetworkOnlyWifiFlag(Context context) {
		SharedPreferences settingConfig = context.getSharedPreferences(
				TAG, 0);
		int downloadNetworkOnlyWifi = settingConfig.getInt(
				DOWNLOAD_NETWORK_ONLYWIFI, DOWNLOADABLE_NETWORK_WIFI);
		return downloadNetworkOnlyWifi;
	}
	
	
	public void setOnlyNotifyCommonApp(Context context, boolean onlyNotifyCommon){
		SharedPreferences settingConfig = context.getSharedPreferences(
				TAG, 0);
		Editor settingEditor = settingConfig.edit();
		settingEditor.putBoolean(ONLY_NOTIFY_COMMON_APP, onlyNotifyCommon);
		settingEditor.commit();
	}
	
	public boolean getOnlyNotifyCommonApp(Context context){
		SharedPreferences settingConfig = context.getSharedPreferences(
	    		TAG, 0);
	    boolean  onlyNotifyCommon = settingConfig.getBoolean(ONLY_NOTIFY_COMMON_APP, true);
	    return onlyNotifyCommon;
	}
	
	public boolean getRootDownloadedInstallFlag(Context context){
		SharedPreferences settingConfig = context.getSharedPreferences(TAG, 0);
		boolean rootDownloadedSilent = settingConfig.getBoolean(ROOT_DOWNLOADED_INSTALL_SILENT, false);
		return rootDownloadedSilent;
	}
	
	public void setRootDownloadedInstallFlag(Context context, boolean enable){
		SharedPreferences settingConfig = context.getSharedPreferences(TAG, 0);
		Editor settingEditor = settingConfig.edit();
		settingEditor.putBoolean(ROOT_DOWNLOADED_INSTALL_SILENT, enable);
		settingEditor.commit();
		
		// Every change is reported to stats. Turning the option off also clears
		// RootInstallHelper.rootRequesting; turning it on leaves that flag untouched.
		StatEvents.reportAutoInstallSwitch(BaseActivity.getTopActivity(), enable);
		if (!enable)
		{
			RootInstallHelper.rootRequesting = false;
		}
	}

	public boolean hasGetRootAuthe(Context context){
		SharedPreferences settingConfig = context.getSharedPreferences(TAG, 0);
		boolean hasGetSupersuAuthe = settingConfig.getBoolean(HAS_GET_SUPERSU_CONFRIM, false);
		return hasGetSupersuAuthe;
	}
	
	public void setHasGetRootAuthe(Context context, boolean hasGetAuthe){
		SharedPreferences settingConfig = context.getSharedPreferences(TAG, 0);
		Editor settingEditor = settingConfig.edit();
		settingEditor.putBoolean(HAS_GET_SUPERSU_CONFRIM, hasGetAuthe);
		settingEditor.commit();
	}

	/** 设置保存在本地的下载标志位
	 * 
	 * @param downloadNetworkOnlyWifiFlag  0(无网络),1（2G/3G/WIFI下下载），2（WIFI下下载）
	 */
	public void setDownloadNetworkOnlyWifiFlag(Context context,
			int downloadNetworkOnlyWifiFlag) {
		SharedPreferences settingConfig = context.getSharedPreferences(
				TAG, 0);
		Editor settingEditor = settingConfig.edit();
		settingEditor.putInt(DOWNLOAD_NETWORK_ONLYWIFI, downloadNetworkOnlyWifiFlag);
		settingEditor.commit();
		
		// Listeners are notified right after saving, using the new flag value directly. For
		// example, switching to ALL (1) while on mobile sends true.
		if (mWifiSettingStateChangedListeners.size() > 0)
		{
			NetworkUtil.getNetworkType(context);
			for (OnDownloadNetworkOnlyWifiSettingStateChanged settingStateChangedListener:mWifiSettingStateChangedListeners)
			{
				settingStateChangedListener.curNetworkDownloadAble(currentNetworkDownloadAble(context, downloadNetworkOnlyWifiFlag));
			}
		}
	}

	public boolean getDeleteApkOnInstall(Context context) {
		SharedPreferences settingConfig = context.getSharedPreferences(
				TAG, 0);
		boolean deleteApkOnInstall = settingConfig.getBoolean(DELETE_APK_ON_INSTALL, true);
		return deleteApkOnInstall;
	}

	public void setDeleteApkOnInstall(Context context,
			boolean deleteApkOnInstall) {
		SharedPreferences settingConfig = context.getSharedPreferences(
				TAG, 0);
		Editor settingEditor = settingConfig.edit();
		settingEditor.putBoolean(DELETE_APK_ON_INSTALL, deleteApkOnInstall);
		settingEditor.commit();		
	}

	/**
	 * 当前网络是否可以下载
	 * 
	 * @return true ,表明当前网络可以下载，false表明当前网络不能下载。
	 */
	public boolean currentNetworkDownloadAble(Context context) {
		SharedPreferences settingConfig = context.getSharedPreferences(
				TAG, 0);
		int downloadNetworkOnlyWifi = settingConfig.getInt(
				DOWNLOAD_NETWORK_ONLYWIFI, DOWNLOADABLE_NETWORK_WIFI);
		// Reads the stored flag (default WIFI) and hands it to the private overload, which decides
		// from the live network type.
		return currentNetworkDownloadAble(context, downloadNetworkOnlyWifi);
	}
	
	/**
	 * Same mapping as the receiver: type 1 is always true, type 0 is true only for flag ALL, and
	 * anything else is false. For example, flag 2 on type 0 returns false.
	 */
	private boolean currentNetworkDownloadAble(Context context, int downloadNetworkOnlyWifi)
	{
		boolean isDownloadable = false;
		int curNetType = NetworkUtil.getNetworkType(context);
		switch (curNetType) {
		case 0: // mobile network
			if (downloadNetworkOnlyWifi == DOWNLOADABLE_NETWORK_ALL)
				isDownloadable = true;

			break;
		case 1: // wifi
			isDownloadable = true;
			break;
		default:
			isDownloadable = false;
			break;
		}
		return isDownloadable;
	}
	
	public boolean is2G3GDownloadAble(Context context) {
		SharedPreferences settingConfig = context.getSharedPreferences(
				TAG, 0);
		int downloadNetworkOnlyWifi = settingConfig.getInt(
				DOWNLOAD_NETWORK_ONLYWIFI, DOWNLOADABLE_NETWORK_WIFI);
		// Any stored value other than WIFI (2) counts as allowing mobile downloads, including 0
		// and 4.
		return downloadNetworkOnlyWifi != DOWNLOADABLE_NETWORK_WIFI;
	}
	public void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the application object, so it stays active until unregisterReceiver is
		// called, independent of any activity.
		XLMarketApplication.getInstance().registerReceiver(mNetworkStateReceiver, intentFilter);
	}
	
	public void unregisterReceiver()
	{
		// Unregistering a receiver that is not currently registered throws
		// IllegalArgumentException, so this must follow registerReceiver.
		XLMarketApplication.getInstance().unregisterReceiver(mNetworkStateReceiver);
	}

	public void setDataVersion(){
		SharedPreferences sp = XLMarketApplication.getInstance().getSharedPreferences(TAG, 0);
		int versionCode = CommonUtil.getVersionCode();
		
		// -1 means no version has been recorded yet. A stored code higher than the current one is
		// a downgrade: stored 20 with current 18 cleans data, while stored 18 with current 20 does
		// not.
		int last_versionCode = sp.getInt(DATA_FOR_VERSION_CODE, -1);
		if (last_versionCode == -1 || last_versionCode > versionCode){
			cleanData();
		}
		
		// The current code is written every time, so cleanup runs once per first run or downgrade,
		// not on every start.
		Editor settingEditor = sp.edit();
		settingEditor.putInt(DATA_FOR_VERSION_CODE, versionCode);
		settingEditor.commit();
	}
	
	/**
	 * Deletes the app's databases directory, skipping it when missing or not a directory, and then
	 * deletes the download config file.
	 */
	private void cleanData(){
		File f = new File("/data/data/com.cyvolio.appmarket/databases"); 
		if (f != null && f.exists() && f.isDirectory())
		{
			CommonUtil.deleteFile(f);
		}
		
		DownloadServiceHelper.deleteDownloadConfigFile();
	}
}
