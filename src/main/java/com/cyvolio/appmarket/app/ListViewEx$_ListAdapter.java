/*
 * Adapter that turns ListViewEx's shared dataList of ViewDataHolder objects into list rows, adding
 * one trailing "more" row that requests the next page when it is bound. Each holder's itemTypeId
 * picks one of eight row layouts. replaceUICache rebuilds a holder's button, label, progress,
 * version text and row type from the download service's task state and the app's install status.
 * isRelationalApp and isRelationalTask find the holder behind an install or task event. The
 * adapter shares dataList, footerDividersEnabled, needRefreshListView and
 * dataCacheChangedListeners with the owning ListViewEx, and its moreStartRunning/moreStopRunning
 * calls must pair around each page request.
 */
package com.cyvolio.appmarket.app;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvolio.appmarket.a.b;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.ListViewItemForGpk;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.ListViewItemForGpkWithDescription;
import com.cyvolio.appmarket.app.tab.homepage.FlushDataView$FlushStateChangeListener;
import com.cyvolio.appmarket.app.tab.manager.MyInstalledAppInfo;
import com.cyvolio.appmarket.c.a.a_2;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.ad;

public class ListViewEx$_ListAdapter extends BaseAdapter
{
	/**
	 * Row type codes stored in ViewDataHolder.itemTypeId and returned by getItemViewType. ListView
	 * needs each returned value to lie in 0..getViewTypeCount()-1, so any new type must stay below
	 * ITEMTYPE_COUNT.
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
	 * Button states stored in ViewDataHolder.appOptType by replaceUICache; the same value comes
	 * back as clickView in ListViewEx.onItemClick, which picks the action from it.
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

	final ListViewEx listView;

	/**
	 * Set by moreStartRunning and cleared by moreStopRunning, so binding the more row again while
	 * a page is loading does not send a second request.
	 */
	public boolean isWebDataLoading = false;

	/**
	 * Updated through setDataEnd from ListViewEx.dataRespone; once true, binding the more row
	 * shows the no-more state instead of fetching.
	 */
	public boolean isDataEnd = false;

	/**
	 * Created only when getMoreItemView gets a null convertView; until then showLoadFail,
	 * showNoMore and the loading toggles do nothing.
	 */
	private ListViewItemForMore listViewMoreItem = null;

	public ListViewEx$_ListAdapter(ListViewEx listViewex)
	{
		super();
		listView = listViewex;
	}

	/**
	 * Registers a bound row view only once, even though the same view is rebound many times.
	 * ListViewEx.notifyDataSetChanged clears this list, and getView adds each row back as it is
	 * rebound.
	 */
	private void addDataCacheChangedListeners(
			final OnListViewItemDataCacheChanged dataListener)
	{
		if (!listView.dataCacheChangedListeners.contains(dataListener))
		{
			listView.dataCacheChangedListeners.add(dataListener);
		}
	}

	private void hiddenMoreLoading()
	{
		if (listViewMoreItem != null)
		{
			listViewMoreItem.hiddenLoading();
		}
	}

	private void showMoreLoading()
	{
		if (listViewMoreItem != null)
		{
			listViewMoreItem.showLoading();
		}
	}

	@Override
	public int getCount()
	{
		// Data rows plus one more row. A null or empty list gives 0, so no more row appears before
		// the first page arrives. For example, 5 holders normally give 6 rows. With viewTypeId 510
		// and a first holder whose appInfo has a null title, they give 5 rows and footer dividers
		// are switched on.
		int count = 0;
		// Dividers are switched off on every count and switched back on only in the no-more-row
		// case. The boolean mirror avoids calling setFooterDividersEnabled again when nothing
		// changed.
		if (listView.footerDividersEnabled)
		{
			listView.setFooterDividersEnabled(false);
			listView.footerDividersEnabled = false;
		}
		if (listView.viewTypeId == 510 && listView.dataList != null
				&& listView.dataList.size() > 0)
		{
			a_2 firstInfo = ((ViewDataHolder) listView.dataList.get(0)).appInfo;
			if (firstInfo != null && firstInfo.title == null)
			{
				if (!listView.footerDividersEnabled)
				{
					listView.setFooterDividersEnabled(true);
					listView.footerDividersEnabled = true;
				}
				count = listView.dataList.size();
			}
			else
			{
				count = listView.dataList.size() + 1;
			}
		}
		else
		{
			if (listView.dataList != null && listView.dataList.size() > 0)
			{
				count = listView.dataList.size() + 1;
			}
		}

		return count;
	}

