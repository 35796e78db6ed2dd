/*
 * Receives the download-service messages posted to the detail activity's task handler and keeps
 * the activity's cached task and its download bar in step with them. Add results, task start and
 * task finish switch the progress bar or clear the cache. A delete record whose task URL matches
 * the page's app file or zip URL re-enables the uninstall button. State and progress messages for
 * the tracked task id swap in the incoming TaskInfo and redraw the bar.
 */
package com.cyvolio.appmarket.app.detail;

import android.os.Message;
import android.view.View;

import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.downloadengine.AddDeleteRecord;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.util.MessageCallback;

import java.util.Iterator;
import java.util.List;

class AppDetailActivity$1 implements MessageCallback {
  final AppDetailActivity activity;

  AppDetailActivity$1(AppDetailActivity activity) {
    this.activity = activity;
  }

  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 99:
      // 添加任务的结果
      if (msg.arg1 != 0) {
        CustomToast.makeText(
          activity, 
          activity.getResources().getString(
          2131165219), 
          0).show();
        break;
      }

      activity.taskInfo = null;
      activity.updateDownloadState();
      break;
    case 100:
      // 任务开始下载
      activity.taskInfo = ((TaskInfo)msg.obj);
      activity.progressBar.setVisibility(View.VISIBLE);
      break;
    case 101:
      // 任务下载完成
      activity.progressBar.setVisibility(View.GONE);
      break;
    case 510:
      AddDeleteRecord record = (AddDeleteRecord)msg.obj;

      // Both URL checks ignore case; the zip URL is tried only when the file URL does not match
      // and the zip info carries a URL.
      if ((record != null) && (record.taskInfo != null) && (activity.appInfo != null))
      {
        if (record.taskInfo.mUrl.equalsIgnoreCase(activity.appInfo.fileUrl))
        {
          activity.rightBtn.setClickable(true);
          activity.updateDownloadAbleState();
        }
        else if ((activity.appInfo.zipInfo != null) && (activity.appInfo.zipInfo.url != null) && (record.taskInfo.mUrl.equalsIgnoreCase(activity.appInfo.zipInfo.url)))
        {
          activity.rightBtn.setClickable(true);
          activity.updateDownloadAbleState();
        }
      }
      break;
    case 511:
      // 任务状态改变
      if (activity.taskInfo != null) {
        TaskInfo t = (TaskInfo)msg.obj;
        if (activity.taskInfo.mTaskId == t.mTaskId) {
          activity.taskInfo.mTaskState = t.mTaskState;
          activity.taskInfo = t;

          activity.updateDownloadState();
        }
      }
      break;
    case 10001:
      // 任务进度改变
      if (activity.taskInfo != null)
      {
        // The payload is a list of TaskInfo; the loop stops at the first entry with the tracked
        // task id, so later duplicates are skipped.
        Iterator<TaskInfo> itr = ((List<TaskInfo>)msg.obj).iterator();
        while (itr.hasNext())
        {
          TaskInfo taskInfo = itr.next();

          if (activity.taskInfo.mTaskId == taskInfo.mTaskId) {
            activity.taskInfo.mDownloadedSize = taskInfo.mDownloadedSize;
            activity.taskInfo = taskInfo;

            activity.updateDownloadState();
            break;
          }
        }
      }
      break;
    default:
        break;
    }
  }
}
