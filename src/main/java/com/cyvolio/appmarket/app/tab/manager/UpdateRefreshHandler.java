/*
 * Runs the helper's update query again on any message; MessageListener posts one 500 ms after an
 * install whose version the download manager does not hold.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.os.Handler;
import android.os.Message;

/**
 * 更新消息处理
 * 
 *
 */
class UpdateRefreshHandler extends Handler {

	/**
	 * 外部类引用.
	 */
	final MessageListener listener;

	UpdateRefreshHandler(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.helper.getUpdataAppFromServer();
	}
}
