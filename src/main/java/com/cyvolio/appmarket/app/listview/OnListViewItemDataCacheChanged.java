/*
 * Callback that lets a list row refresh itself when cached data changes.
 */
package com.cyvolio.appmarket.app.listview;

public interface OnListViewItemDataCacheChanged {
	/** 数据缓存发生变化时的通知 */
	public void onDataCacheChanged();
}
