/*
 * Callbacks a list uses to request its next page and update its loading and error views.
 */
package com.cyvolio.appmarket.app.listview;

public interface OnListViewRequestMoreData {
	/** 请求更多数据 */
	public void onGetMoreData();

	/** 隐藏网络请求加载提示UI */
	public void hiddenLoadingAnimation();

	/** 显示网络请求错误提示UI */
	public void showErrView();
}
