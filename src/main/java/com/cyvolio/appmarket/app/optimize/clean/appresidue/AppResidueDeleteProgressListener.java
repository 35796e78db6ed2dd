/*
 * Routes a DeleteFolderThread's callbacks back into an AppResidueDialog. The timed callbacks show
 * the path being deleted and the percent done. Completion shows a toast with the freed size and
 * closes the dialog, while a stop only shows a cancel toast and leaves the dialog open. It writes
 * the dialog's mMsg, mProgressBar and mContext directly, so initUI must have run first.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.widget.Toast;

import com.cyvolio.appmarket.app.optimize.ScanThread;
import com.cyvolio.appmarket.util.CommonUtil;

class AppResidueDeleteProgressListener implements ScanThread.OnScanThreadListener
{
    final AppResidueDialog dialog;
    
    AppResidueDeleteProgressListener(final AppResidueDialog dialog_)
    {
        dialog = dialog_;
    }
    
    @Override
    public void onCompleted(Object result)
    {
        // The result must be a DeleteFolderThread.Result. The toast reports the freed size, then
        // the dialog closes.
        final DeleteFolderThread.Result ret = (DeleteFolderThread.Result)result;
        final int totalFileCnt = ret.totalFileCnt;
        final long totalFileSize = ret.totalFileSize;
        // The string resource needs one format slot, which receives the total deleted size made
        // readable by CommonUtil.formatSize.
        final String toastStr = String.format(CommonUtil.getString(2131165593), CommonUtil.formatSize(totalFileSize) );
        Toast.makeText(dialog.mContext, toastStr, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
    
    @Override
    public void onFindTarget(Object targetObj)
    {
    }
    
    @Override
    public void onFindTargetByTimer(Object targetObj)
    {
        final String filePath = ((DeleteFolderThread.Target)targetObj).filePath;
        dialog.mMsg.setText(filePath);
    }
    
    @Override
    public void onProgressByTimer(int percent)
    {
        dialog.mProgressBar.setProgress(percent);
    }
    
    @Override
    public void onStopped(Object result)
    {
        Toast.makeText(dialog.mContext, "清理被取消", Toast.LENGTH_SHORT).show();
    }
}
