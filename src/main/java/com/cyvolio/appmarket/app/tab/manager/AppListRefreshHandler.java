/*
 * Pushes the helper's current userAppList into the manager view on any message; initManagerView
 * posts one such message after 500 ms.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.os.Handler;
import android.os.Message;

/**
 * 已安装消息处理
 *
 */
class AppListRefreshHandler extends Handler {

	/**
	 * 外部类引用.
	 */
	final ManagerViewHelper helper;

	AppListRefreshHandler(ManagerViewHelper helper) {
		this.helper = helper;
	}

	@Override
	public void handleMessage(Message msg) {
		helper.getManagerView().setMyAppInfolist(helper.userAppList);
	}
};
