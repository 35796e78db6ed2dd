/*
 * Handles the install-now button that appears when a downloaded file is gone. It deletes the
 * existing download task for the app's file URL and starts a new download, choosing the source by
 * network type. Nothing is downloaded when no task exists for that URL.
 */
package com.cyvolio.appmarket.util.helper;

import android.content.Context;
import android.content.DialogInterface;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;

import java.util.ArrayList;

class InstallClickListener implements DialogInterface.OnClickListener {
    private final AppInfo appInfo;
    private final Context context;

    InstallClickListener(AppInfo appInfo, Context context) {
        this.appInfo = appInfo;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (this.appInfo != null) {
            TaskInfo a = DownloadServiceHelper.getInstance(this.context).queryTaskState(this.appInfo.fileUrl);
            if (a != null) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(Integer.valueOf(a.mTaskId));
                DownloadServiceHelper.getInstance(this.context).deleteTasks(arrayList, true, null);
                String str = this.appInfo.fileUrl;
                // With network type 0 the smallest available source wins. A missing zip or patch
                // counts as Long.MAX_VALUE, so it can never be the smallest.
                if (NetworkUtil.getNetworkType(this.context) == 0) {
                    // Pick the smallest of the full, zipped and patch downloads.
                    long j = this.appInfo.size;
                    long j2 = (this.appInfo.zipInfo == null || this.appInfo.zipInfo.url == null) ? Long.MAX_VALUE : this.appInfo.zipInfo.size;
                    long j3;
                    if (this.appInfo.patchInfo == null || this.appInfo.patchInfo.url == null) {
                        j3 = Long.MAX_VALUE;
                    } else {
                        j3 = this.appInfo.patchInfo.size;
                    }
                    // Ties go to the zip over the full file here, and to the patch below because
                    // the patch is tested first. Example: full 10, zip 6 and patch 8 give a
                    // minimum of 6, which is not the patch, so the zip URL is used.
                    if (j2 <= j) {
                        j = j2;
                    }
                    if (j > j3) {
                        j = j3;
                    }
                    if (j == j3) {
                        str = this.appInfo.patchInfo.url;
                    } else if (j == j2) {
                        str = this.appInfo.zipInfo.url;
                    } else {
                        str = this.appInfo.fileUrl;
                    }
                } else if (NetworkUtil.getNetworkType(this.context) == 1 && this.appInfo.patchInfo != null && this.appInfo.patchInfo.url != null) {
                    str = this.appInfo.patchInfo.url;
                }
                DownloadServiceHelper.getInstance(this.context).createAppDownloadTaskByUrl(str, this.appInfo, null);
            }
        }
    }
}
