/*
 * Shows the home page app list: a ListView with a header view, plus an inner adapter that requests
 * app listings from AppListQuery 20 at a time and ends with a footer loading row. OnResponse
 * stages accepted items in tmpDataList and tmpStateList, then posts a message to mHandler.
 * mListener handles that message, merges the staged lists into the adapter and calls updateUI,
 * which reopens the hasReceviceData gate so the next request can go out. Download task changes and
 * package broadcasts also pass through mHandler and refresh one row's InfoStateData. On first load
 * a cached page may be shown first, and the same offset is then fetched again to replace it.
 */
package com.cyvolio.appmarket.app.tab.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.tab.manager.AppManager.OnInstalledPackageChanged;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.app.ui.FlushDataView.FlushStateChangeListener;
import com.cyvolio.appmarket.app.ui.ScrollPageViewNew;
import com.cyvolio.appmarket.downloadengine.DownloadEngine;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.query.AppListListener;
import com.cyvolio.appmarket.query.AppListQuery;
import com.cyvolio.appmarket.query.AppListRequest;
import com.cyvolio.appmarket.query.AppListResult;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.service.DownloadServiceHelper.OnServicePreparedListener;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.OnThumbnailListener;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class HomePageListView extends ListView implements AbsListView.OnScrollListener,
		OnInstalledPackageChanged,FlushStateChangeListener {

	public static final String TAG = "HomePageListView";
	/**
	 * Static, so it is shared by every instance; it is set to true on the first
	 * MSG_FRESH_LIST_BY_DOWNLOAD and is not reset in this class.
	 */
	public static boolean canItemClick = false;

	/**
	 * Request gate: true means no query is outstanding. getHomeAppContent clears it and updateUI
	 * restores it.
	 */
	boolean hasReceviceData = true;
	
	public HomePageListAdapter mAdapter;
	
	private View headView;
	private ScrollPageViewNew mScrollPageView;
	private View dynamicView;

	private static final int MSG_FRESH_LIST_BY_BROADCAST	= 0xbf;
	private static final int MSG_FRESH_LIST_BY_DOWNLOAD		= 0xc0;
	private static final int MSG_FRESH_LIST_BY_TMP = 0xc1;
	private static final int MSG_GET_DATA					= 0xc2;
	private int lastItem;
	/**
	 * Static and shared across instances; onScrollStateChanged keeps it current.
	 */
	public static boolean isScrolling = false;
	
	ListViewObserver mObserver;

	/**
	 * Stays true until updateUI handles the first RECEIVERDATE or NOMOREDATE.
	 */
	boolean isFirstLoading = true;
	/**
	 * Volatile because the polling loop in OnResponse reads it and the service callback writes it.
	 */
	volatile boolean isDownloadingReady = false;
	volatile boolean cacheReady = false;
	/**
	 * True while a fresh fetch of a first page that was served from cache is pending; that result
	 * may replace the list.
	 */
	boolean isLoadingFirstPageData = false;
	/**
	 * True while the first page came through the cached loadAsync path. In that phase curIndex
	 * does not advance and duplicate package names are not recorded.
	 */
	boolean isFirstDataOutDate = false;

	/**
	 * Staging lists filled in OnResponse and drained by MSG_FRESH_LIST_BY_DOWNLOAD; entry i of
	 * tmpStateList belongs to entry i of tmpDataList.
	 */
	List tmpDataList = new ArrayList();
	List tmpStateList = new ArrayList();
	
	/**
	 * Package names already accepted, used to drop duplicates that arrive on later pages.
	 */
	HashSet mDataPackgeNameList = new HashSet();
	
	/**
	 * Row states keyed by title plus versionCode.
	 */
	StateCacheManager stateCacheManager = new StateCacheManager();;
	
	public HomePageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initUI builds the adapter, whose constructor sends the first request before the service
		// listener below is registered.
		initUI();
		
		// Observers are registered only after the download service is prepared; setting
		// isDownloadingReady also releases the wait loop in OnResponse.
		DownloadServiceHelper.getInstance(getContext()).addServiceStartFinishObserver(
				new OnServicePreparedListener() {
			public void onServicePrepared(DownloadService downloadService) {
				addObserver();
				isDownloadingReady = true;
			}
		});
	}

	/**
	 * Subscribes mHandler to task state and task list size changes, and subscribes this view to
	 * package installs; the matching removal is removeObserver.
	 */
	final void addObserver() {
		DownloadServiceHelper.getInstance(getContext()).addTaskStateChangedObserver(
				mHandler);
		DownloadServiceHelper.getInstance(getContext()).addTaskListSizeChangedObserver(
				mHandler);
		AppManager.getInstance().addInstalledPackageChangedObserver(
				this);
	}

	private void initUI() {
		// The header is added with addHeaderView, so the adapter's positions begin after it in the
		// ListView.
		headView = inflate(getContext(), 2130903089, null);
		mScrollPageView = (ScrollPageViewNew) headView
				.findViewById(R.id.main_home_head_scroll);
		dynamicView =  headView.findViewById(R.id.main_home_dynamic_view);
		
		// Returning true consumes every touch on the dynamic view, so touches do not fall through
		// to what lies beneath it.
		dynamicView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		
		addHeaderView(headView);
		mAdapter = new HomePageListAdapter();
		setAdapter(mAdapter);
		
		HomePageListView.this.setOnScrollListener(this);
		
	}

	private void removeObserver() {
		DownloadServiceHelper.getInstance(getContext()).removeTaskStateChangedObserver(
				mHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskListSizeChangedObserver(
				mHandler);
		AppManager.getInstance().removeInstalledPackageChangedObserver(
				this);
	}

	/**
	 * Finds the first row whose package name matches, ignoring case, and rebuilds its state in
	 * place with copy so the stored object keeps its identity. The row updates only if its index
	 * is inside mStateList. Among the first 20 rows, a state whose text equals the given string
	 * resource is also written to stateCacheManager.
	 */
	final void updateListState(String packageName) {
		AppInfo appInfo;
		int a = 0;
		for( Iterator it = mAdapter.mList.iterator();it.hasNext();a++ ){
			appInfo = (AppInfo) it.next();
			
			if( appInfo.packageName.equalsIgnoreCase(packageName) ){
				int count = mAdapter.mStateList.size();
				if( count > 0 && a < count ){
					InfoStateData infoStateData0 = (InfoStateData) mAdapter.mStateList.get(a);	
					InfoStateData infoStateData1 = InfoStateData.getStateData(
							appInfo, getContext(),true);	
					infoStateData0.copy(infoStateData1);
					
					if( a < 20 ){
						if( infoStateData0.mState.equalsIgnoreCase(CommonUtil.getString(2131165228)) ){
							stateCacheManager.saveStateCache(appInfo.title + appInfo.versionCode, infoStateData0.mState, infoStateData0.mStateDrawableResource);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				
				break;
			}
			
		}
	}
	
	public void AdapterNotify(){
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void finalize() throws Throwable {
		removeObserver();
		super.finalize();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers only when the service is already ready; otherwise the constructor's
		// callback will register later. Removing before adding keeps it to a single add per
		// attach.
		if( isDownloadingReady ){
			removeObserver();
			addObserver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters so broadcasts and task updates stop reaching a detached list.
		removeObserver();
		super.onDetachedFromWindow();
	}
	
	/**
	 * Requests the page at curIndex; getHomeAppContent ignores the call while a request is still
	 * outstanding.
	 */
	public void flushPage() {
		mAdapter.getHomeAppContent(mAdapter.curIndex,
				mAdapter.ItemNumEveryTime);
	}

	public boolean isScrolling() {
		return isScrolling;
	}
	
	FlushDataView mFlushDataView;


	@Override
	public void onFlushStateChange(int state) {
		// The footer reports state 2; more data is fetched only while hasMoreData holds.
		if( state == 2 ){
		
			if( mAdapter.hasMoreData) {
				mFlushDataView.showLoading();
				mAdapter.getHomeAppContent(mAdapter.curIndex,
						mAdapter.ItemNumEveryTime);
			}
		
		}
	}

	@Override
	public void onInstalledPackageChanged(Intent intent) {
		String pkgName = intent.getStringExtra("package");
		// Posting through mHandler runs updateListState on the handler's thread rather than in the
		// broadcast caller.
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(MSG_FRESH_LIST_BY_BROADCAST,
						pkgName), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the header's bottom is lower than 100 px and the touch lands above it, the list
		// does not intercept, so header children keep the gesture. Example: bottom 300 and y 150
		// returns false.
		int dys = headView.getBottom();
		if( dys > 100 && ev.getY() < dys){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void onPause(){
		// Stops the header's image rotation; onResume restarts it.
		if( mScrollPageView != null )
			mScrollPageView.stopFlushScrollImage();
	}
	
	public void onResume(){
		if( mScrollPageView != null )
			mScrollPageView.startFlushScrollImage();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// If the first visible child is at least as tall as the header and its bottom is still
		// below the dynamic view's height, state 1 is reported. Otherwise state 0 is reported when
		// the first visible item moved up since the last call, 2 when it moved down, and nothing
		// when it is unchanged.
		View v = view.getChildAt(0);
		if( v != null ){
			int dynamicHeight = dynamicView.getMeasuredHeight();
			int headViewHeight = headView.getMeasuredHeight();
			int bottom = v.getBottom();
			int mHeight = v.getMeasuredHeight();
			if( mHeight >= headViewHeight && bottom > dynamicHeight ){
				if( mObserver != null )
					mObserver.onStateChange(1);
			}else{
				if( mObserver != null ){
					if( lastItem > firstVisibleItem ){
						mObserver.onStateChange(0);
					}else if( lastItem < firstVisibleItem ){
						mObserver.onStateChange(2);
					}
				}
			}
		}
		
		lastItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Touch scrolling and flinging both count as scrolling.
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			isScrolling = false;
			break;
		default:
			isScrolling = true;
			break;
		}
		
	}
	
	public void saveStateCache(){
		stateCacheManager.saveStateToFile();
	}
	
	public void setObserver(ListViewObserver lvo) {
		mObserver = lvo;
	}
	
	/**
	 * Runs on mHandler's thread, and it is where the staged response lists are merged into the
	 * adapter.
	 */
	private MessageCallback mListener = new MessageCallback() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FRESH_LIST_BY_BROADCAST: {
				updateListState((String) msg.obj);
				break;
			}
			case MSG_FRESH_LIST_BY_DOWNLOAD: {
				int resCode = (Integer)msg.obj;
				
				// Clears the adapter either when it has no states yet or when this is the fresh
				// result for a first page that was shown from cache.
				if( (mAdapter.mStateList.size() == 0) || (isLoadingFirstPageData && resCode == HomePageListAdapter.RECEIVERDATE) ){
					isLoadingFirstPageData = false;
					if( mAdapter.mStateList.size() != 0 && resCode == HomePageListAdapter.RECEIVERDATE ){
						// Counts the matching prefix: index starts at 1 and grows by one for each
						// item examined, including the first mismatch. Example: 10 rows with the
						// first 3 packages matching stops at 5; since 5 < 10, the fresh data is
						// dropped and the cached rows stay. If all 10 match, index is 11 and the
						// list is replaced.
						int index = 1;
						for( int i = 0;i < mAdapter.mList.size();i++){
							index++;
							AppInfo info = (AppInfo) mAdapter.mList.get(i);
							if( i >= tmpDataList.size() || !info.packageName.equals(((AppInfo) tmpDataList.get(i)).packageName) )
								break;
						}
						
						if(index < mAdapter.mList.size() ){
							tmpDataList.clear();
							tmpStateList.clear();
							mAdapter.updateUI(HomePageListAdapter.RECEIVERDATE, true);
							// This break leaves the switch and skips the merge below.
							break;
						}	
					}
					mAdapter.mList.clear();
					mAdapter.mStateList.clear();
				}

				if (resCode == HomePageListAdapter.RECEIVERDATE) {									
					mAdapter.mList.addAll(tmpDataList);
					mAdapter.mStateList.addAll(tmpStateList);
					tmpDataList.clear();
					tmpStateList.clear();
					mAdapter.notifyDataSetChanged();
				} else if (resCode == HomePageListAdapter.REQUESTFAIL && isFirstDataOutDate ) {
					isFirstDataOutDate = false;
				}
				
				// The first delivery enables item clicks and calls handlePausedTasks 3 seconds
				// later.
				if( !canItemClick ){
					canItemClick = true;
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							DownloadServiceHelper.getInstance(getContext()).handlePausedTasks();
						}
					}, 3000);
				}
				// Passing true reopens the request gate.
				mAdapter.updateUI(resCode,true);
				
				// After a cached first page, fetches the same offset again; curIndex did not
				// advance for the cached page. isFirstLoading is already false by now, so the
				// query takes the execute path.
				if( isFirstDataOutDate ){
					isLoadingFirstPageData = true;
					mAdapter.getHomeAppContent(mAdapter.curIndex, mAdapter.ItemNumEveryTime);
				}	
				
				break;
			}
			case MSG_FRESH_LIST_BY_TMP:{

				// First-load items missing from the state cache are appended without states, so
				// getView draws them the stateless way. The later RECEIVERDATE finds mStateList
				// empty and clears these rows before adding the staged ones.
				ArrayList filterList = (ArrayList)msg.obj;
								
				mAdapter.mList.addAll(filterList);
				mAdapter.notifyDataSetChanged();
				// Releases OnResponse's wait loop; passing false below keeps the request gate
				// closed.
				cacheReady = true;
				mAdapter.updateUI(HomePageListAdapter.RECEIVERDATE, false);
				
				break;
			}
			case MSG_GET_DATA:{
				mAdapter.getHomeAppContent(mAdapter.curIndex,
						mAdapter.ItemNumEveryTime);
				break;
			}
			case 510: {
				// Locates the row by the task's mFileUrl, falling back to mUrl when mFileUrl is
				// null.
				DownloadEngine.AddDeleteRecord record = (DownloadEngine.AddDeleteRecord) msg.obj;
				if (null == record) {
					return;
				}
				
				if (record.taskInfo.mFileUrl != null) {
					
					mAdapter.updateAdapter(record.taskInfo.mFileUrl);		
					
				} else {
					
					mAdapter.updateAdapter(record.taskInfo.mUrl);	

				}
				
				break;
			}
			case 511: {

				// The do-while(false) lets each break jump to the end. Only the listed task states
				// go on to look up the download record by task id and refresh the row matching its
				// app's fileUrl.
				TaskInfo taskInfo = (TaskInfo) msg.obj;
				do {
					if (null == taskInfo) {
						break; // nothing to do for null value
					}

					// only these task states refresh the list item
					if (taskInfo.mTaskState == 2
							&& taskInfo.mPausedType != 9) {
				
					} else if (taskInfo.mTaskState == 6) {

					} else if (taskInfo.mTaskState == 1) {

					} else if (taskInfo.mTaskState == 0) {
						
					} else {
						break; // nothing to do for current task state
					}

					AppDownloadRecord record = AppDownloadManager.getInstance().getAppRecord(taskInfo.mTaskId);
					if (null == record) {
						break; // no record for this task
					}

					mAdapter.updateAdapter(record.appInfo.fileUrl);
				} while (false);
				break;
			}
			}
		}
	};

	/**
	 * Declared after mListener, so the field initializers run in an order where mListener is
	 * already set when it is passed in.
	 */
	WeakMessageHandler mHandler = new WeakMessageHandler(mListener);

	/**
	 * Adapter rows are the apps in mList followed by one footer row.
	 */
	class HomePageListAdapter extends BaseAdapter implements AppListListener,OnThumbnailListener {

		private static final int NOMOREDATE = 401;
		private static final int RECEIVERDATE = 402;
		private static final int REQUESTFAIL = 403;

		/**
		 * mList and mStateList are index-aligned when they are equal in size; mStateList is
		 * shorter while the stateless cached rows are shown.
		 */
		List mList = new ArrayList();
		List mStateList = new ArrayList();

		boolean hasMoreData = true;

		/**
		 * Offset of the next page, advanced by the number of items received except for cached
		 * responses.
		 */
		int curIndex = 0;

		int ItemNumEveryTime = 20;

		public HomePageListAdapter() {
			getHomeAppContent(curIndex, ItemNumEveryTime);
		}

		/**
		 * Keeps the items whose title plus versionCode is not in the state cache; null input gives
		 * an empty list. On first load the cache map is cleared afterwards.
		 */
		private List filterFirstReceiverData(List receiverData) {
			List data = new ArrayList();

			AppInfo info;
			int listSize = receiverData != null ? receiverData.size() : 0;
			for (int index = 0; index < listSize; index++) {
				info = (AppInfo) receiverData.get(index);
				if (!HomePageListView.this.stateCacheManager.isDataContain(
						info.title + info.versionCode, null)) {
					data.add(info);
				}
			}
			
			if(HomePageListView.this.isFirstLoading)
				HomePageListView.this.stateCacheManager.clearMap();

			return data;
		}

		@Override
		public void OnResponse(int requestId, int responseCode,
				AppListResult result) {
			// A non-200 response or a nonzero returnCode posts REQUESTFAIL; an empty page posts
			// NOMOREDATE.
			if (responseCode == 200) {

				if (result.returnCode == 0) {
					List listAppInfo = result.items;
					int ListNum = listAppInfo.size();

					if (!HomePageListView.this.isFirstDataOutDate) {
						curIndex += ListNum;// 记下已接收数量
					}
					
					if (result.isEnd == 1)
						hasMoreData = false;

					if (ListNum != 0) {
						
						// Only on first load are the unfiltered items shown early through
						// MSG_FRESH_LIST_BY_TMP; when none pass the filter, cacheReady is set at
						// once.
						if( HomePageListView.this.isFirstLoading ){
						/* 用缓存列表过滤数据 */
						List filterList = filterFirstReceiverData(listAppInfo);
						if (filterList.size() != 0 ) {
							
							for( Iterator it = filterList.iterator();it.hasNext();){
								AppInfo info = (AppInfo) it.next();
								CommonUtil.log("HomePageListView", "filterInfo:" + info.packageName);
							}
							HomePageListView.this.mHandler.obtainMessage(
									HomePageListView.MSG_FRESH_LIST_BY_TMP,
									filterList).sendToTarget();
						}else {
							HomePageListView.this.cacheReady = true;
						}
						}
						
						/* 等待downloadService准备就绪 */
						while( !(HomePageListView.this.isDownloadingReady && HomePageListView.this.cacheReady ) ){
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								CommonUtil.log("testwrong", "sleep wrong");
								HomePageListView.this.mHandler.obtainMessage(
										HomePageListView.MSG_FRESH_LIST_BY_DOWNLOAD,
										REQUESTFAIL).sendToTarget();
							}
						}
						
						AppInfo info;
						Iterator it = listAppInfo.iterator();
						for ( ;it.hasNext();) {
							info = (AppInfo) it.next();

							// Outside the cached phase, package names already seen are skipped, so
							// overlapping pages add no duplicates.
							if (!HomePageListView.this.isFirstDataOutDate) {
								if (HomePageListView.this.mDataPackgeNameList
										.contains(info.packageName))
									continue;
								else
									HomePageListView.this.mDataPackgeNameList
											.add(info.packageName);
							}

							InfoStateData stateData;
							int compareDigit = PackageHelper
									.compareInstalledVersion(
											HomePageListView.this.getContext(), info);

							// Only compareInstalledVersion results 2 or 3 are staged. Other items
							// seen during a fresh first-page fetch are written to the state cache
							// with a fixed string and a fixed drawable resource.
							if (compareDigit == 2
									|| compareDigit == 3) {

								HomePageListView.this.tmpDataList.add(info);

								stateData = InfoStateData
										.getStateData(info, HomePageListView.this
												.getContext(), true);
								HomePageListView.this.tmpStateList.add(stateData);
								if (HomePageListView.this.isFirstLoading) {
									ThumbnailManager.getThumbnail(
											info.iconUrl, true, this);
								}
							}else if( HomePageListView.this.isLoadingFirstPageData && !HomePageListView.this.isFirstDataOutDate){
								HomePageListView.this.stateCacheManager.saveStateCache(info.title + info.versionCode, CommonUtil.getString(2131165228), 2130837685);
							}
								
						}

						HomePageListView.this.mHandler.obtainMessage(
								HomePageListView.MSG_FRESH_LIST_BY_DOWNLOAD,
								RECEIVERDATE).sendToTarget();
					} else {
						HomePageListView.this.mHandler.obtainMessage(
								HomePageListView.MSG_FRESH_LIST_BY_DOWNLOAD,
								NOMOREDATE).sendToTarget();
					}

				} else {
					HomePageListView.this.mHandler.obtainMessage(
							HomePageListView.MSG_FRESH_LIST_BY_DOWNLOAD,
							REQUESTFAIL).sendToTarget();
				}
			} else {
				HomePageListView.this.mHandler.obtainMessage(
						HomePageListView.MSG_FRESH_LIST_BY_DOWNLOAD,
						REQUESTFAIL).sendToTarget();
			}
		}

		@Override
		public int getCount() {

			// One extra position for the footer row.
			return mList.size() + 1;
		}

		public void getHomeAppContent(int index, int num) {

			// Calls made while a request is outstanding are ignored. On first load, when the query
			// has a cache and the cached phase has not started, the loadAsync path is used and
			// isFirstDataOutDate is set; otherwise execute is used and the flag is cleared.
			if (HomePageListView.this.hasReceviceData) {

				HomePageListView.this.hasReceviceData = false;

				AppListRequest request = new AppListRequest();
				request.category = "default";
				request.tab = "default";
				request.listCount = num;
				request.listOffset = index;
				request.zipInfoVersion = 1;

				AppListQuery query = new AppListQuery(request, this);

				if (HomePageListView.this.isFirstLoading && query.hasCache() && !HomePageListView.this.isFirstDataOutDate ) {

					HomePageListView.this.isFirstDataOutDate = true;
					query.loadAsync();
					CommonUtil.log(HomePageListView.TAG, "getHomeAppContent:loading outdate cache");
				}else {
					query.execute();
					HomePageListView.this.isFirstDataOutDate = false;
					CommonUtil.log(HomePageListView.TAG, "getHomeAppContent:loading");
				}
			}
		}

		@Override
		public Object getItem(int position) {
			// The last position returns the footer view instead of an AppInfo.
			if (position < getCount() - 1)
				return mList.get(position);
			else
				return HomePageListView.this.mFlushDataView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows take their state's type, or 0 before states exist, and the footer uses 6; every
			// type returned here must stay below getViewTypeCount's 7.
			if (position < mList.size()) {
				if (position < mStateList.size()) {
					InfoStateData stateData = (InfoStateData) mStateList
							.get(position);
					return stateData.type;
				} else
					return 0;
			} else
				return 6;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < getCount() - 1) {
				AppItemViewNew appItem;
				boolean isDataLoadOver = mList.size() == mStateList.size() ? true
						: false;
				// A recycled view that carries a tag is reused as an item view; new item views are
				// tagged so they can be recognized later.
				if (convertView != null && convertView.getTag() != null) {
					appItem = (AppItemViewNew) convertView;
				} else {
					if (isDataLoadOver) {
						appItem = new AppItemViewNew(HomePageListView.this
								.getContext(),
								((InfoStateData) HomePageListView.this.mAdapter.mStateList
										.get(position)).type);
					} else {
						appItem = new AppItemViewNew(HomePageListView.this
								.getContext(),
								0);
					}
					appItem.setTag("commonView");
				}

				AppInfo info = (AppInfo) getItem(position);

				if (isDataLoadOver) {
					InfoStateData infoStateData = (InfoStateData) mStateList
							.get(position);
					appItem.updateUI(info, infoStateData);
				} else {
					appItem.updateUI(info);
				}

				return appItem;

			} else if (position == getCount() - 1) {
				if (HomePageListView.this.mFlushDataView == null) {
					HomePageListView.this.mFlushDataView = new FlushDataView(
							HomePageListView.this.getContext(), null);
					HomePageListView.this.mFlushDataView
							.setFlushStateChangeListener(HomePageListView.this);
				}

				// Drawing the footer requests the next page, so scrolling to the end loads more;
				// repeated draws are absorbed by the request gate.
				if (hasMoreData) {

					HomePageListView.this.mFlushDataView.showLoading();
					getHomeAppContent(curIndex, ItemNumEveryTime);
				} else {
					HomePageListView.this.mFlushDataView.showNoMore();
				}
				return HomePageListView.this.mFlushDataView;
			}
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 7;
		}

		@Override
		public void onGetThumbnail(int taskId, boolean isLocalCache,
				String localPath, Bitmap bmp) {

		}

		public void updateAdapter(String fileUrl) {
			// Runs only when the lists are non-empty and aligned. fileUrl is matched against each
			// app's fileUrl or its zipInfo url, and only the first match is refreshed. As in
			// updateListState, the first 20 rows may also be cached.
			if (mList.size() != 0 && mList.size() == mStateList.size()) {
				AppInfo appInfo;
				int a = 0;
				for (Iterator it = mList.iterator(); it.hasNext();) {
					appInfo = (AppInfo) it.next();

					if (fileUrl.equals(appInfo.fileUrl)
							|| (appInfo.zipInfo != null
									&& appInfo.zipInfo.url != null && fileUrl
									.equals(appInfo.zipInfo.url))) {
						InfoStateData infoStateData0 = (InfoStateData) mStateList
								.get(a);
						InfoStateData infoStateData1 = InfoStateData
								.getStateData(appInfo, HomePageListView.this
												.getContext(),true);
						infoStateData0.copy(infoStateData1);

						if (a < 20) {
							if (infoStateData0
									.mState
									.equalsIgnoreCase(CommonUtil
											.getString(2131165228))) {
								HomePageListView.this.stateCacheManager.saveStateCache(
										appInfo.title + appInfo.versionCode,
										infoStateData0.mState,
										infoStateData0.mStateDrawableResource);
							}
						}
						HomePageListView.this.mAdapter.notifyDataSetChanged();
						break;
					}
					a++;
				}
			}
		}

		public void updateUI(int resCode, boolean hasReceivedData) {
			switch (resCode) {
			case NOMOREDATE: {
				// On first load, the observer gets state 3 and isFirstLoading ends; later loads
				// update the footer instead.
				if (!HomePageListView.this.isFirstLoading && !hasMoreData)
					if (HomePageListView.this.mFlushDataView != null)
						HomePageListView.this.mFlushDataView.showNoMore();

				if (HomePageListView.this.isFirstLoading) {
					if (HomePageListView.this.mObserver != null)
						HomePageListView.this.mObserver.onStateChange(3);
					HomePageListView.this.isFirstLoading = false;
				}
				break;
			}
			case RECEIVERDATE: {

				if (HomePageListView.this.isFirstLoading) {
					if (HomePageListView.this.mObserver != null)
						HomePageListView.this.mObserver.onStateChange(3);
					HomePageListView.this.isFirstLoading = false;
				} else {
					if (HomePageListView.this.mFlushDataView != null)
						HomePageListView.this.mFlushDataView.stopLoading();
				}
				break;
			}
			case REQUESTFAIL: {
				if (HomePageListView.this.isFirstLoading && HomePageListView.this.mObserver != null) {
					HomePageListView.this.mObserver.onStateChange(HomepageView.HOME_PAGE_LOADING_FAIL);
				} else {
					if (HomePageListView.this.mFlushDataView != null)
						HomePageListView.this.mFlushDataView.showLoadFail();
				}
				break;

			}

			}
			// Reopens or keeps closed the request gate checked by getHomeAppContent.
			HomePageListView.this.hasReceviceData = hasReceivedData;
		}

	}

	/**
	 * Receives states 0 to 3 from scrolling and loading, and HOME_PAGE_LOADING_FAIL when the first
	 * load fails.
	 */
	public interface ListViewObserver {
		
		public void onStateChange(int state);

	}
}
