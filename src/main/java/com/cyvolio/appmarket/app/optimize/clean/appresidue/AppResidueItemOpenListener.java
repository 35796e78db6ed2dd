/*
 * Row click handler that opens the file list on the row's residue directory, using the adapter's
 * Context and the app title as the screen title.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.view.View;

import com.cyvolio.appmarket.fileexplorer.FileListActivity;

class AppResidueItemOpenListener implements View.OnClickListener
{
    final AppResidueListViewAdapter adapter;
    private final AppResidueListViewAdapter$ItemInfo itemInfo;
    
    AppResidueItemOpenListener(final AppResidueListViewAdapter adapter_, final AppResidueListViewAdapter$ItemInfo itemInfo_)
    {
        adapter = adapter_;
        itemInfo = itemInfo_;
    }

    @Override
    public void onClick(View v)
    {
        FileListActivity.start(adapter.mContext, itemInfo.appResidueInfo.residueDir, itemInfo.appResidueInfo.appTitle);
    }
}
