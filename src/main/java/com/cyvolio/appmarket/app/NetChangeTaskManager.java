/*
 * Pauses qualifying running downloads when the device moves onto mobile data, then asks the user
 * whether to continue them. Once the download service is prepared, the singleton registers itself
 * as a listener with SettingController. Each callback is posted with a delay through a weak
 * message handler, and the handler then calls handleNetChange. The dialog reference and the latest
 * snapshot of unfinished tasks are shared between handleNetChange and the dialog buttons; the
 * buttons either resume the confirmed tasks or just clear the snapshot.
 */
package com.cyvolio.appmarket.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.SettingController.OnDownloadNetworkOnlyWifiSettingStateChanged;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.NetworkUtil;

import java.util.ArrayList;

public class NetChangeTaskManager implements OnDownloadNetworkOnlyWifiSettingStateChanged {

	/**
	 * Delay in milliseconds applied to each network callback before handleNetChange reads the task
	 * list.
	 */
	private static final int MSG_NET_CHANGE_INTERVAL = 300;
	private static NetChangeTaskManager mInstance = null;
	
	private MessageCallback messageListener = new MessageCallback(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj holds the Boolean passed by curNetworkDownloadAble, that is, whether the
			// current network allows downloads.
			final boolean isWifiState = (Boolean) msg.obj;
			handleNetChange(isWifiState);
		}
	};
	
	private WeakMessageHandler mHandler = new WeakMessageHandler(messageListener);
	/**
	 * The open dialog, if any, is kept so that a later network change can detect it and skip
	 * showing a second one.
	 */
	XLDialog mWifiTipsDialog = null;
	/**
	 * Snapshot of unfinished tasks taken when the dialog is shown; both button handlers read it
	 * and then clear it.
	 */
	ArrayList<TaskInfo> mUnfinishedTaskList = new ArrayList<TaskInfo>();
	
	private NetChangeTaskManager(){
		// Listener registration waits for the service-prepared callback, so no network callbacks
		// reach this object before then.
		DownloadServiceHelper.getInstance(BaseActivity.getTopActivity()).addServiceStartFinishObserver(new DownloadServiceHelper.OnServicePreparedListener(){
			@Override
			public void onServicePrepared(DownloadService service) {
				SettingController.getInstance().addOnDownloadNetworkOnlyWifiSettingStateChangedListener(NetChangeTaskManager.this);
			}});
	}
	
	/**
	 * Double-checked creation; the instance is held only in this static field.
	 */
	public static void createInstance()
	{
		if (mInstance == null)
		{
			synchronized (NetChangeTaskManager.class){
				if (mInstance == null)
				{
					mInstance = new NetChangeTaskManager();
				}
			}
		}
	}
	
	/**
	 * Only drops the static reference; the listener registered with SettingController is not
	 * removed here.
	 */
	public static void destoryInstance()
	{
		if (mInstance != null)
		{
			synchronized (NetChangeTaskManager.class){
				if (mInstance != null)
				{
					mInstance = null;
				}
			}
		}
	}
	
	
	final void handleNetChange(boolean isWifiState)
	{
		Context context = CommonUtil.getContext();
		//获取下载任务列表
		ArrayList<TaskInfo> unfinishedTaskList = DownloadServiceHelper.getInstance(context).getUnfinishedTask();
		ArrayList<Integer> taskIdList = new ArrayList<Integer>();
		
		//在移动网络下
		if (!isWifiState && NetworkUtil.getNetworkType(context) != -1)
		{
			for(int i=0; i<unfinishedTaskList.size(); i++)
			{
				TaskInfo taskInfo = (TaskInfo)unfinishedTaskList.get(i);
				//下载中
				if (taskInfo.mTaskState == 2 ){
					AppDownloadRecord record = AppDownloadManager.getInstance().getAppRecord(taskInfo.mTaskId);
					// The continue button calls setCreateNet(id, 4), so tasks carrying createNet 4
					// are left out here and not paused again.
					if (record != null && record.stopType == 7 && record.createNet != 4) {
						taskIdList.add(Integer.valueOf(taskInfo.mTaskId));
					}
				}
			}
			
			// While an earlier dialog is still showing, the whole change is ignored and that
			// dialog's snapshot is kept for its buttons.
			boolean isDialogShowing = ((mWifiTipsDialog != null && mWifiTipsDialog.isShowing()) == true);
			CommonUtil.log("testnet", "isDialogShowing:"+String.valueOf(isDialogShowing));
			CommonUtil.log("testnet", "taskIdList size"+taskIdList.size());
			
			//isDialogShowing == true 如果Dialog正在显示，忽略网络变化
			if (taskIdList.size() > 0 && !isDialogShowing)
			{
				// Stores the full unfinished list, not only the paused ids; the continue handler
				// filters it again.
				mUnfinishedTaskList = unfinishedTaskList;
				//暂停没有收到用户输入信息
				DownloadServiceHelper.getInstance(context).pauseTasksByApp(taskIdList, null);
				
				mWifiTipsDialog = new XLDialog(BaseActivity.getTopActivity());
				mWifiTipsDialog.setTitle("提示信息");
				String mobileTypeStr = "2G/3G";
				// Mobile type 2 or 3 picks a single label, and any other value keeps "2G/3G". The
				// chosen text fills the placeholder in the string resource.
				switch (NetworkUtil.getMobileType(context))
				{
					case 2:
					{
						mobileTypeStr = "2G";
					}
					break;
					
					case 3:
					{
						mobileTypeStr = "3G";
					}
					break;
				}
				String tipMsgStr = String.format(context.getResources().getString(R.string.sure_download_network_changed), mobileTypeStr );
				
				mWifiTipsDialog.setMessage(tipMsgStr);

				mWifiTipsDialog.setRightBtnText("继续下载");
				mWifiTipsDialog.setRightBtnListener(new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Re-filters the snapshot with the same state and stopType test, without
						// the createNet check, and skips null entries. For example, two matching
						// tasks give resultLength 2; both are stamped with createNet 4 and then
						// resumed in one call.
						ArrayList<Integer> taskIdList = new ArrayList<Integer>();
						int resultLength = 0;
						for(int i=0; i<mUnfinishedTaskList.size(); i++)
							{
								TaskInfo taskInfo = (TaskInfo)mUnfinishedTaskList.get(i);
								if (taskInfo != null && taskInfo.mTaskState == 2 ){
									AppDownloadRecord record = AppDownloadManager.getInstance().getAppRecord(taskInfo.mTaskId);
										if (record != null && record.stopType == 7) {
											taskIdList.add(Integer.valueOf(taskInfo.mTaskId));
											resultLength++;
										}
									}
								}
						
						if(resultLength > 0){
							for(int i=0; i<resultLength; i++)
							{
								DownloadRecordHelper.getInstance().setCreateNet(taskIdList.get(i), 4);
							}
							
							DownloadServiceHelper.getInstance(BaseActivity.getTopActivity()).resumeTasks(taskIdList, null);
						}
						
						//clear data
						mUnfinishedTaskList.clear();
						dialog.dismiss();
					}
                });
				
				mWifiTipsDialog.setLeftBtnText("取消");
				mWifiTipsDialog.setLeftBtnListener(new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//clear data
						mUnfinishedTaskList.clear();
						dialog.dismiss();
					}
				});
				
				mWifiTipsDialog.setSingleBtn(false);
				mWifiTipsDialog.show();
			}
			else if (!isDialogShowing){
				//clear data
				mUnfinishedTaskList.clear();
			}
		}
	}
	
	@Override
	public void curNetworkDownloadAble(boolean isDownloadable) {
		CommonUtil.log("testnet", "curNetworkDownloadAble:" + String.valueOf(isDownloadable));
		// The download service hears about the change at once; only the pause-and-ask logic is
		// delayed.
		DownloadServiceHelper.getInstance(BaseActivity.getTopActivity()).handleNetworkChange();
		
		//延迟处理网络变化
		Message msg = mHandler.obtainMessage(0, isDownloadable);
		mHandler.sendMessageDelayed(msg, MSG_NET_CHANGE_INTERVAL);
	}
}
