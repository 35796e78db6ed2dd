/*
 * Runs on TopicForInstalledActivity's handler and turns each message into an activity call: a
 * query, a row refresh after a download or package event, or the merge of staged reply data.
 */
package com.cyvolio.appmarket.app.tab.homepage.topic;

import android.os.Message;

import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.downloadengine.DownloadEngine;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.CommonUtil;

class TopicForInstalledMessageListener implements MessageCallback {
	
	final TopicForInstalledActivity activity;
	
	TopicForInstalledMessageListener(TopicForInstalledActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		case 900: // 请求数据
			activity.getData();
			break;
			
		// Add and delete events refresh by mFileUrl when it is set, and otherwise by mUrl.
		case 510: // 任务列表增删
			DownloadEngine.AddDeleteRecord addDeleteData = (DownloadEngine.AddDeleteRecord) msg.obj;
			if (null != addDeleteData) {
				if (addDeleteData.taskInfo.mFileUrl != null) { /*升级文件，收不到状态更新，在此进行处理*/
					activity.updateAdapter(addDeleteData.taskInfo.mFileUrl);
				} else {
					activity.updateAdapter(addDeleteData.taskInfo.mUrl);
				}
			}
			break;
			
		case 511: // 任务状态变化
			TaskInfo info = (TaskInfo) msg.obj;
			if (null != info) {
				CommonUtil.log("...................", "info.mDownloadedSize = " + info.mDownloadedSize + "info.mFileSize = " + info.mFileSize);
				// A state change is resolved to an app record by task id; without a record, no row
				// is refreshed.
				AppDownloadRecord appRecord = AppDownloadManager.getInstance().getAppRecord(info.mTaskId);
				if (null != appRecord) {
					activity.updateAdapter(appRecord.appInfo.fileUrl);
				}
			}
			break;
		
		case 898: // 安装包变化，刷新对应项
			String installedPkgName = (String) msg.obj;
			activity.updateListState(installedPkgName);
			break;
		
		case 899: // 数据返回
			// Cast to Integer because OnResponse posts 1 or 2 as the message object.
			int state = (Integer) msg.obj;
			
			// Loading stops in both cases. A value of 1 merges the staged lists and 2 shows the
			// failure view.
			activity.stopLoading();
			if (1 == state) { /* 查询成功 */
				activity.mInfoList.addAll(activity.tmpInfoList);
				activity.mListStates.addAll(activity.tmpListState);
				activity.mAdapter.notifyDataSetChanged();
			} else if (2 == state) {
				activity.showLoadingFail();
			}
			
			// Reset on success and on failure, so the retry button works again.
			activity.hasRecevierData = true;
			break;
		}
	}
}