	@Override
	public ViewDataHolder getItem(int position)
	{
		// The more row's position equals dataList.size(), so it gets null here.
		return listView.dataList.size() > position ? (ViewDataHolder) (listView.dataList
				.get(position)) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// The more row gets -1.
		return listView.dataList.size() > position ? position : -1;
	}

	@Override
	public int getItemViewType(int position)
	{

		// The last position is the more row, except when getCount added no extra row (the 510 case
		// above). Then it is a real holder and uses that holder's own type.
		if (position == getCount() - 1)
		{
			if (listView.viewTypeId == 510 && getCount() <= listView.dataList.size())
			{
				ViewDataHolder dataHolder = getItem(position);
				if (dataHolder != null)
				{
					return dataHolder.itemTypeId;
				}
			}
			else
			{
				return ITEMTYPE_MORE;
			}
		}
		else
		{
			ViewDataHolder dataHolder = getItem(position);
			if (dataHolder != null)
			{
				return dataHolder.itemTypeId;
			}
		}

		// Also reached for a null holder, so such a row is treated as a more row.
		return ITEMTYPE_MORE;
	}

	public void getMoreData()
	{
		listView.getDataInfo();
	}

	/**
	 * Each time the more row is bound, the next page is requested, unless the data has ended or a
	 * request is already running. This is how scrolling to the bottom loads more.
	 */
	public View getMoreItemView(View convertView)
	{
		if (convertView == null)
		{
			listViewMoreItem = new ListViewItemForMore(listView.getContext());
			listViewMoreItem
					.setFlushStateChangeListener(new FlushDataView$FlushStateChangeListener() {

						@Override
						public void onFlushStateChange(int state)
						{
							if (state == 2)
							{
								// 重试
								if (!isDataEnd && !isWebDataLoading)
								{
									moreStartRunning();
									getMoreData();
								}
							}
						}
					});
		}

		if (!isDataEnd)
		{
			if (!this.isWebDataLoading)
			{
				// The loading flag is set before the request goes out. A response that arrives at
				// once and calls moreStopRunning from dataRespone then clears it correctly.
				this.moreStartRunning();
				this.getMoreData();
			}
		}
		else
		{
			showNoMore();
		}
		return listViewMoreItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Uses the same last-position rule as getItemViewType. In the 510 no-more-row case it
		// falls through and binds the last holder as a normal row.
		if (position == getCount() - 1)
		{
			if (listView.viewTypeId == 510)
			{
				a_2 appInfo = ((ViewDataHolder) listView.dataList.get(0)).appInfo;
				if (appInfo == null || appInfo.title != null)
				{
					return getMoreItemView(convertView);
				}

			}
			else
			{
				return getMoreItemView(convertView);
			}

		}
		View child = convertView;
		ViewDataHolder dataHolder = (ViewDataHolder) listView.dataList.get(position);
		// Stores the holder's current row position on it, so the row view can report which item it
		// shows.
		dataHolder.position = position;

		if (dataHolder != null && dataHolder.itemTypeId == ITEMTYPE_2LINES)
		{
			// 2 lines item
			if (child == null)
			{
				child = new ListViewItemFor2Lines(listView.getContext(), listView);
			}

			addDataCacheChangedListeners((ListViewItemFor2Lines) child);

			((ListViewItemFor2Lines) child).updateUI(dataHolder);
		}
		else if (dataHolder != null && dataHolder.itemTypeId == ITEMTYPE_3LINES_TEXT)
		{
			// Updating, Upgradable, Update Failed item
			if (child == null)
			{
				child = new ListViewItemForUpdate(listView.getContext(), listView);
			}

			addDataCacheChangedListeners((ListViewItemForUpdate) child);

			((ListViewItemForUpdate) child).updateUI(dataHolder);
		}
		else if (dataHolder != null && dataHolder.itemTypeId == ITEMTYPE_3LINES_RATING)
		{
			// Rating, Download item
			if (child == null)
			{
				child = new ListViewItemForDescription(listView.getContext(), listView);
			}

			addDataCacheChangedListeners((ListViewItemForDescription) child);

			((ListViewItemForDescription) child).updateUI(dataHolder);
		}
		else if (dataHolder != null && dataHolder.itemTypeId == ITEMTYPE_3LINES_DOWNLOAD)
		{
			// Downloading, pause, Failed, Finished, Verifying, Verify Failed
			// item
			if (child == null)
			{
				child = new ListViewItemForDownload(listView.getContext(), listView);
			}

			addDataCacheChangedListeners((ListViewItemForDownload) child);

			((ListViewItemForDownload) child).updateUI(dataHolder);
		}
		else if (dataHolder != null && dataHolder.itemTypeId == ITEMTYPE_SEARCH_ERR)
		{
			// The text row is never registered as a data-cache listener, so updateItemView never
			// touches it. Its text changes only when getView binds it again.
			if (child == null)
			{
				TextView text = new TextView(listView.getContext());
				text.setTextColor(0xff777777);
				text.setTextSize(14);
				text.setGravity(Gravity.CENTER);

				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, ad.a(listView
								.getContext(), 64.0F));
				text.setLayoutParams(params);
				child = text;
			}

			((TextView) child).setText(dataHolder.appDescription);

		}
		else if (dataHolder != null && dataHolder.itemTypeId == ITEMTYPE_GPK)
		{
			if (child == null)
			{
				child = new ListViewItemForGpk(listView.getContext(), listView);
			}

			addDataCacheChangedListeners((ListViewItemForGpk) child);

			((ListViewItemForGpk) child).updateUI(dataHolder);
		}
		else if (dataHolder != null && dataHolder.itemTypeId == ITEMTYPE_GPK_DESCRIPTION)
		{
			if (child == null)
			{
				child = new ListViewItemForGpkWithDescription(listView.getContext(), listView);
			}

			addDataCacheChangedListeners((ListViewItemForGpkWithDescription) child);

			((ListViewItemForGpkWithDescription) child).updateUI(dataHolder);
		}
		// A holder whose itemTypeId matches none of the branches gets convertView back unchanged,
		// which may be null.
		return child;
	}

	@Override
	public int getViewTypeCount()
	{
		// Eight types, covering codes 0 to 7 above.
		return ITEMTYPE_COUNT;
	}

	/**
	 * 安装完应用后，如果应用在本页面，更新应用状态
	 */
	public void isRelationalApp(final String packageName)
	{
		// Scans linearly and compares package names case-insensitively; only the first match
		// counts. The refresh is not done here: MSG_APPS_CHANGE is posted with the position to the
		// handler built around ListViewEx.messageListener.
		int position = -1;
		if (listView.dataList != null && listView.dataList.size() > 0)
		{
			int len = listView.dataList.size();
			for (int i = 0; i < len; i++)
			{
				if (packageName
						.equalsIgnoreCase((((ViewDataHolder) listView.dataList
								.get(i)).appInfo).packageName))
				{
					position = i;
					break;
				}
			}

		}
		ad.a("-------------------", "isRelationalApp: packageName:"
				+ packageName + " position:" + position);
		if (position != -1)
		{
			Message message = listView.mHandler.obtainMessage(
					ListViewEx.MSG_APPS_CHANGE, position);
			listView.mHandler.sendMessage(message);
		}
	}

	public int isRelationalTask(final int taskId, final String url)
	{
		// Matches first by task id, then by the app's full file URL, zip URL and patch URL, all
		// case-insensitively; the first hit wins. On a hit it already calls replaceUICache, so
		// callers only decide how to redraw. It returns -1 when nothing matches.
		int position = -1;
		if (listView.dataList != null && listView.dataList.size() > 0)
		{
			int len = listView.dataList.size();
			for (int i = 0; i < len; i++)
			{
				ViewDataHolder holder = (ViewDataHolder) listView.dataList.get(i);
				if (holder != null && holder.taskInfo != null
						&& taskId == holder.taskInfo.mTaskId)
				{
					position = i;
					break;
				}
				// Holders without appInfo can match only by task id.
				if (holder == null || holder.appInfo == null)
				{
					continue;
				}
				a_2 appInfo = holder.appInfo;
				/**
				 * 通过 url 查找
				 */
				if (url.equalsIgnoreCase(appInfo.fileUrl))
				{
					position = i;
					break;
				}

				else if (appInfo.zipInfo != null
						&& url.equalsIgnoreCase(appInfo.zipInfo.b))
				{
					position = i;
					break;
				}
				else if (appInfo.patchInfo != null
						&& url.equalsIgnoreCase(appInfo.patchInfo.b))
				{
					position = i;
					break;
				}

			}

		}
		if (position != -1)
		{
			listView.listAdapter.replaceUICache(position);
		}

		ad.a("-------------------", "isRelationalTask:  position:" + position);
		return position;
	}

	public boolean isShowingPosition(int position)
	{
		boolean ret = false;

		// Both visible bounds count as shown. Rows outside them are not redrawn now; their holders
		// already carry the new values when getView binds them later.
		if (position < listView.getFirstVisiblePosition()
				|| position > listView.getLastVisiblePosition())
		{
			ret = false;
		}
		else
		{
			ret = true;
		}
		ad.a("-------------------", "isShowingPosition: position:" + position
				+ "  ret:" + ret);
		return ret;
	}

	/**
	 * Calling it again while loading changes nothing; the spinner is shown only on the
	 * false-to-true change.
	 */
	public void moreStartRunning()
	{
		if (!this.isWebDataLoading)
		{
			this.isWebDataLoading = true;
			this.showMoreLoading();
		}
	}

	public void moreStopRunning()
	{
		if (this.isWebDataLoading)
		{
			this.isWebDataLoading = false;
			this.hiddenMoreLoading();
		}
	}

	public void onItemClick(View v, final int position)
	{
		// Opens the detail page for the holder at this position; holders without appInfo are
		// ignored.
		a_2 appInfo = ((ViewDataHolder) listView.dataList.get(position)).appInfo;
		if (appInfo == null)
			return;
		listView.appDetailWithAppInfo(appInfo);
	}

	public void replaceUICache(final int index)
	{
		// Recomputes every display field of one holder from the live task state and the install
		// check, then sets the row type. needRefreshListView is set when the row type changes,
		// because a new type needs a full adapter refresh rather than an in-place update of bound
		// row views.
		long startUpdateCacheTimestamp = System.currentTimeMillis();

		ad.a("-------------------", "replaceUICache: position:" + index);
		if (listView.dataList != null && listView.dataList.size() > index)
		{
			// the dataHolder in dataList
			ViewDataHolder dataHolder = (ViewDataHolder) (listView.dataList.get(index));
			// 通知缓存某个数据已更新
			dataHolder.isDataChanged = true;

			ad.a("-------------------",
					"replaceUICache: dataHolder:" + dataHolder);
			ad.a("-------------------",
					"replaceUICache: packagename:"
							+ (dataHolder.appInfo != null ? dataHolder.appInfo.packageName : null));

			a_2 appInfo = dataHolder.appInfo;
			if (appInfo != null && dataHolder != null)
			{
				// The saving is shown only when the zip is smaller than the full size. Example:
				// size 10 MB and zip 4 MB give needDownloadSize from 4 MB and saveSize from the 6
				// MB difference.
				if (appInfo.zipInfo != null && appInfo.zipInfo.a > 0
						&& appInfo.zipInfo.a < appInfo.size)
				{
					dataHolder.needDownloadSize = ad.a(appInfo.zipInfo.a);
					if (appInfo.zipInfo.a < appInfo.size)
					{
						dataHolder.saveSize = "省"
								+ ad
										.a((appInfo.size - appInfo.zipInfo.a));
					}
				}
				else
				{
					dataHolder.needDownloadSize = null;
				}

				// Defaults give the DOWNLOAD state. They are kept when there is no task and the
				// install check returns none of 3, 4 or 5.
				int downloadButtonResId = 2130837581;
				int labelResId = 2131165221;
				int btnType = DOWNLOAD;
				MyInstalledAppInfo installInfo = null;
				// The task is looked up by the full file URL only, even though isRelationalTask
				// also matches zip and patch URLs.
				TaskInfo taskInfo = DownloadServiceHelper.getInstance(listView.getContext())
						.queryTaskState(appInfo.fileUrl);
				if (taskInfo != null)
				{
					dataHolder.taskInfo = taskInfo;

					dataHolder.downloadSpeed = ad
							.a(taskInfo.mDownloadSpeed, 0)
							+ "/s";
					dataHolder.downloadProgress = (int) ad.a(
									taskInfo.mFileSize, taskInfo.mDownloadedSize);

					// 后台存储模式的进度换算
					com.cyvolio.appmarket.a.a_2 td = b
							.a()
							.a(taskInfo.mTaskId);
					if (td != null
							&& (td.b == 1 || td.b == 2 || td.b == 3))
					{
						dataHolder.isDownloadTypeSave = true;
						dataHolder.downloadProgress = DownloadServiceHelper.getInstance(listView.getContext())
								.getTaskProgress(taskInfo);
					}

					// Any existing task starts as DOWNLOADING. The state checks below override
					// this, and state 1 with nonzero speed, or any unlisted state, keeps it.
					downloadButtonResId = 2130837519;
					labelResId = 2131165280;
					btnType = DOWNLOADING;

					// In state 6, an install check of 3 gives INSTALL with the update image and
					// label, 4 or 5 gives OPEN, and any other value leaves plain INSTALL. The
					// first two also load installInfo for the version text.
					if (taskInfo.mTaskState == 6)
					{
						downloadButtonResId = 2130837581;
						btnType = INSTALL;
						labelResId = 2131165221;
						int taskStat = com.cyvolio.appmarket.util.helper.a_2.a(listView.getContext(),
								appInfo);
						if (taskStat == 3)
						{
							downloadButtonResId = 2130837665;
							btnType = INSTALL;
							labelResId = 2131165224;
							installInfo = com.cyvolio.appmarket.util.helper.a_2
									.a(appInfo.packageName);
						}
						else if (taskStat == 5
								|| taskStat == 4)
						{

							downloadButtonResId = 2130837617;
							btnType = OPEN;
							labelResId = 2131165222;
							installInfo = com.cyvolio.appmarket.util.helper.a_2
									.a(appInfo.packageName);
						}
					}
					else if (taskInfo.mTaskState == 4)
					{
						downloadButtonResId = 2130837520;
						btnType = DOWNLOAD_FAILED;
						dataHolder.downloadSpeed = listView.getResources().getString(
								2131165276);

					}
					else if (taskInfo.mTaskState == 2)
					{
						downloadButtonResId = 2130837581;
						labelResId = 2131165221;
						btnType = PAUSED;
						installInfo = com.cyvolio.appmarket.util.helper.a_2
								.a(appInfo.packageName);
						int taskStat = com.cyvolio.appmarket.util.helper.a_2.a(listView.getContext(),
								appInfo);
						if (taskStat == 3)
						{
							btnType = UPDATE_PAUSED;
							downloadButtonResId = 2130837665;
							labelResId = 2131165224;
						}
						if (taskInfo.mPausedType == 9)

						{
							dataHolder.downloadSpeed = listView.getResources()
									.getString(2131165217);
							downloadButtonResId = 2130837519;
							labelResId = 2131165280;
						}
						else if (taskInfo.mPausedType == 10)
						{
							dataHolder.downloadSpeed = listView.getResources()
									.getString(2131165216);
							downloadButtonResId = 2130837519;
							labelResId = 2131165280;
						}

					}
					else if (taskInfo.mTaskState == 7)
					{
						downloadButtonResId = 2130837520;
						btnType = VERIFY_FAILED;
						dataHolder.downloadSpeed = listView.getResources().getString(
								2131165279);
					}
					else if (taskInfo.mTaskState == 3)
					{
						// States 3 and 8 both show VERIFYING with progress forced to 100, whatever
						// the byte counts say.
						dataHolder.downloadProgress = 100;
						btnType = VERIFYING;
						dataHolder.downloadSpeed = listView.getResources().getString(
								2131165278);
					}
					else if (taskInfo.mTaskState == 8)
					{
						btnType = VERIFYING;
						dataHolder.downloadProgress = 100;
						dataHolder.downloadSpeed = listView.getResources().getString(
								2131165278);
					}
					else if (taskInfo.mTaskState == 0)
					{
						btnType = DOWNLOADING;
						dataHolder.downloadSpeed = listView.getResources().getString(
								2131165234);
					}
					else if (taskInfo.mTaskState == 1
							&& taskInfo.mDownloadSpeed == 0)
					{
						dataHolder.downloadSpeed = listView.getResources().getString(
								2131165235);
					}
				}
				else
				{
					// Clearing taskInfo keeps a finished or deleted task from driving the row-type
					// rule below or the pause and delete clicks.
					dataHolder.taskInfo = null;
					int taskStat = com.cyvolio.appmarket.util.helper.a_2.a(listView.getContext(),
							appInfo);

					if (taskStat == 5
							|| taskStat == 4)
					{
						downloadButtonResId = 2130837617;
						btnType = OPEN;
						labelResId = 2131165222;
					}
					else if (3 == taskStat)
					{
						installInfo = com.cyvolio.appmarket.util.helper.a_2
								.a(appInfo);
						if (installInfo != null)
						{
							// 可更新版本
							btnType = UPDATE;
							downloadButtonResId = 2130837665;
							labelResId = 2131165224;
						}
						else
						{
							// 未安装的正常版本
							btnType = UPDATE;
							downloadButtonResId = 2130837665;
							labelResId = 2131165224;
						}
					}
				}
				dataHolder.appOptDrawableId = downloadButtonResId;
				dataHolder.appOptText = listView.getResources().getString(labelResId);
				dataHolder.appOptType = btnType;
				// When the installed and new version names are equal, both get their version codes
				// to tell them apart. For example, installed "1.2" code 12 and new "1.2" code 13
				// give "1.2(12)" and "→  1.2(13)".
				if (installInfo != null)
				{
					if (installInfo.clientAppInfo.b.equalsIgnoreCase(appInfo.version))
					{
						dataHolder.appVersion = installInfo.clientAppInfo.b
								+ "(" + Integer.toString(installInfo.clientAppInfo.c) + ")";
						dataHolder.appNewVersion = "→  " + appInfo.version
								+ "(" + Integer.toString(appInfo.versionCode) + ")";
					}
					else
					{
						dataHolder.appVersion = installInfo.clientAppInfo.b;
						dataHolder.appNewVersion = "→  " + appInfo.version;
					}
				}
				else
				{
					dataHolder.appNewVersion = "→  " + appInfo.version;
				}
				// A missing, empty or "0" installed version is replaced by a fixed label. When
				// installInfo is null, appVersion keeps whatever an earlier call left.
				if (dataHolder.appVersion == null
						|| dataHolder.appVersion.length() == 0 || dataHolder.appVersion
								.equalsIgnoreCase("0"))
				{
					dataHolder.appVersion = "升级到";

				}
				// 更新ItemTypeID

				final int scemeType = 110, searchType = 120;
				final int rankingType = 140;
				final int gpkMainType = 700;
				final int gpkDetailRelated = 710;

				// Row type rules in order: an active download row, then the viewTypeId-specific
				// layouts, then update rows, else two lines. Example: viewTypeId 120 with no task
				// and install check 3 gives UPDATE and so ITEMTYPE_3LINES_TEXT.
				int itemTypeId = ITEMTYPE_2LINES;

				// tasks paused while waiting for a network still show the download item
				if (taskInfo != null
						&& taskInfo.mTaskState != 6
						&& (taskInfo.mTaskState != 2
								|| taskInfo.mTaskState == 2
								&& (taskInfo.mPausedType == 9 || taskInfo.mPausedType == 10)))
				{
					itemTypeId = ITEMTYPE_3LINES_DOWNLOAD;
				}
				else if (scemeType == listView.viewTypeId
						|| searchType == listView.viewTypeId
						|| rankingType == listView.viewTypeId)
				{
					if (dataHolder.appOptType == UPDATE
							|| dataHolder.appOptType == UPDATING ||
							(dataHolder.appOptType == UPDATE_PAUSED && taskInfo != null
									&& taskInfo.mPausedType == 11))
					{
						// 3行同一ItemTypeId :UPDATE 更新 / UPDATING 更新中 / UPDATE_PAUSED 更新暂停 /
						// 都是 新版本 用的。
						itemTypeId = ITEMTYPE_3LINES_TEXT;

					}
					else
					{
						itemTypeId = ITEMTYPE_3LINES_RATING;

					}
				}
				else if (gpkMainType == listView.viewTypeId
						|| gpkDetailRelated == listView.viewTypeId)
				{
					if (appInfo.feature != null && appInfo.feature.length() > 0)
					{
						itemTypeId = ITEMTYPE_GPK_DESCRIPTION;
					}
					else
					{
						itemTypeId = ITEMTYPE_GPK;
					}
				}
				else if (dataHolder.appOptType == UPDATE
						|| dataHolder.appOptType == UPDATING
						|| dataHolder.appOptType == UPDATE_VERIFY_FAILED
						|| dataHolder.appOptType == UPDATE_VERIFYING
						|| (dataHolder.appOptType == UPDATE_PAUSED && taskInfo != null
								&& taskInfo.mPausedType == 11))
				{
					itemTypeId = ITEMTYPE_3LINES_TEXT;
				}

				// This is the only place needRefreshListView is set; the ListViewEx message
				// handler reads it and resets it.
				if (dataHolder.itemTypeId != itemTypeId)
				{
					ad.a("-------------------",
							"replaceUICache: needRefreshListView:"
									+ listView.needRefreshListView);
					listView.needRefreshListView = true;
				}
				dataHolder.itemTypeId = itemTypeId;
				// The "/" prefix is added only for save-type download rows and removed otherwise.
				// The startsWith checks keep repeated calls from stacking or over-stripping it.
				// appSize must be non-null here.
				if (dataHolder.itemTypeId == ITEMTYPE_3LINES_DOWNLOAD)
				{
					if (dataHolder.isDownloadTypeSave)
					{
						if (!dataHolder.appSize.startsWith("/"))
						{
							dataHolder.appSize = "/" + dataHolder.appSize;
						}
					}
				}
				else
				{
					if (dataHolder.appSize.startsWith("/"))
					{
						dataHolder.appSize = dataHolder.appSize.substring(1);
					}
				}

			}
		}

		// Elapsed milliseconds for the whole recomputation, including the null-list path.
		long endUpdateCacheTimestamp = System.currentTimeMillis();
		ad
				.a("ListView replaceUICache used time:",
						Integer.toString((int) (endUpdateCacheTimestamp - startUpdateCacheTimestamp))
								+ "ms");
	}

	public void setDataEnd(boolean isDataEnd)
	{
		// Called from ListViewEx.dataRespone after every page, successful or not.
		this.isDataEnd = isDataEnd;
	}

	public void showLoadFail()
	{
		// Does nothing until the more row has been created by getMoreItemView.
		if (listViewMoreItem != null)
		{
			listViewMoreItem.showLoadFail();
		}
	}

	public void showNoMore()
	{
		if (listViewMoreItem != null)
		{
			listViewMoreItem.showNoMore();
		}
	}
}
