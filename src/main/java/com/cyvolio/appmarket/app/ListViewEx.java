/*
 * ListView subclass that owns the item list and adapter, loads pages through an
 * OnListViewRequestMoreData listener, and turns item button clicks into download-service actions.
 * init installs a fresh adapter and asks for the first page, and dataRespone stores or appends
 * each page. Install events and download-service notifications arrive through observers registered
 * in the constructors. They are routed to mHandler, whose messageListener finds the affected
 * holder through the adapter, refreshes it, and redraws only if that row is visible: with a full
 * adapter refresh when its row type changed, otherwise by telling bound row views to reread their
 * holders. onDestroy removes the observers.
 */
package com.cyvolio.appmarket.app;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.MuzhiwanHelper;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.tab.manager.AppManager$OnInstalledPackageChanged;
import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.c.a.a_2;
import com.cyvolio.appmarket.downloadengine.DownloadEngine$AddDeleteRecord;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.service.DownloadServiceHelper$OnServicePreparedListener;
import com.cyvolio.appmarket.util.ad;
import com.cyvolio.appmarket.util.am;
import com.cyvolio.appmarket.util.an;
import com.cyvolio.appmarket.util.ao;
import com.cyvolio.appmarket.util.helper.h;
import com.cyvolio.appmarket.util.helper.o;

import java.util.ArrayList;
import java.util.List;

public class ListViewEx extends ListView implements ListViewExItemListener
{
	private OnListViewRequestMoreData onRequestMoreDataListener = null;

	/**
	 * Row views registered by the adapter's getView. They are cleared on every full refresh, so
	 * this holds only views bound since the last notifyDataSetChanged.
	 */
	List dataCacheChangedListeners = new ArrayList();

	/**
	 * Mirrors the last value passed to setFooterDividersEnabled, so the adapter's getCount can
	 * skip redundant calls.
	 */
	boolean footerDividersEnabled = false;

	/**
	 * Set by the adapter's replaceUICache when a holder's row type changes. Each handler case that
	 * redraws resets it and does a full refresh instead of updateItemView.
	 */
	boolean needRefreshListView = false;

	/**
	 * Null until the first successful dataRespone; that first list is kept by reference, and later
	 * pages are appended to it.
	 */
	public List dataList = null;

	public ListViewEx$_ListAdapter listAdapter = null;

	public int viewTypeId = -1;

	public String viewTitle = null;

	public String queryUrl = null;

	private boolean isDataEnd = false;

	/**
	 * What-code posted by the adapter's isRelationalApp, carrying the row position as an Integer
	 * in obj.
	 */
	public final static int MSG_APPS_CHANGE = 2024;

	private AppManager$OnInstalledPackageChanged onInstalledPackageChanged = new AppManager$OnInstalledPackageChanged() {
		@Override
		public void onInstalledPackageChanged(Intent intent)
		{
			// Only the install and uninstall actions lead to a row lookup by package name; other
			// actions are ignored.
			String action = intent.getAction();
			String packageName = intent.getStringExtra("package");
			if (action.equals("COM_XUNLEI_ACTION_INSTALL")
					|| action.equals("COM_XUNLEI_ACTION_UNINSTALL"))
			{

				listAdapter.isRelationalApp(packageName);
			}
		}

	};

	/**
	 * Every constructor registers observers through initListener; onDestroy removes them.
	 */
	public ListViewEx(Context context)
	{
		super(context);
		initListener();
	}

	public ListViewEx(Context context, AttributeSet attrs)
	{

		super(context, attrs);
		initListener();
	}

