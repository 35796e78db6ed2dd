/*
 * Shows app entries from a paged data list and adds a load-more footer that asks the registered
 * OnListViewRequestMoreData for each next page; dataRespone appends each returned page. The inner
 * adapter turns each ViewDataHolder into one of several row views. Through replaceUICache it
 * recomputes a row's action code, progress text and row type from the download service's task
 * state and the installed version. Download-service events and installed-package broadcasts arrive
 * as messages on mHandler, and messageListener finds the affected row and refreshes its cache. If
 * that row is visible, it either rebinds the whole list (when a row type changed) or asks the
 * registered row views to redraw. Row views call back into onItemClick, which dispatches to
 * download, pause, resume, delete, install, update, open or detail actions; init must run before
 * data or events arrive because it creates the adapter, and onDestroy removes the package observer
 * and the three handler observers.
 */
package com.cyvolio.appmarket.app.listview;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.ListViewItemForGpk;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.ListViewItemForGpkWithDescription;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.MuzhiwanHelper;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.tab.manager.AppManager.OnInstalledPackageChanged;
import com.cyvolio.appmarket.app.tab.manager.MyInstalledAppInfo;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.DownloadEngine;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.DialogClickCallback;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.helper.SignatureManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the ListViewExItemListener for every row view it creates, so row buttons route their
 * clicks back through onItemClick here.
 */
public class ListViewEx extends ListView implements ListViewExItemListener{

	/**
	 * Code posted by isRelationalApp; it shares one switch with the literal codes 100, 510, 511
	 * and 10001, so its value has to stay distinct from them.
	 */
	public static final int MSG_APPS_CHANGE = 2024;

	//// data
	private OnListViewRequestMoreData onRequestMoreDataListener = null;

	///item change listener
	List dataCacheChangedListeners = new ArrayList();
	/**
	 * getCount clears this flag and the divider setting at the start of each call, and sets both
	 * again only when view 510's first item has no title.
	 */
	boolean footerDividersEnabled = false;
	/**
	 * Set by replaceUICache when a row's itemTypeId changes. The message handlers consume it by
	 * doing a full notifyDataSetChanged instead of updateItemView, because a new row type needs a
	 * different view class from getView, which redrawing the existing view cannot supply.
	 */
	boolean needRefreshListView = false;

	//the list data and data id
	public List dataList = null;
	/**
	 * Created by either init overload. The message handlers, dataRespone and the package callback
	 * all dereference it, so init has to run before any of them.
	 */
	public _ListAdapter listAdapter = null;

	/**
	 * Stays -1 until init. It decides whether view 510's footer rule applies in getCount and
	 * getView, selects the row-type rules in replaceUICache (110, 120, 140, 700, 710), and is
	 * passed to every stat report.
	 */
	public int viewId = -1;
	public String viewTitle = null;
	public String queryUrl = null;

	/**
	 * getDataInfo skips the page request while this is true; it is a separate field from the
	 * adapter's isDataEnd, which is the one dataRespone updates through setDataEnd.
	 */
	private boolean isDataEnd = false;

	/////////////////////////////////////////////Funcs

