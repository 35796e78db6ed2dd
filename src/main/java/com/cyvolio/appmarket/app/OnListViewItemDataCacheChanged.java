/*
 * Callback a list row implements so it can refresh from changed cached data.
 */
package com.cyvolio.appmarket.app;

// 列表项数据缓存发生变化时的回调接口
public interface OnListViewItemDataCacheChanged {
    public void onDataCacheChanged();
}
