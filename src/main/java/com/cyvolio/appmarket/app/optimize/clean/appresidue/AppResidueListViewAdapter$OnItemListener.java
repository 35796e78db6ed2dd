/*
 * Callback the adapter's checkbox handler uses to report each change in selection.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

public interface AppResidueListViewAdapter$OnItemListener
{
    /** 当有一个item的选择状态发动改变时 */
    void onItemSelectChanged(int position, boolean targetState);
}
