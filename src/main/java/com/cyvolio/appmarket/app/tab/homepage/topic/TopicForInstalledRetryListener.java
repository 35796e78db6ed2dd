/*
 * Retry button: ignores clicks while a query is outstanding, and otherwise hides the failure view,
 * shows loading and calls getData again.
 */
package com.cyvolio.appmarket.app.tab.homepage.topic;

import android.view.View;

class TopicForInstalledRetryListener implements View.OnClickListener {

	final TopicForInstalledActivity activity;
	
	TopicForInstalledRetryListener(TopicForInstalledActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.hasRecevierData) { //当有其它请求时刷新频繁点击刷新按钮
			return;
		}
		
		// 初始化界面并查询新数据
		activity.hideLoadingFail();
		activity.showLoading();
		activity.getData();
	}
}
