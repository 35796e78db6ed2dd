/*
 * Handles the action button of a row that already has a download task, choosing the action from
 * the task's state at the moment of the click. States 0 and 1 pause the task. State 2 either
 * resumes it (pause type 11) or calls pauseNetworkWaitingTask. States 4 and 7 delete it, state 6
 * installs the downloaded file, and other states do nothing. Every request goes through
 * UpdateItemView helpers or DownloadServiceHelper with mTaskHandler, so results come back to the
 * row's message listener.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.view.View;

import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.DialogClickCallback;
import com.cyvolio.appmarket.util.helper.NetworkUtil;

import java.util.ArrayList;

class UpdateItemView$OperateClickListener implements View.OnClickListener {
    final UpdateItemView itemView;

    public void onClick(View view) {
        // mTaskInfo is read when the button is clicked, not when the listener is attached, so the
        // latest state delivered by the handler decides the action.
        final TaskInfo info = itemView.mTaskInfo;
        switch (info.mTaskState) {
            case 0 : 
            case 1 : 
                ArrayList<Integer> taskList = new ArrayList<Integer>();
                taskList.add(info.mTaskId);
                DownloadServiceHelper.getInstance(itemView.getContext()).pauseTasks(taskList, itemView.mTaskHandler);
                break;
            case 2 : 
                if (info.mPausedType == 11) {
                    // Only network type 0 asks for confirmation first; any other type resumes at
                    // once.
                    if (NetworkUtil.getNetworkType(itemView.getContext()) == 0) {
                        // ask before resuming, passing the remaining download size
                        long size = itemView.mMyAppInfo.getUpdateAppInfo().size;
                        if (UpdateAppListAdapter.hasPatchInfo(itemView.mMyAppInfo.getUpdateAppInfo())) {
                            size = itemView.mMyAppInfo.getUpdateAppInfo().patchInfo.size;
                        }
                        if (UpdateAppListAdapter.hasZipInfo(itemView.mMyAppInfo.getUpdateAppInfo())) {
                            size = itemView.mMyAppInfo.getUpdateAppInfo().zipInfo.size;
                        }
                        CommonUtil.checkDownloadable(itemView.getContext(), (size - info.mDownloadedSize), 
                            new DialogClickCallback() {
                                public void onDownloadClick() {
                                    itemView.resumeTask(info);
                                }
                        
                                public void onCancelClick() {
                                }
                        
                            }, true);
                    }
                    else {
                        itemView.resumeTask(info);
                    }
                }
                else {
                    DownloadServiceHelper.getInstance(itemView.getContext()).pauseNetworkWaitingTask(info.mTaskId, itemView.mTaskHandler);
                }
                break; 
            case 4 : 
                itemView.deleteTask(info);
                break; 
            case 6 : 
                String path = info.getFilePath();
                itemView.installApk(path, itemView.mMyAppInfo.getUpdateAppInfo());
                break; 
            case 7 : 
                itemView.deleteTask(info);
                break; 
        }
    }

    UpdateItemView$OperateClickListener(UpdateItemView updateitemview) {
        super();
        this.itemView = updateitemview;
    }

}
