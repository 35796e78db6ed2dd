/*
 * Callback for a tap on a list row, given that row's holder and position.
 */
package com.cyvolio.appmarket.app.listview;

public interface ListViewExItemListener {
    public void onItemClick(ViewDataHolder dataHolder, int position);
}
