/*
 * Callbacks for loading more list data, showing an error and hiding loading.
 */
package com.cyvolio.appmarket.app;

public interface OnListViewRequestMoreData {
    public void onGetMoreData();
    public void showErrView();
    public void hiddenLoadingAnimation();
}