	public ListViewEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initListener();
	}

	/**
	 * Every case follows the same pattern. First it finds the position: isRelationalTask already
	 * calls replaceUICache, and MSG_APPS_CHANGE calls it directly. Then, only if the row is
	 * visible, it does a full refresh when the row type changed, or updateItemView otherwise.
	 */
	public an messageListener = new an() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_APPS_CHANGE:
					ad.a("-------------------", "handleMessage:MSG_APPS_CHANGE");
					int position = -1;
					// Unboxes the Integer position posted by isRelationalApp.
					position = (Integer) msg.obj;
					if (position >= 0)
					{
						listAdapter.replaceUICache(position);
						boolean needUpdatePosition = listAdapter.isShowingPosition(position);
						if (needUpdatePosition)
						{
							if (needRefreshListView)
							{
								needRefreshListView = false;
								ad.a("-------------------", "handleMessage:MSG_APPS_CHANGE notifyDataSetChanged");
								notifyDataSetChanged();
							}
							else
							{
								ad.a("-------------------", "handleMessage:MSG_APPS_CHANGE updateItemView");
								updateItemView();
							}
						}
					}
					break;
				// UPDATE_ALL_RUNNING_TASK
				case 10001:
					ad.a("-------------------", "handleMessage:UPDATE_ALL_RUNNING_TASK");
					// obj is a list of TaskInfo. Only tasks in state 1 are looked up, and at most
					// one redraw runs after the loop, however many visible rows changed.
					List<Object> taskInfos = (List<Object>) msg.obj;
					boolean needUpdate = false;
					for (final Object info : taskInfos)
					{
						TaskInfo taskInfo = (TaskInfo) info;
						if (taskInfo.mTaskState == 1)
						{
							int position1 = listAdapter
									.isRelationalTask(taskInfo.mTaskId, taskInfo.mUrl);
							boolean needUpdatePosition = false;
							if (position1 != -1)
							{
								needUpdatePosition = listAdapter.isShowingPosition(position1);
								if (needUpdatePosition)
								{
									needUpdate = true;
									ad
											.a(
													"-------------------",
													"handleMessage:UPDATE_ALL_RUNNING_TASK  needUpdatePosition position = "
															+ position1);
								}
							}
						}
					}
					if (needUpdate)
					{
						if (needRefreshListView)
						{
							needRefreshListView = false;
							notifyDataSetChanged();
							ad.a("-------------------", "handleMessage:UPDATE_ALL_RUNNING_TASK notifyDataSetChanged");
						}
						else
						{
							updateItemView();
							ad.a("-------------------", "handleMessage:UPDATE_ALL_RUNNING_TASK updateItemView");
						}
					}
					break;
				// ADD_TASK_SUCCESS
				case 100:
					// A null task is skipped; otherwise the row lookup and redraw follow the
					// shared pattern.
					TaskInfo infoAddSuccess = (TaskInfo) msg.obj;
					if (infoAddSuccess != null)
					{
						ad.a("-------------------",
								"handleMessage:ADD_TASK_SUCCESS info.mTaskState = " + infoAddSuccess.mTaskState);
						int position2 = listAdapter.isRelationalTask(infoAddSuccess.mTaskId,
								infoAddSuccess.mUrl);
						if (position2 != -1)
						{
							boolean needUpdatePosition2 = listAdapter.isShowingPosition(position2);
							if (needUpdatePosition2)
							{
								if (needRefreshListView)
								{
									needRefreshListView = false;
									ad.a("-------------------",
											"handleMessage:ADD_TASK_SUCCESS notifyDataSetChanged");
									notifyDataSetChanged();
								}
								else
								{
									ad.a("-------------------", "handleMessage:ADD_TASK_SUCCESS updateItemView");
									updateItemView();
								}
							}
						}
					}
					break;
				// TASK_STATE_CHANGE
				case 511:
					ad.a("-------------------", "handleMessage:TASK_STATE_CHANGE");
					TaskInfo statechangeInfo = (TaskInfo) msg.obj;
					if (statechangeInfo != null)
					{
						ad.a("-------------------", "info.mDownloadedSize = " + statechangeInfo.mDownloadedSize
								+ "info.mFileSize = " + statechangeInfo.mFileSize);
						int position3 = listAdapter.isRelationalTask(statechangeInfo.mTaskId,
								statechangeInfo.mUrl);
						if (position3 != -1)
						{
							boolean needUpdatePosition3 = listAdapter.isShowingPosition(position3);
							if (needUpdatePosition3)
							{
								if (needRefreshListView)
								{
									needRefreshListView = false;
									notifyDataSetChanged();
									ad.a("-------------------",
											"handleMessage:TASK_STATE_CHANGE notifyDataSetChanged");
								}
								else
								{
									ad.a("-------------------", "handleMessage:TASK_STATE_CHANGE updateItemView");
									updateItemView();
								}
							}
						}
					}
					break;
				// TASK_LIST_SIZE_CHANGE
				case 510:
					ad.a("-------------------", "handleMessage:TASK_LIST_SIZE_CHANGE");
					// obj is an AddDeleteRecord; its taskInfo is used for the lookup.
					DownloadEngine$AddDeleteRecord addrecord = (DownloadEngine$AddDeleteRecord) msg.obj;
					if (addrecord != null && addrecord.taskInfo != null)
					{
						int position4 = listAdapter.isRelationalTask(addrecord.taskInfo.mTaskId,
								addrecord.taskInfo.mUrl);
						if (position4 != -1)
						{
							boolean needUpdatePosition4 = listAdapter.isShowingPosition(position4);
							if (needUpdatePosition4)
							{
								if (needRefreshListView)
								{
									needRefreshListView = false;
									notifyDataSetChanged();
									ad.a("-------------------",
											"handleMessage:TASK_LIST_SIZE_CHANGE notifyDataSetChanged");
								}
								else
								{
									ad.a("-------------------", "handleMessage:TASK_LIST_SIZE_CHANGE updateItemView");
									updateItemView();
								}
							}
						}
					}
					break;
			}
		}
	};
	ao mHandler = new ao(messageListener);

	/**
	 * With a signature hash present and h.a().a returning true, the update goes through ad.a with
	 * a callback: onDownloadClick continues the update and onCancelClick does nothing. Otherwise
	 * it updates directly.
	 */
	final void checkSignatureConflict(final a_2 appInfo)
	{
		if (appInfo.signatureMD5 != null
				&& h.a().a(appInfo.packageName, appInfo.signatureMD5))
		{
			ad.a(getContext(), appInfo.title, appInfo.packageName, new am() {
				@Override
				public void onDownloadClick()
				{
					appUpdateWithAppInfo(appInfo);
				}

				@Override
				public void onCancelClick()
				{
				}
			});
		}
		else
		{
			appUpdateWithAppInfo(appInfo);
		}
	}

	/**
	 * The three download-service observers are added only once the service reports it is prepared,
	 * and all of them deliver to mHandler.
	 */
	private void initListener()
	{
		AppManager.getInstance().addInstalledPackageChangedObserver(onInstalledPackageChanged);
		DownloadServiceHelper.getInstance(getContext()).addServiceStartFinishObserver(
				new DownloadServiceHelper$OnServicePreparedListener() {
					@Override
					public void onServicePrepared(DownloadService service)
					{
						ad.a(ListViewEx.class.getSimpleName(), "onServicePrepared:" + viewTypeId);
						DownloadServiceHelper.getInstance(getContext()).addTaskStateChangedObserver(
								mHandler);
						DownloadServiceHelper.getInstance(getContext()).addTaskListSizeChangedObserver(
								mHandler);
						DownloadServiceHelper.getInstance(getContext()).addTaskProgressObserver(
								mHandler);
					}
				});
	}

	public void appDeleteTaskWithTaskInfo(TaskInfo info)
	{
		if (info != null)
		{
			final List<Integer> taskIds = new ArrayList<Integer>();
			taskIds.add(info.mTaskId);
			// Deletes the single task, passing true as deleteTasks' flag.
			DownloadServiceHelper.getInstance(getContext()).deleteTasks(taskIds, true,
					null);
		}
	}

	public void appDetailWithAppInfo(a_2 appInfo)
	{
		// For the isGpk case the detail URL is first passed through
		// MuzhiwanHelper.formatDetailUrl.
		if (appInfo.isGpk)
		{
			ad.a("Muzhiwan", "detailUrl:" + appInfo.detailUrl);
			String detailUrl = MuzhiwanHelper.formatDetailUrl(appInfo.detailUrl);
			AppDetailActivity.startActvity(getContext(), detailUrl);
		}
		else
		{
			AppDetailActivity.startActvity(getContext(), appInfo.detailUrl);
		}
		// Passes title, package, version, size, viewTypeId and viewTitle on for every detail
		// opened.
		com.cyvolio.appmarket.d.a_2.a().a(appInfo.title, appInfo.packageName,
				appInfo.version, appInfo.size, this.viewTypeId, this.viewTitle);
	}

	public void appDownloadWithAppInfo(final a_2 appInfo)
	{
		// The size shown before confirming is the full size when o.c returns 1, otherwise the zip
		// size if a zip URL exists. Example: size 20 MB and zip 8 MB with o.c not 1 pass 8 MB.
		long netSize = appInfo.size;
		if (o.c(getContext()) != 1)
		{
			if (appInfo.zipInfo != null && appInfo.zipInfo.b != null)
			{
				netSize = appInfo.zipInfo.a;
			}
		}
		ad.a(getContext(), netSize, new am() {
			@Override
			public void onDownloadClick()
			{
				// The URL is chosen by the same rule as the size above. statType is 0 for the full
				// file and 1 for the zip, and it is passed on with the chosen size.
				int statType = 1;
				long size = appInfo.size;
				if (o.c(getContext()) == 1)
				{
					DownloadServiceHelper.getInstance(getContext()).createAppDownloadTaskByUrl(
							appInfo.fileUrl, appInfo, mHandler);
					statType = 0;
				}
				else
				{
					if (appInfo.zipInfo != null && appInfo.zipInfo.b != null)
					{
						DownloadServiceHelper.getInstance(getContext()).createAppDownloadTaskByUrl(
								appInfo.zipInfo.b, appInfo, mHandler);
						size = appInfo.zipInfo.a;
					}
					else
					{
						DownloadServiceHelper.getInstance(getContext()).createAppDownloadTaskByUrl(
								appInfo.fileUrl, appInfo, mHandler);
						statType = 0;
					}
				}
				// 统计信息提交
				com.cyvolio.appmarket.d.a_2.a().a(appInfo.title, appInfo.packageName,
						appInfo.version, size, viewTypeId, viewTitle, statType);
				// 是否统计出现率信息提交
				if (((ViewDataHolder) dataList.get(0)).itemTypeId == 5)
				{
					// 统计某个应用的关键字点击量和下载量
					com.cyvolio.appmarket.util.a.a_2.c(
							BaseActivity.getTopActivity(), appInfo.packageName,
							appInfo.title);
				}
			}

			@Override
			public void onCancelClick()
			{

			}

		});
	}

	public void appInstallWithAppInfo(a_2 appInfo)
	{
		TaskInfo taskInfo = DownloadServiceHelper.getInstance(getContext())
				.queryTaskState(appInfo.fileUrl);
		if (taskInfo != null)
		{
			com.cyvolio.appmarket.util.helper.a_2.a(getContext(), taskInfo.getFilePath(), appInfo);
		}

	}

	public void appOpenWithAppInfo(a_2 appInfo)
	{

		com.cyvolio.appmarket.util.helper.a_2.i(getContext(), appInfo.packageName);

	}

	public void appPauseTaskWithTaskInfo(TaskInfo info)
	{
		if (info != null)
		{
			final List<Integer> taskIds = new ArrayList<Integer>();
			taskIds.add(info.mTaskId);
			DownloadServiceHelper.getInstance(getContext()).pauseTasks(taskIds, null);
		}
	}

	public void appPauseWaittingNetworkTaskWithTaskInfo(TaskInfo info)
	{
		if (info != null)
		{
			DownloadServiceHelper.getInstance(getContext()).pauseNetworkWaitingTask(
					info.mTaskId, null);
		}
	}

	public void appRestartTaskWithTaskInfo(TaskInfo info)
	{
		if (info != null)
		{
			final List<Integer> taskIds = new ArrayList<Integer>();
			taskIds.add(info.mTaskId);
			DownloadServiceHelper.getInstance(getContext()).resumeTasks(taskIds, null);
		}
	}

	public void appUpdateWithAppInfo(final a_2 appInfo)
	{
		// Unlike appDownloadWithAppInfo, this ignores o.c and always prefers the zip when its URL
		// exists.
		long size = appInfo.size;
		if (appInfo.zipInfo != null && appInfo.zipInfo.b != null)
		{
			size = appInfo.zipInfo.a;
		}
		ad
				.a(getContext(), size, new am() {
					@Override
					public void onDownloadClick()
					{
						int statType;
						long size;
						if (appInfo.zipInfo != null && appInfo.zipInfo.b != null)
						{
							DownloadServiceHelper.getInstance(getContext())
									.createAppDownloadTaskByUrl(appInfo.zipInfo.b, appInfo,
											mHandler);
							statType = 1;
							size = appInfo.zipInfo.a;
						}
						else
						{
							DownloadServiceHelper.getInstance(getContext())
									.createAppDownloadTaskByUrl(appInfo.fileUrl, appInfo,
											mHandler);
							statType = 0;
							size = appInfo.size;
						}
						// 提交下载
						com.cyvolio.appmarket.d.a_2.a().a(appInfo.title,
								appInfo.packageName, appInfo.version, size, viewTypeId,
								viewTitle, statType);
						// 是否统计出现率信息提交
						if (((ViewDataHolder) dataList.get(0)).itemTypeId == 5)
						{
							// 统计某个应用的关键字点击量和下载量
							com.cyvolio.appmarket.util.a.a_2.c(
									BaseActivity.getTopActivity(), appInfo.packageName,
									appInfo.title);
						}
					}

					@Override
					public void onCancelClick()
					{
					}
				}, true);
	}

	public void dataRespone(final int error, final boolean moreEnd, final List dataList)
	{
		// An error, a null list or an empty page ends paging and shows the no-more state. A first
		// page replaces the list; later pages are appended and clear the loading flag set by the
		// more row. The first-page path skips moreStopRunning because init's request never sets
		// that flag.
		if (error == 0 && dataList != null && dataList.size() > 0)
		{
			if (this.dataList != null && this.dataList.size() != 0)
			{
				this.dataList.addAll(dataList);
				listAdapter.moreStopRunning();
			}
			else
			{
				this.dataList = dataList;
			}
			listAdapter.setDataEnd(moreEnd);
			notifyDataSetChanged();
		}
		else
		{
			listAdapter.setDataEnd(true);
			this.listAdapter.moreStopRunning();
			this.listAdapter.showNoMore();
		}
	}

	public void getDataInfo()
	{
		// Does nothing without a listener. The one-argument init sets none, so it never loads data
		// itself.
		if (!isDataEnd && onRequestMoreDataListener != null)
		{
			onRequestMoreDataListener.onGetMoreData();
		}
	}

	public void init(final int viewTypeId)
	{
		this.viewTypeId = viewTypeId;
		// A new adapter each time, so calling init again resets the loading and data-end flags.
		listAdapter = new ListViewEx$_ListAdapter(this);
		setAdapter(listAdapter);
		getDataInfo();
	}

	public void init(final int viewTypeId, final String title, final String queryUrl,
			final OnListViewRequestMoreData onRequestMoreDataListener)
	{
		this.viewTitle = title;
		this.viewTypeId = viewTypeId;
		this.queryUrl = queryUrl;
		this.onRequestMoreDataListener = onRequestMoreDataListener;
		listAdapter = new ListViewEx$_ListAdapter(this);
		setAdapter(listAdapter);
		getDataInfo();
	}

	public void notifyDataSetChanged()
	{
		// Skipped when there is no data. Clearing the listener list matches getView adding rows
		// back as they are rebound after the refresh.
		if (this.dataList != null && this.dataList.size() > 0)
		{
			listAdapter.notifyDataSetChanged();
			dataCacheChangedListeners.clear();
		}
	}

	public void onDestroy()
	{
		// Removes the install observer and the three task observers. The service-prepared observer
		// added in initListener is not removed here.
		AppManager.getInstance().removeInstalledPackageChangedObserver(onInstalledPackageChanged);
		DownloadServiceHelper.getInstance(getContext()).removeTaskStateChangedObserver(
				mHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskListSizeChangedObserver(
				mHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskProgressObserver(
				mHandler);
	}

	/**
	 * clickView is the button state from the holder's appOptType. Download and update first pass
	 * the minSdkVersion check in helper a_2.a; when it returns false, they continue only through
	 * ad.a's onDownloadClick.
	 */
	@Override
	public void onItemClick(final ViewDataHolder holder, final int clickView)
	{
		ad.a("-------------------", "onItemClick: package:" + holder.appInfo.packageName
				+ " clickType :" + clickView);
		if (holder != null)
		{
			if (clickView == ListViewEx$_ListAdapter.DOWNLOAD)
			{

				if (!com.cyvolio.appmarket.util.helper.a_2.a(holder.appInfo.minSdkVersion))
				{
					ad.a(getContext(), new am() {
						@Override
						public void onDownloadClick()
						{
							appDownloadWithAppInfo(holder.appInfo);
						}

						@Override
						public void onCancelClick()
						{

						}
					});
				}
				else
				{
					appDownloadWithAppInfo(holder.appInfo);
				}

			}
			else if (clickView == ListViewEx$_ListAdapter.DETAIL)
			{
				appDetailWithAppInfo(holder.appInfo);
			}
			else if (clickView == ListViewEx$_ListAdapter.DOWNLOADING)
			{
				appPauseTaskWithTaskInfo(holder.taskInfo);
			}
			else if (clickView == ListViewEx$_ListAdapter.VERIFY_FAILED
					|| clickView == ListViewEx$_ListAdapter.DOWNLOAD_FAILED)
			{
				appDeleteTaskWithTaskInfo(holder.taskInfo);
			}
			else if (clickView == ListViewEx$_ListAdapter.PAUSED
					|| clickView == ListViewEx$_ListAdapter.UPDATE_PAUSED)
			{

				// paused while waiting for a network
				if (holder.taskInfo.mPausedType == 10
						|| holder.taskInfo.mPausedType == 9)
				{
					appPauseWaittingNetworkTaskWithTaskInfo(holder.taskInfo);
				}
				else
				{
					if (holder.taskInfo != null && o.c(getContext()) == 0)
					{
						boolean isUpdating = false;
						if (clickView == ListViewEx$_ListAdapter.UPDATE_PAUSED)
						{
							isUpdating = true;
						}
						ad.a(getContext(), holder.taskInfo.mFileSize
								- holder.taskInfo.mDownloadedSize, new am() {
							@Override
							public void onDownloadClick()
							{
								appRestartTaskWithTaskInfo(holder.taskInfo);
							}

							@Override
							public void onCancelClick()
							{

							}
						}, isUpdating);
					}
					else
					{
						appRestartTaskWithTaskInfo(holder.taskInfo);
					}
				}

			}
			else if (clickView == ListViewEx$_ListAdapter.INSTALL)
			{
				appInstallWithAppInfo(holder.appInfo);
			}
			else if (clickView == ListViewEx$_ListAdapter.OPEN)
			{
				appOpenWithAppInfo(holder.appInfo);
			}
			else if (clickView == ListViewEx$_ListAdapter.UPDATE)
			{
				if (!com.cyvolio.appmarket.util.helper.a_2.a(holder.appInfo.minSdkVersion))
				{
					ad.a(getContext(), new am() {
						@Override
						public void onDownloadClick()
						{
							checkSignatureConflict(holder.appInfo);
						}

						@Override
						public void onCancelClick()
						{

						}
					});
				}
				else
				{
					checkSignatureConflict(holder.appInfo);
				}

			}
		}
	}

	/**
	 * Tells each row view bound since the last full refresh to reread its holder. Holder fields
	 * were already updated by replaceUICache, so no adapter refresh is needed when the row types
	 * stay the same.
	 */
	public void updateItemView()
	{
		ad.a("-------------------", "updateItemView");
		if (dataCacheChangedListeners.size() > 0)
		{
			for (Object dataChangedObject : dataCacheChangedListeners)
			{
				OnListViewItemDataCacheChanged dataChanged = (OnListViewItemDataCacheChanged) dataChangedObject;
				dataChanged.onDataCacheChanged();
			}
		}
	}
}