	public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Every constructor goes through initListener, so any inflated or coded instance registers
		// its observers immediately.
		initListener();
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);

		initListener();
	}

	public ListViewEx(Context context) {
		super(context);
		
		initListener();
	}

	/** 处理安装应用包名变化来更新UI的回调
	 */
	private OnInstalledPackageChanged onInstalledPackageChanged = new OnInstalledPackageChanged() {
		@Override
		public void onInstalledPackageChanged(Intent intent) {
			final String action = intent.getAction();
			final String packageName = intent
					.getStringExtra("package");

			// Only the install and uninstall action strings lead to a lookup. isRelationalApp
			// posts MSG_APPS_CHANGE when the package is in the list, so the row refresh happens on
			// mHandler rather than inside this callback.
			if (action.equals("COM_XUNLEI_ACTION_INSTALL")
					|| action.equals("COM_XUNLEI_ACTION_UNINSTALL")) {
				listAdapter.isRelationalApp(packageName);
			}
		}
	};

	public MessageCallback messageListener = new MessageCallback() {
		@Override
		public void handleMessage(Message msg) {
			// Each case follows the same pattern: find the matching row, refresh its cached UI
			// fields, and touch views only if that row is currently visible. Rows off screen pick
			// up the refreshed cache the next time getView binds them.
			switch (msg.what) {
			case MSG_APPS_CHANGE: {
				CommonUtil.log("-------------------", "handleMessage:MSG_APPS_CHANGE");
				// The object is the Integer position that isRelationalApp packed into the message.
				int position = ((Integer)msg.obj).intValue();
				if(position >= 0 )
				{
					// isRelationalApp only locates the row, so the cache refresh for an install or
					// uninstall happens here; the refresh may set needRefreshListView.
					listAdapter.replaceUICache(position);
					if(listAdapter.isShowingPosition(position))
					{
						// A full rebind is needed when the row type changed; otherwise redrawing
						// the already-bound row views is enough. The flag is cleared before
						// rebinding so the next event starts fresh.
						if(needRefreshListView )
						{
							needRefreshListView = false;
							CommonUtil.log("-------------------", "handleMessage:MSG_APPS_CHANGE notifyDataSetChanged");
							notifyDataSetChanged();							
						}
						else
						{
							CommonUtil.log("-------------------", "handleMessage:MSG_APPS_CHANGE updateItemView");
							updateItemView();								
						}
					}	
				}

				break;
			}
			case 100: { // ADD_TASK_SUCCESS
				TaskInfo info = (TaskInfo)msg.obj;
				if(info != null)
				{
					CommonUtil.log("-------------------", "handleMessage:ADD_TASK_SUCCESS info.mTaskState = " + info.mTaskState);

					// isRelationalTask already runs replaceUICache on the matched row, so no
					// separate refresh is needed before checking needRefreshListView.
					int position = listAdapter.isRelationalTask(info.mTaskId,
							info.mUrl);
					if (position != -1 && listAdapter.isShowingPosition(position)) {
						if(needRefreshListView )
						{		
							needRefreshListView = false;
							CommonUtil.log("-------------------", "handleMessage:ADD_TASK_SUCCESS notifyDataSetChanged");
							notifyDataSetChanged();							
						}
						else
						{
							CommonUtil.log("-------------------", "handleMessage:ADD_TASK_SUCCESS updateItemView");
							updateItemView();								
						}
					}	
				}

				break;
			}
			case 511: { // TASK_STATE_CHANGE
				CommonUtil.log("-------------------", "handleMessage:TASK_STATE_CHANGE");
				TaskInfo info = (TaskInfo)msg.obj;
				if(info != null)
				{
					CommonUtil.log("-------------------", "info.mDownloadedSize = " + info.mDownloadedSize
							+ "info.mFileSize = " + info.mFileSize);
					// Same lookup as the task-added case; progress and speed for the row come from
					// the refreshed cache, not from this TaskInfo directly.
					int position = listAdapter.isRelationalTask(info.mTaskId,
							info.mUrl);
					if (position != -1 && listAdapter.isShowingPosition(position)) {
						if(needRefreshListView )
		 				{
							needRefreshListView = false;
							notifyDataSetChanged();
							CommonUtil.log("-------------------", "handleMessage:TASK_STATE_CHANGE notifyDataSetChanged");
		 				}
						else
							{
							CommonUtil.log("-------------------", "handleMessage:TASK_STATE_CHANGE updateItemView");
							updateItemView();								
						}						
					}	
				}

				break;
			}
			case 510: { // TASK_LIST_SIZE_CHANGE
				CommonUtil.log("-------------------", "handleMessage:TASK_LIST_SIZE_CHANGE");
				// The message carries an AddDeleteRecord; only its taskInfo is used, to locate the
				// row, and a record without one is ignored.
				DownloadEngine.AddDeleteRecord delRecord = (DownloadEngine.AddDeleteRecord)msg.obj;
				if(delRecord != null && delRecord.taskInfo != null)
				{
					int position = listAdapter.isRelationalTask(delRecord.taskInfo.mTaskId,
							delRecord.taskInfo.mUrl);
					if (position != -1 && listAdapter.isShowingPosition(position)) {
						if(needRefreshListView )
		 				{
							needRefreshListView = false;
							notifyDataSetChanged();
							CommonUtil.log("-------------------", "handleMessage:TASK_LIST_SIZE_CHANGE notifyDataSetChanged");
		 				}
						else
						{
							CommonUtil.log("-------------------", "handleMessage:TASK_LIST_SIZE_CHANGE updateItemView");
							updateItemView();
						}
					}			
				}
				break;
			}
			case 10001: { // UPDATE_ALL_RUNNING_TASK
				CommonUtil.log("-------------------", "handleMessage:UPDATE_ALL_RUNNING_TASK");
				// The batch is searched row by row, but only tasks in state 1 are matched. Every
				// match's cache is refreshed inside isRelationalTask, while the redraw is done
				// once after the loop; for example, three running tasks with two visible rows give
				// two cache refreshes and a single updateItemView.
				List<TaskInfo> mList = (List<TaskInfo>)msg.obj;
				boolean needUpdatePosition = false;
				for (int i = 0; i < mList.size(); i++) {
					TaskInfo info = mList.get(i);
					if(info.mTaskState == 1)
					{
						int position = listAdapter.isRelationalTask(info.mTaskId, info.mUrl);
						if (position != -1 && listAdapter.isShowingPosition(position)) {
							CommonUtil.log("-------------------", "handleMessage:UPDATE_ALL_RUNNING_TASK  needUpdatePosition position = " + position);
							needUpdatePosition = true;
						}						
					}
				}
				if(needUpdatePosition)
				{
					if(needRefreshListView )
		 				{
							needRefreshListView = false;
							notifyDataSetChanged();
							CommonUtil.log("-------------------", "handleMessage:UPDATE_ALL_RUNNING_TASK notifyDataSetChanged");
		 				}
					else
					{
						updateItemView();
						CommonUtil.log("-------------------", "handleMessage:UPDATE_ALL_RUNNING_TASK updateItemView");
					}	
				}
				
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * One handler serves every path: it is registered for task-state, list-size and progress
	 * events, passed to createAppDownloadTaskByUrl, and used by isRelationalApp to post
	 * MSG_APPS_CHANGE. All row refreshes therefore run through messageListener.
	 */
	WeakMessageHandler mHandler = new WeakMessageHandler(messageListener);

	/**
	 * With no signature MD5 in the app data, the update goes ahead directly. When SignatureManager
	 * reports the installed signature differs, a conflict dialog comes first, and only its
	 * download button continues to the update; cancel does nothing.
	 */
	final void checkSignatureConflict(final AppInfo appInfo) {
		if(appInfo.signatureMD5 == null){
			appUpdateWithAppInfo(appInfo);
		} else if (SignatureManager.getInstance().isSignatureChanged(appInfo.packageName, appInfo.signatureMD5)) {
			CommonUtil.showSignatureConflictDialog(getContext(), appInfo.title, appInfo.packageName,
					new DialogClickCallback() {

						@Override
						public void onCancelClick() {
						}

						@Override
						public void onDownloadClick() {
							appUpdateWithAppInfo(appInfo);
						}
					});
		} else {
			appUpdateWithAppInfo(appInfo);
		}
	}

	/**
	 * The installed-package observer is added at once, but the three task observers are added only
	 * inside onServicePrepared, once the download service reports it is ready.
	 */
	private void initListener() {
		AppManager.getInstance().addInstalledPackageChangedObserver(onInstalledPackageChanged);
		DownloadServiceHelper.getInstance(getContext()).addServiceStartFinishObserver(new DownloadServiceHelper.OnServicePreparedListener() {
			@Override
			public void onServicePrepared(DownloadService service) {
				CommonUtil.log("ListViewEx", "onServicePrepared:"+viewId);
				DownloadServiceHelper.getInstance(getContext()).addTaskStateChangedObserver(mHandler);
				DownloadServiceHelper.getInstance(getContext()).addTaskListSizeChangedObserver(mHandler);
				DownloadServiceHelper.getInstance(getContext()).addTaskProgressObserver(mHandler);				
			}
		});
	}

	/**
	 * The service API takes a list of task ids, so a one-element list is built for this single
	 * task.
	 */
	public void appDeleteTaskWithTaskInfo(TaskInfo info) {
		if (info != null) {
			List list = new ArrayList<Integer>();
			list.add(info.mTaskId);
			DownloadServiceHelper.getInstance(getContext()).deleteTasks(list, true, null);
		}
	}

	/**
	 * GPK apps go through the helper's formatted detail URL and also pass viewId; others open the
	 * raw detailUrl. In both cases a browse stat is reported with this list's viewId and title.
	 */
	public void appDetailWithAppInfo(AppInfo appInfo) {
		if (appInfo.isGpk) {
			CommonUtil.log("Muzhiwan", "detailUrl:"+appInfo.detailUrl);
			String detailUrl = MuzhiwanHelper.formatDetailUrl(appInfo.detailUrl);
			AppDetailActivity.startActivityForMuzhiwan(getContext(), detailUrl,viewId);
		} else {
			AppDetailActivity.startActvity(getContext(), appInfo.detailUrl);			
		}
		StatReporter.getInstance().reportBrowseApp(appInfo.title, appInfo.packageName, appInfo.version, appInfo.size, viewId, viewTitle);
	}

	/**
	 * The dialog size and the later download choice both depend on network type 1 and whether a
	 * zip URL exists. For example, with size 20 MB and a zip of 8 MB on a network other than type
	 * 1, the dialog shows 8 MB, the zip is downloaded and the stat reports 8 MB with patchDownload
	 * left at 1. On type 1 the full file is used and patchDownload becomes 0.
	 */
	public void appDownloadWithAppInfo(final AppInfo appInfo) {
		long displaySize = appInfo.size;
		if (NetworkUtil.getNetworkType(getContext()) != 1
				&& appInfo.zipInfo != null && appInfo.zipInfo.url != null) {
			displaySize = appInfo.zipInfo.size;
		}
		CommonUtil.showDownloadDialog(getContext(), displaySize,
				new DialogClickCallback() {

					@Override
					public void onCancelClick() {
					}

					@Override
					public void onDownloadClick() {
						long statSize = appInfo.size;
						int patchDownload = 1;
						// The network type is read again at click time, so the dialog size and the
						// chosen URL agree only if the network did not change while the dialog was
						// open.
						if (NetworkUtil.getNetworkType(getContext()) == 1) {
							DownloadServiceHelper.getInstance(getContext()).createAppDownloadTaskByUrl(
									appInfo.fileUrl, appInfo, mHandler);
							patchDownload = 0;
						} else {
							if (appInfo.zipInfo != null
									&& appInfo.zipInfo.url != null) {
								DownloadServiceHelper.getInstance(getContext()).createAppDownloadTaskByUrl(
										appInfo.zipInfo.url, appInfo, mHandler);
								statSize = appInfo.zipInfo.size;
							} else {
								DownloadServiceHelper.getInstance(getContext()).createAppDownloadTaskByUrl(
										appInfo.fileUrl, appInfo, mHandler);
								patchDownload = 0;
							}
						}
						
						StatReporter.getInstance().reportDownloadApp(appInfo.title, appInfo.packageName, appInfo.version, statSize, viewId, viewTitle, patchDownload, appInfo.position);
						
						int viewId = ((ViewDataHolder)dataList.get(0)).itemTypeId;
					}
				});
	}

	/**
	 * Installation happens only if the service knows a task for the full fileUrl; the file path to
	 * install comes from that task, and nothing happens when there is none.
	 */
	public void appInstallWithAppInfo(AppInfo appInfo) {
		TaskInfo info = DownloadServiceHelper.getInstance(getContext()).queryTaskState(appInfo.fileUrl);
		if (info != null) {
			PackageHelper.installApkWithDialog(getContext(), info.getFilePath(), appInfo);
		}
	}

	public void appOpenWithAppInfo(AppInfo appInfo) {
		PackageHelper.launchApp(getContext(), appInfo.packageName);
	}

	public void appPauseTaskWithTaskInfo(TaskInfo info) {
		if (info != null) {
			List list = new ArrayList<Integer>();
			list.add(info.mTaskId);
			DownloadServiceHelper.getInstance(getContext()).pauseTasks(list, null);
		}
	}

	/**
	 * Used from onItemClick for paused types 9 and 10, which go through pauseNetworkWaitingTask
	 * instead of a plain resume.
	 */
	public void appPauseWaittingNetworkTaskWithTaskInfo(TaskInfo info) {
		if (info != null) {
			DownloadServiceHelper.getInstance(getContext()).pauseNetworkWaitingTask(
					info.mTaskId, null);
		}
	}

	public void appRestartTaskWithTaskInfo(TaskInfo info) {
		if (info != null) {
			List list = new ArrayList<Integer>();
			list.add(info.mTaskId);
			DownloadServiceHelper.getInstance(getContext()).resumeTasks(list, null);
		}
	}

	/**
	 * Unlike appDownloadWithAppInfo, the zip is chosen whenever it has a URL, whatever the network
	 * type, and patchDownload starts at 0 and becomes 1 only for the zip. For example, size 30 MB
	 * and zip 5 MB give a dialog of 5 MB, a zip download and a stat of 5 MB with patchDownload 1.
	 * The extra true argument is passed to the download dialog.
	 */
	public void appUpdateWithAppInfo(final AppInfo appInfo) {
		long displaySize = appInfo.size;
		if (appInfo.zipInfo != null && appInfo.zipInfo.url != null) {
			displaySize = appInfo.zipInfo.size;
		}
		CommonUtil.showDownloadDialog(getContext(), displaySize,
				new DialogClickCallback() {

					@Override
					public void onCancelClick() {
					}

					@Override
					public void onDownloadClick() {
						long statSize = appInfo.size;
						int patchDownload = 0;
						if (appInfo.zipInfo != null
								&& appInfo.zipInfo.url != null) {
							DownloadServiceHelper.getInstance(getContext()).createAppDownloadTaskByUrl(
									appInfo.zipInfo.url, appInfo, mHandler);
							statSize = appInfo.zipInfo.size;
							patchDownload = 1;
						} else {
							DownloadServiceHelper.getInstance(getContext()).createAppDownloadTaskByUrl(
									appInfo.fileUrl, appInfo, mHandler);
						}
						StatReporter.getInstance().reportDownloadApp(appInfo.title, appInfo.packageName, appInfo.version, statSize, viewId, viewTitle, patchDownload, appInfo.position);
						int viewId = ((ViewDataHolder)dataList.get(0)).itemTypeId;
					}
				}, true);
	}

	//////////////////request data

	public void dataRespone(int result, boolean isLastPage, List dataList){
		// A page counts only when result is 0 and it holds at least one entry. A failed or empty
		// response marks the data as ended, stops the footer spinner and shows the no-more state,
		// so an empty page also ends paging.
		if(result == 0 
				&& dataList != null
				&& dataList.size() > 0){

			// The first page keeps the caller's list object itself, so later pages are appended
			// into that same object. Later pages are appended and stop the footer spinner that
			// getMoreItemView started.
			if (this.dataList == null || this.dataList.size() == 0) {
				this.dataList = dataList;
			} else {
				this.dataList.addAll(dataList);
				
				listAdapter.moreStopRunning();	
			}
			listAdapter.setDataEnd(isLastPage);
			// This is the outer notifyDataSetChanged, which also clears the registered row views
			// before the rebind.
			notifyDataSetChanged();
		}else{
			listAdapter.setDataEnd(true);
			listAdapter.moreStopRunning();
			listAdapter.showNoMore();
		}
	}

	public void getDataInfo() {
		// Requests stop once the outer flag is set or when no listener was supplied.
		if (!isDataEnd && onRequestMoreDataListener != null) {
			onRequestMoreDataListener.onGetMoreData();
		}
	}

	/**
	 * This overload leaves onRequestMoreDataListener as it is, so its initial getDataInfo only
	 * requests data if a listener was set by an earlier init.
	 */
	public void init(int viewId) {
		this.viewId = viewId;
		listAdapter = new _ListAdapter();
		setAdapter(listAdapter);

		getDataInfo();
	}

	/**
	 * Replaces the adapter, so calling it again drops any footer and loading state held by the
	 * previous adapter instance; the outer dataList is kept.
	 */
	public void init(int viewId, String title, String queryUrl,
			OnListViewRequestMoreData listener) {
		this.viewId = viewId;
		this.viewTitle = title;
		this.queryUrl = queryUrl;

		onRequestMoreDataListener = listener;

		listAdapter = new _ListAdapter();
		setAdapter(listAdapter);

		getDataInfo();
	}

	/**
	 * Nothing happens while the list is empty. After notifying, the row-view list is cleared, and
	 * the rebind that follows re-registers each view getView binds, so views that no longer show
	 * rows stop receiving redraws.
	 */
	public void notifyDataSetChanged(){
		if( !(dataList != null && dataList.size() > 0) )
			return;

		listAdapter.notifyDataSetChanged();
		dataCacheChangedListeners.clear();
	}

	/**
	 * Must be called by the owner when the list goes away; it removes the package observer and the
	 * handler from all three task observer lists.
	 */
	public void onDestroy(){
		AppManager.getInstance().removeInstalledPackageChangedObserver(onInstalledPackageChanged);
		DownloadServiceHelper.getInstance(getContext()).removeTaskStateChangedObserver(mHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskListSizeChangedObserver(mHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskProgressObserver(mHandler);
	}

	/**
	 * clickType is compared with the adapter's action constants; each branch reads either
	 * holder.appInfo or holder.taskInfo depending on the action.
	 */
	@Override
	public void onItemClick(final ViewDataHolder holder, int clickType) {
		CommonUtil.log("-------------------", "onItemClick: package:" + holder.appInfo.packageName
				+ " clickType :" + clickType);
		if (holder != null) {
			if (clickType == _ListAdapter.DOWNLOAD) {
				// When the app's minimum SDK is not supported, a confirmation dialog comes first
				// and the download runs only from its download button.
				if (!PackageHelper
						.isSdkVersionSupported(holder.appInfo.minSdkVersion)) {
					CommonUtil.showConfirmDialog(getContext(),
							new DialogClickCallback() {
								@Override
								public void onCancelClick() {
								}

								@Override
								public void onDownloadClick() {
									appDownloadWithAppInfo(holder.appInfo);
								}
							});
				} else {
					appDownloadWithAppInfo(holder.appInfo);
				}
			} else if (clickType == _ListAdapter.DETAIL) {
				appDetailWithAppInfo(holder.appInfo);
			} else if (clickType == _ListAdapter.DOWNLOADING) {
				appPauseTaskWithTaskInfo(holder.taskInfo);
			} else if (clickType == _ListAdapter.INSTALL) {
				appInstallWithAppInfo(holder.appInfo);
			} else if (clickType == _ListAdapter.PAUSED || clickType == _ListAdapter.UPDATE_PAUSED) {
				// Paused types 9 and 10 go to pauseNetworkWaitingTask. Other paused tasks resume,
				// and on a mobile network a dialog first shows the remaining size; for example, a
				// 50 MB file with 20 MB downloaded shows 30 MB. The last argument is true only for
				// UPDATE_PAUSED.
				if (holder.taskInfo.mPausedType == 10
						|| holder.taskInfo.mPausedType == 9) {
					appPauseWaittingNetworkTaskWithTaskInfo(holder.taskInfo);
				} else {
					if (holder.taskInfo != null
							&& NetworkUtil.getNetworkType(getContext()) == ConnectivityManager.TYPE_MOBILE) {
						CommonUtil.showDownloadDialog(getContext(),
								(holder.taskInfo.mFileSize - holder.taskInfo.mDownloadedSize),
								new DialogClickCallback() {
									@Override
									public void onCancelClick() {
									}

									@Override
									public void onDownloadClick() {
										appRestartTaskWithTaskInfo(holder.taskInfo);
									}
								}, (clickType == _ListAdapter.UPDATE_PAUSED ? true
										: false));

					} else {
						appRestartTaskWithTaskInfo(holder.taskInfo);
					}
				}
			} else if (clickType == _ListAdapter.VERIFY_FAILED || clickType == _ListAdapter.DOWNLOAD_FAILED) {
				// Both failure codes remove the task through appDeleteTaskWithTaskInfo.
				appDeleteTaskWithTaskInfo(holder.taskInfo);
			} else if (clickType == _ListAdapter.UPDATE) {
				// Updates add the signature check after the same SDK confirmation used for
				// downloads.
				if (!PackageHelper
						.isSdkVersionSupported(holder.appInfo.minSdkVersion)) {
					CommonUtil.showConfirmDialog(getContext(),
							new DialogClickCallback() {
								@Override
								public void onCancelClick() {
								}

								@Override
								public void onDownloadClick() {
									checkSignatureConflict(holder.appInfo);
								}
							});
				} else {
					checkSignatureConflict(holder.appInfo);
				}
			} else if (clickType == _ListAdapter.OPEN) {
				appOpenWithAppInfo(holder.appInfo);
			}
		}
	}

	/**
	 * Asks each registered row view to redraw from its holder's cache without a full rebind. This
	 * is cheaper than notifyDataSetChanged but cannot change which view class a row uses.
	 */
	public void updateItemView(){
		CommonUtil.log("-------------------", "updateItemView");
		if( !(dataCacheChangedListeners.size() > 0) )
			return;

		Iterator itr = dataCacheChangedListeners.iterator();
		while( itr.hasNext() ){
			OnListViewItemDataCacheChanged l =
				(OnListViewItemDataCacheChanged)itr.next();

			l.onDataCacheChanged();
		}
	}


	/////////////////////////////////////////////////////////////////////////
	public class _ListAdapter extends BaseAdapter{

		/**
		 * Values returned by getItemViewType; each must stay below getViewTypeCount, which returns
		 * ITEMTYPE_COUNT, and 0 is the footer type.
		 */
		public static final int ITEMTYPE_MORE = 0;
		public static final int ITEMTYPE_2LINES = 1;
		public static final int ITEMTYPE_3LINES_TEXT = 2;
		public static final int ITEMTYPE_3LINES_RATING = 3;
		public static final int ITEMTYPE_3LINES_DOWNLOAD = 4;
		public static final int ITEMTYPE_SEARCH_ERR = 5;
		public static final int ITEMTYPE_GPK = 6;
		public static final int ITEMTYPE_GPK_DESCRIPTION = 7;
		public static final int ITEMTYPE_COUNT = 8;

		/**
		 * Action codes stored in holder.appOptType by replaceUICache and compared in onItemClick.
		 */
		public static final int DOWNLOAD = 0;
		public static final int DOWNLOADING = 1;
		public static final int DOWNLOAD_FAILED = 2;
		public static final int PAUSED = 3;
		public static final int INSTALL = 4;
		public static final int UPDATE = 5;
		public static final int UPDATING = 6;
		public static final int OPEN = 7;
		public static final int VERIFYING = 8;
		public static final int VERIFY_FAILED = 9;
		public static final int UPDATE_VERIFYING = 10;
		public static final int UPDATE_PAUSED = 11;
		public static final int UPDATE_VERIFY_FAILED = 12;
		public static final int DETAIL = 13;

		/**
		 * Guards against a second page request while one is in flight; moreStartRunning sets it
		 * and moreStopRunning clears it.
		 */
		public boolean isWebDataLoading = false;
		public boolean isDataEnd = false;
		/**
		 * The single footer view; it is created only when getMoreItemView gets no recycled view,
		 * and the show and hide helpers act on the latest one.
		 */
		private ListViewItemForMore listViewMoreItem = null;

		public _ListAdapter(){
			super();
		}

		private void addDataCacheChangedListeners(OnListViewItemDataCacheChanged l){
			// The contains check keeps one entry per view, even though getView runs again each
			// time a recycled view is rebound.
			if( !dataCacheChangedListeners.contains(l) )
				dataCacheChangedListeners.add(l);
		}

		@Override
		public int getCount() {
			int rtn = 0;
			if(footerDividersEnabled)
			{
				setFooterDividersEnabled(false);
				footerDividersEnabled = false;
			}
			// on view 510 an untitled first item means the list has no "more" footer item
			if (viewId == 510 && dataList != null && dataList.size() > 0) {
				if (((ViewDataHolder)dataList.get(0)).appInfo.title == null) {
					if (!footerDividersEnabled) {
						setFooterDividersEnabled(true);
						footerDividersEnabled  = true;
					}
					rtn = dataList.size();
				} else {
					rtn = dataList.size() + 1;
				}
			} else {
				rtn =  (dataList != null && dataList.size() > 0)
				? dataList.size() + 1 : 0;
			}

			return rtn;
		}

		@Override
		public ViewDataHolder getItem(int position) {
			// Positions at or past the data size, meaning the footer, return null.
			if(dataList.size() > position)
				return (ViewDataHolder)dataList.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			if(dataList.size() > position)
				return position;
			else
				return -1;
		}

		@Override
		public int getItemViewType(int position) {
			int rtn = ITEMTYPE_MORE;
			if( position == (getCount() - 1) ){
				if (viewId == 510) {
					if (getCount() <= dataList.size()) {
						ViewDataHolder tmp = getItem(position);
						if (tmp != null) {
							rtn = tmp.itemTypeId;
						}
					}
				}
			}else{
				ViewDataHolder tmp = getItem(position);
				if(tmp != null)
					rtn = tmp.itemTypeId;
			}

			return rtn;
		}
		
		public void getMoreData() {
			getDataInfo();
		}

		/** 返回加载更多的底部条目，并在需要时请求更多数据
		 */
		public View getMoreItemView(View convertView) {
			// The stored footer is returned even when a recycled view is passed in. Its state-2
			// callback starts a page request unless paging has ended or a request is already
			// running.
			if (convertView == null) {
				listViewMoreItem = new ListViewItemForMore(getContext());
				listViewMoreItem
						.setFlushStateChangeListener(new FlushDataView.FlushStateChangeListener() {

							@Override
							public void onFlushStateChange(int state) {
								if (state == 2) {
									if (isDataEnd)
										return;

									if (isWebDataLoading)
										return;

									moreStartRunning();

									getMoreData();
								}
							}
						});
			}

			// Every bind of the footer while more data may exist starts the next page request, so
			// scrolling the footer into view fetches the next page; the isWebDataLoading check
			// keeps repeated binds from sending duplicate requests.
			if (isDataEnd) {
				showNoMore();
			} else {
				if( !isWebDataLoading ){
					moreStartRunning();
					
					getMoreData();
				}
			}

			return listViewMoreItem;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rtn = null;
			int realPosition = position;

			// The last position is the footer in every view except 510, where an untitled first
			// item means the last position holds data; this matches the count chosen in getCount.
			if (position == getCount() - 1) {
				if (viewId != 510) {
					return getMoreItemView(convertView);
				}

				// an untitled first item means the last position holds data, not the footer
				final AppInfo lastApp = ((ViewDataHolder) dataList.get(0)).appInfo;
				if (lastApp == null || lastApp.title != null) {
					return getMoreItemView(convertView);
				}
			}

			// Past the footer check, the position is always inside the data list, so it indexes
			// the holder directly.
			final ViewDataHolder tmp = (ViewDataHolder) dataList
					.get(realPosition);
			// The holder records its own position for the row view and click handlers.
			tmp.position = realPosition;
			
			// Each row type reuses the recycled view only if it already has the matching class,
			// otherwise a new one is built. The view is registered for updateItemView and then
			// filled from the holder.
			if (tmp != null && tmp.itemTypeId == ITEMTYPE_2LINES) {
				if (convertView == null
						|| !(convertView instanceof ListViewItemFor2Lines)) {
					convertView = new ListViewItemFor2Lines(getContext(),
							ListViewEx.this);
				}
				addDataCacheChangedListeners((OnListViewItemDataCacheChanged) convertView);				
				((ListViewItemFor2Lines) convertView).updateUI(tmp);

				rtn = convertView;
			} else if (tmp != null && tmp.itemTypeId == ITEMTYPE_3LINES_TEXT) {
				if (convertView == null
						|| !(convertView instanceof ListViewItemForUpdate)) {
					convertView = new ListViewItemForUpdate(getContext(),
							ListViewEx.this);
				}
				addDataCacheChangedListeners((OnListViewItemDataCacheChanged) convertView);
				((ListViewItemForUpdate) convertView).updateUI(tmp);

				rtn = convertView;
			} else if (tmp != null
					&& tmp.itemTypeId == ITEMTYPE_3LINES_RATING) {
				if (convertView == null
						|| !(convertView instanceof ListViewItemForDescription)) {
					convertView = new ListViewItemForDescription(getContext(),
							ListViewEx.this);
				}
				addDataCacheChangedListeners((OnListViewItemDataCacheChanged) convertView);
				((ListViewItemForDescription) convertView).updateUI(tmp);

				rtn = convertView;
			} else if (tmp != null
					&& tmp.itemTypeId == ITEMTYPE_3LINES_DOWNLOAD) {
				if (convertView == null
						|| !(convertView instanceof ListViewItemForDownload)) {
					convertView = new ListViewItemForDownload(getContext(),
							ListViewEx.this);
				}
				addDataCacheChangedListeners((OnListViewItemDataCacheChanged) convertView);
				((ListViewItemForDownload) convertView).updateUI(tmp);

				rtn = convertView;
			} else if (tmp != null && tmp.itemTypeId == ITEMTYPE_SEARCH_ERR) {
				// Search-error rows are a plain centred TextView 64 dp tall showing
				// appDescription; they are not registered, so updateItemView never touches them.
				if (convertView == null
						|| !(convertView instanceof TextView)) {
					convertView = new TextView(getContext());
					((TextView)convertView).setTextColor(0xff777777);
					((TextView)convertView).setTextSize(14.0f);
					((TextView)convertView).setGravity(Gravity.CENTER);
					((TextView)convertView).setLayoutParams(
							new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
									CommonUtil.dipToPx(getContext(), 64.0f)));
				}
				((TextView)convertView).setText(tmp.appDescription);
				rtn = convertView;
			} else if (tmp != null
					&& tmp.itemTypeId == ITEMTYPE_GPK) {
				if (convertView == null
						|| !(convertView instanceof ListViewItemForGpk)) {
					convertView = new ListViewItemForGpk(getContext(),
							ListViewEx.this);
				}
				addDataCacheChangedListeners((OnListViewItemDataCacheChanged) convertView);
				((ListViewItemForGpk) convertView).updateUI(tmp);

				rtn = convertView;
			} else if (tmp != null
					&& tmp.itemTypeId == ITEMTYPE_GPK_DESCRIPTION) {
				if (convertView == null
						|| !(convertView instanceof ListViewItemForGpkWithDescription)) {
					convertView = new ListViewItemForGpkWithDescription(getContext(),
							ListViewEx.this);
				}
				addDataCacheChangedListeners((OnListViewItemDataCacheChanged) convertView);
				((ListViewItemForGpkWithDescription) convertView).updateUI(tmp);

				rtn = convertView;
			} else {
				// For any other type the recycled view is returned as it is.
				rtn = convertView;
			}
			return rtn;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every ITEMTYPE value because ListView sizes its recycling pools from it.
			return ITEMTYPE_COUNT;
		}


		/**
		 * 判断安装应用是否再当前listView显示的列表中，是则发送MSG_APPS_CHANGE消息
		 * @param packageName
		 */
		public void isRelationalApp(String packageName){
			// Only the first case-insensitive package match is used. Instead of refreshing
			// directly, it posts MSG_APPS_CHANGE, and the handler then runs replaceUICache and
			// redraws.
			int position = -1;
			if (dataList != null && dataList.size() > 0) {
				int count = dataList.size();
				for (int i = 0; i < count; i++) {
					if (packageName
							.equalsIgnoreCase(((ViewDataHolder) dataList.get(i)).appInfo.packageName)) {
						position = i;
						break;
					}
				}
			}
			
			CommonUtil.log("-------------------", "isRelationalApp: packageName:" + packageName
					+ " position:" + position);

			if (position != -1) {
				Message message = mHandler.obtainMessage(MSG_APPS_CHANGE,
						Integer.valueOf(position));
				mHandler.sendMessage(message);
			}
		}

		
		/**
		 * 判断下载任务是否在当前listViewItem中
		 * @param taskId
		 * @param url
		 * @return
		 */
		public int isRelationalTask(int taskId, String url) {
			// Rows are scanned in order, and each row is tested by task id, then fileUrl, then zip
			// URL, then patch URL; the first row matching any test wins. For example, if task 7
			// belongs to row 3 but row 1 lists the same URL, row 1 is returned because it is
			// scanned first.
			int position = -1;
			if (dataList != null && dataList.size() > 0) {
				int count = dataList.size();
				for (int i = 0; i < count; i++) {
					ViewDataHolder holder = (ViewDataHolder) dataList.get(i);
					if (holder != null && holder.taskInfo != null
							&& taskId == holder.taskInfo.mTaskId)
						{
						position = i;
						break;
						}
					AppInfo appInfo = ((ViewDataHolder) dataList.get(i)).appInfo;
					if (url.equalsIgnoreCase(appInfo.fileUrl)) {
						position = i;
						break;
					}
					
					if(appInfo.zipInfo != null )
					{
						if (url.equalsIgnoreCase(appInfo.zipInfo.url)) {
							position = i;
							break;
						}						
					}
					
					if(appInfo.patchInfo != null )
					{
						if (url.equalsIgnoreCase(appInfo.patchInfo.url)) {
							position = i;
							break;
						}						
					}

				}
			}

			// A match also refreshes that row's cache here, so callers receive a position whose
			// fields are already current.
			if (position != -1) {
				listAdapter.replaceUICache(position);
			}

			CommonUtil.log("-------------------", "isRelationalTask:  position:" + position);
			return position;
		}

		/** 判断位置是否在当前可见范围内
		 */
		public boolean isShowingPosition(int position) {
			boolean ret = false;
			// Both ends of the range are inclusive, taken from ListView's first and last visible
			// positions.
			if(position >= getFirstVisiblePosition() && position <= getLastVisiblePosition())
				ret = true;
			CommonUtil.log("-------------------", "isShowingPosition: position:" + position +"  ret:" + ret);
			return ret;
		}
		
		
		
		public void onItemClick(View view, int position) {
			// Opens the detail page for the tapped row when it carries app data.
			ViewDataHolder tmp = (ViewDataHolder) dataList.get(position);
			AppInfo appInfo = (AppInfo) tmp.appInfo;

			if (appInfo != null) {
				appDetailWithAppInfo(appInfo);
			}
		}

		private void showMoreLoading() {
			if (listViewMoreItem != null) {
				listViewMoreItem.showLoading();
			}
		}

		private void hiddenMoreLoading() {
			if (listViewMoreItem != null) {
				listViewMoreItem.hiddenLoading();
			}
		}

		public void showLoadFail() {
			if (listViewMoreItem != null)
				listViewMoreItem.showLoadFail();
		}

		public void showNoMore() {
			if (listViewMoreItem != null) {
				listViewMoreItem.showNoMore();
			}
		}

		/**
		 * Both toggles act only on a state change, so the spinner is shown or hidden once per
		 * request.
		 */
		public void moreStartRunning() {
			if (!isWebDataLoading) {
				isWebDataLoading = true;
				showMoreLoading();
			}
		}

		public void moreStopRunning() {
			if (isWebDataLoading) {
				isWebDataLoading = false;
				hiddenMoreLoading();
			}
		}

		/**
		 * Recomputes every display field of one holder in order: size saving, task-driven action
		 * and progress, version text, row type, and the size prefix. A row-type change is reported
		 * through needRefreshListView. Positions past the list are ignored.
		 */
		public void replaceUICache(int position){
			long start = System.currentTimeMillis();
			CommonUtil.log("-------------------", "replaceUICache: position:" + position);
			if(dataList != null && dataList.size() > position)
			{
				ViewDataHolder holder = (ViewDataHolder) dataList.get(position);
				CommonUtil.log("-------------------", "replaceUICache: dataHolder:" + holder);
				// Marks the holder so the row view can tell its cache was replaced.
				holder.isDataChanged = true;
				CommonUtil.log("-------------------", "replaceUICache: packagename:" + holder.appInfo.packageName);
				AppInfo appInfo = holder.appInfo;
				if(appInfo != null && holder != null){	
					
					/// app real save size
					if( appInfo.zipInfo != null
							&& appInfo.zipInfo.size > 0
							&& appInfo.zipInfo.size < appInfo.size ){
						holder.needDownloadSize = CommonUtil.formatSize(appInfo.zipInfo.size);
						
						if(appInfo.zipInfo.size < appInfo.size){
							long savedSize = appInfo.size - appInfo.zipInfo.size;
							holder.saveSize =  "省" + CommonUtil.formatSize(savedSize);
						}
					}else {
						holder.needDownloadSize = null;
					}

					/// check task state
					TaskInfo info = DownloadServiceHelper.getInstance(getContext())
							.queryTaskState(appInfo.fileUrl);
					MyInstalledAppInfo myinfo = null;
					// These defaults give the DOWNLOAD action; the task-state and version branches
					// below overwrite them where they apply.
					holder.appOptDrawableId = 2130837618;
					holder.appOptText = getResources().getString(2131165227);
					holder.appOptType = DOWNLOAD;
					if (info != null) {
						holder.taskInfo = info;
						String speed = "";
						speed = CommonUtil.formatSpeed(info.mDownloadSpeed, 0);
						holder.downloadSpeed = speed+"/s";

						// Progress is normally computed from file size and downloaded size. For
						// download records of type 1, 2 or 3 the service's own getTaskProgress
						// value is used instead, and isDownloadTypeSave is set, which later adds
						// the size prefix.
						holder.downloadProgress = (int)CommonUtil.getProgressPercent(
								info.mFileSize, info.mDownloadedSize);
						
						AppDownloadRecord appRecord = AppDownloadManager.getInstance().getAppRecord(info.mTaskId);
						if(appRecord!= null && 
								(appRecord.downloadType == 1
								|| appRecord.downloadType == 2
								|| appRecord.downloadType == 3
								))
						{
							holder.isDownloadTypeSave = true;
							holder.downloadProgress = DownloadServiceHelper.getInstance(getContext()).getTaskProgress(info);
						}
						
						// A known task starts as DOWNLOADING; the states below override that.
						holder.appOptDrawableId = 2130837526;
						holder.appOptText = getResources().getString(2131165286);
						holder.appOptType = DOWNLOADING;

						// State 6 gives INSTALL. The installed-version comparison then switches to
						// other resources when it returns 3, or to OPEN when it returns 4 or 5,
						// and those two cases also load the installed app info for the version
						// text.
						if (info.mTaskState == 6) {
							holder.appOptDrawableId = 2130837618;
							holder.appOptText = getResources().getString(2131165227);
							holder.appOptType = INSTALL;

							int compareType = PackageHelper.compareInstalledVersion(getContext(),
									appInfo);
							if (compareType == 3) {
								holder.appOptDrawableId = 2130837778;
								holder.appOptText = getResources()
										.getString(2131165230);
								holder.appOptType = INSTALL;

								myinfo = PackageHelper.getInstalledAppInfoByPackage(appInfo.packageName);
							} else if (compareType == 5 
									|| compareType == 4) {
								holder.appOptDrawableId = 2130837685;
								holder.appOptText = getResources()
										.getString(2131165228);
								holder.appOptType = OPEN;

								myinfo = PackageHelper.getInstalledAppInfoByPackage(appInfo.packageName);
							}

						} else if (info.mTaskState == 2) {
							// State 2 gives PAUSED, or UPDATE_PAUSED when the comparison returns
							// 3. Paused types 9 and 10 keep that action code but show the
							// downloading drawable and text, with a status string in the speed
							// line.
							holder.appOptDrawableId = 2130837618;
							holder.appOptText = getResources().getString(2131165227);
							holder.appOptType = PAUSED;

							myinfo = PackageHelper.getInstalledAppInfoByPackage(appInfo.packageName);

							int compareType = PackageHelper.compareInstalledVersion(getContext(),
									appInfo);
							if (compareType == 3) {
								holder.appOptDrawableId = 2130837778;
								holder.appOptText = getResources()
										.getString(2131165230);
								holder.appOptType = UPDATE_PAUSED;
							}

							if (info.mPausedType == 9) {
								holder.downloadSpeed = getResources().getString(
										2131165223);
								holder.appOptDrawableId = 2130837526;
								holder.appOptText = getResources().getString(2131165286);
							} else if (info.mPausedType == 10) {
								holder.downloadSpeed = getResources().getString(
										2131165222);
								holder.appOptDrawableId = 2130837526;
								holder.appOptText = getResources().getString(2131165286);
							}

						} else if (info.mTaskState == 7) {
							// States 7 and 4 map to the two failure codes that onItemClick treats
							// as delete; appOptText keeps its default.
							holder.appOptDrawableId = 2130837527;
							holder.appOptType = VERIFY_FAILED;

							holder.downloadSpeed = getResources().getString(
									2131165285);
						} else if (info.mTaskState == 4) {
							holder.appOptDrawableId = 2130837527;
							holder.appOptType = DOWNLOAD_FAILED;
               				
							holder.downloadSpeed = getResources().getString(
									2131165282);
						} else if (info.mTaskState == 3) {
							// States 3 and 8 both show VERIFYING with progress forced to 100.
							holder.downloadProgress = 100;
							holder.appOptType = VERIFYING;
							
							holder.downloadSpeed = getResources().getString(
									2131165284);
						} else if (info.mTaskState == 8) {
							holder.appOptType = VERIFYING;
							holder.downloadProgress = 100;
							
							holder.downloadSpeed = getResources().getString(
									2131165284);
						} else if (info.mTaskState == 0) {
							// State 0 shows DOWNLOADING with a status string as the speed line;
							// state 1 keeps the formatted speed unless the speed is 0.
							holder.appOptType = DOWNLOADING;
							
							holder.downloadSpeed = getResources().getString(
									2131165240);
						} else if (info.mTaskState == 1)
						{
							if (info.mDownloadSpeed == 0)
								holder.downloadSpeed = getResources().getString(
										2131165241);
						}
					} else {
						// With no task, taskInfo is cleared. The comparison picks OPEN for 4 or 5,
						// UPDATE with the installed info for 3, and otherwise leaves the DOWNLOAD
						// defaults.
						holder.taskInfo = null;
						int compareType = PackageHelper.compareInstalledVersion(getContext(),
								appInfo);
						if(compareType == 5 
								|| compareType == 4)
						{
							holder.appOptDrawableId = 2130837685;
							holder.appOptText = getResources().getString(2131165228);
							holder.appOptType = OPEN;
						}
						else if (3 == compareType) {
							holder.appOptType = UPDATE;
							holder.appOptDrawableId = 2130837778;
							holder.appOptText = getResources()
									.getString(2131165230);

							// 获取已安装应用的应用名称、版本等信息
							myinfo = PackageHelper.getInstalledAppInfo(appInfo);
						}
					}
					
					// When installed and new version names match ignoring case, both gain their
					// version code so they differ on screen. For example, installed 2.1 code 30
					// and new 2.1 code 31 give 2.1(30) and → 2.1(31). Without installed info only
					// appNewVersion is set, and appVersion keeps its earlier value.
					if( myinfo != null){
						if(myinfo.clientAppInfo.versionName.equalsIgnoreCase(appInfo.version)){
							holder.appVersion =myinfo.clientAppInfo.versionName +"(" + Integer.toString(myinfo.clientAppInfo.versionCode) + ")";
							holder.appNewVersion = "→  " + appInfo.version +"(" + Integer.toString(appInfo.versionCode) + ")";
						}else{
						holder.appVersion = myinfo.clientAppInfo.versionName;
						holder.appNewVersion = "→  " + appInfo.version;
						}
					}else{
						holder.appNewVersion = "→  " + appInfo.version;
					}
					
					// A null, empty or "0" installed version is replaced by the fixed label.
					if(holder.appVersion != null && holder.appVersion.length() != 0){
						if("0".equalsIgnoreCase(holder.appVersion)){
							holder.appVersion = "升级到";
						}
					}
					else{
						holder.appVersion = "升级到";
					}
					

					/// choose the item type to show
					int newItemTypeId;
					
					// Any task not in state 6 and not plainly paused gets the download row, and
					// paused types 9 and 10 count as active. For example, state 2 with paused type
					// 9 gives the download row, while state 2 with another paused type falls
					// through to the view-specific rules.
					if( info != null && info.mTaskState != 6
							&& (info.mTaskState != 2
							|| (info.mTaskState == 2
							&& (info.mPausedType == 9
							|| info.mPausedType == 10)))){
						newItemTypeId = ITEMTYPE_3LINES_DOWNLOAD;
					}
					else if( (viewId == 110) || ( viewId == 120) || 
							( viewId == 140)){
						// Views 110, 120 and 140 use the text row for update actions and the
						// rating row otherwise.
						if (holder.appOptType==UPDATE||holder.appOptType==UPDATING
								|| (holder.appOptType==UPDATE_PAUSED&&info!=null&&info.mPausedType == 11))
							newItemTypeId = ITEMTYPE_3LINES_TEXT;
						else
							newItemTypeId = ITEMTYPE_3LINES_RATING;
					}
					else if (700 == viewId || 710 == viewId) {
						// Views 700 and 710 use the GPK row, with the description variant when
						// feature text is present.
						if(appInfo.feature != null && appInfo.feature.length() > 0) {
					    	newItemTypeId = ITEMTYPE_GPK_DESCRIPTION;
					    }else {
					    	newItemTypeId = ITEMTYPE_GPK;
					    }
					}
					else{
						// All other views use the text row for update-related actions and the
						// two-line row otherwise.
						if (holder.appOptType==UPDATE||holder.appOptType==UPDATING
								|| holder.appOptType==UPDATE_VERIFY_FAILED
								|| holder.appOptType==UPDATE_VERIFYING
								|| (holder.appOptType==UPDATE_PAUSED&&info!=null&&info.mPausedType == 11))
							newItemTypeId = ITEMTYPE_3LINES_TEXT;
						else
							newItemTypeId = ITEMTYPE_2LINES;
					}
					
					// A changed type sets needRefreshListView so the next handler message does a
					// full rebind rather than redrawing the old view class.
					if (holder.itemTypeId != newItemTypeId) {
						CommonUtil.log("-------------------", "replaceUICache: needRefreshListView:" + needRefreshListView);
						needRefreshListView = true;
					}
					holder.itemTypeId = newItemTypeId;
					
					if(holder.itemTypeId == ITEMTYPE_3LINES_DOWNLOAD)//现在的下载量、文件大小
					{
						// Download rows with isDownloadTypeSave get a leading slash on appSize,
						// and every other row strips one; the startsWith checks keep this
						// repeatable, so 12MB becomes /12MB and returns to 12MB.
						if(holder.isDownloadTypeSave)
						{
							if(!holder.appSize.startsWith("/"))
								holder.appSize = "/" + holder.appSize;
						}
					}
					else
					{
						if(holder.appSize.startsWith("/"))
							holder.appSize = holder.appSize.substring(1);
					}
				}
			}

			// Logs the elapsed time of this refresh.
			long end = System.currentTimeMillis();
			String text = Integer.toString((int)(end - start));
			text+="ms";
			CommonUtil.log("ListView replaceUICache used time:", text);
		}

		/**
		 * Read by getMoreItemView to choose between the no-more state and a new page request.
		 */
		public void setDataEnd(boolean isEnd) {
			isDataEnd = isEnd;
		}
	}

}
