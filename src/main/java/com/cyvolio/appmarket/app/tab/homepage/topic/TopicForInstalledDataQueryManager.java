/*
 * Checks whether enough suggested apps are still uninstalled to offer installing more.
 * Construction posts MSG_GET_DATA, and TopicForInstalledDataQueryManagerMessageListener answers it
 * by calling queryData. OnResponse counts the apps that PackageHelper does not report as installed
 * and posts MSG_SHOW_INSALL_APP_ALARM when the count reaches the threshold. The context is held
 * only weakly, so the dialog step checks whether it is still present.
 */
package com.cyvolio.appmarket.app.tab.homepage.topic;

import android.content.Context;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.query.AppListQuery;
import com.cyvolio.appmarket.query.AppListListener;
import com.cyvolio.appmarket.query.AppListRequest;
import com.cyvolio.appmarket.query.AppListResult;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Sends the "support" query once when constructed; a reply with enough apps still to install then
 * triggers the install-more dialog through the message listener.
 */
public class TopicForInstalledDataQueryManager implements AppListListener {
	
	/**
	 * For example, 4 uninstalled apps show no dialog, while 5 or more show it.
	 */
	private static final int MIN_NO_ALARM_SIZE = 5;
	
	/**
	 * 开始请求服务器数据
	 */
	private static final int MSG_GET_DATA = 11;
	/**
	 * 显示提醒对话框
	 */
	private static final int MSG_SHOW_INSALL_APP_ALARM = 10;
	
	/**
	 * Read by the message listener through a raw WeakReference cast.
	 */
	WeakReference mContextReference;
	
	private MessageCallback messageListener = new TopicForInstalledDataQueryManagerMessageListener(this);
	/**
	 * The message listener matches these codes by the literal values 11 and 10.
	 */
	private WeakMessageHandler mHandler = new WeakMessageHandler(messageListener);
	
	/**
	 * 通过消息在主线程中发起查询
	 */
	public TopicForInstalledDataQueryManager(Context context) {
		mContextReference = new WeakReference(context);
		mHandler.sendEmptyMessageDelayed(TopicForInstalledDataQueryManager.MSG_GET_DATA, 0);
	}
	
	// 比较结果不为2即视为已安装
	private boolean isAppInstalled(AppInfo appInfo) {
		return PackageHelper.compareInstalledVersion(CommonUtil.getContext(), appInfo) != 2;
	}

	/** @see com.cyvolio.appmarket.app.tab.homepage.topic.TopicForInstalledDataQueryManagerMessageListener */
	final void queryData() {
		AppListRequest request = new AppListRequest();
		
		request.category = "support";
		request.tab = "default";
		request.fileType = 1;
		request.zipInfoVersion = 1;
		
		AppListQuery query = new AppListQuery(request, this);
		query.execute();
	}

	@Override
	public void OnResponse(int rst, int httpcode, AppListResult result) {
		// Only a successful reply with at least MIN_NO_ALARM_SIZE apps not yet installed shows the
		// dialog.
		if (httpcode == 200 && result.returnCode == 0) {
			// A failed reply posts nothing and does not retry.
			int notInstalled = 0;
			for (AppInfo appInfo : (List<AppInfo>) result.items) {
				if (!isAppInstalled(appInfo)) {
					notInstalled++;
				}
			}
			if (notInstalled >= MIN_NO_ALARM_SIZE) {
				mHandler.sendEmptyMessage(MSG_SHOW_INSALL_APP_ALARM);
			}
		}
	}
}
