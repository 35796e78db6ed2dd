/*
 * Checkbox click handler for one adapter row. It flips the item's select flag, redraws the list,
 * and reports the new state with the position captured when the row was bound.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.view.View;

class AppResidueItemCheckListener implements View.OnClickListener
{
    final AppResidueListViewAdapter adapter;
    private final AppResidueListViewAdapter$ItemInfo itemInfo;
    private final int position;
    
    AppResidueItemCheckListener(final AppResidueListViewAdapter adapter_, final AppResidueListViewAdapter$ItemInfo itemInfo_, final int position_)
    {
        adapter = adapter_;
        itemInfo = itemInfo_;
        position = position_;
    }

    @Override
    public void onClick(View v)
    {
        itemInfo.select = !itemInfo.select;
        adapter.notifyDataSetChanged();
        if (null != adapter.mOnItemListener)
        {
            // The callback is optional; when mOnItemListener is null, only the report is skipped.
            adapter.mOnItemListener.onItemSelectChanged(position, itemInfo.select);
        }
    }
}
