/*
 * Shows the "support" app list with live download and install states. onCreate builds the views
 * and adapter, waits for the download service to start, and posts MSG_GET_DATA after 200 ms so
 * that getData runs from the handler. OnResponse waits until the service is ready and stages items
 * and states in the tmp lists. It then posts MSG_FRESH_DATA, and TopicForInstalledMessageListener
 * merges the staged lists into mInfoList and mListStates. Download task events and package changes
 * arrive through the same handler and refresh the state of the matching row.
 */
package com.cyvolio.appmarket.app.tab.homepage.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.tab.homepage.InfoStateData;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.tab.manager.AppManager.OnInstalledPackageChanged;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.app.ui.CommonTitleView.CommonTitleRecycle;
import com.cyvolio.appmarket.app.ui.DynamicHeadListView;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.query.AppListQuery;
import com.cyvolio.appmarket.query.AppListListener;
import com.cyvolio.appmarket.query.AppListRequest;
import com.cyvolio.appmarket.query.AppListResult;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class TopicForInstalledActivity extends BaseActivity
		implements OnInstalledPackageChanged, CommonTitleRecycle, AppListListener {
	
	/**
	 * TopicForInstalledMessageListener matches these codes by the literal values 898, 899 and 900,
	 * so a change here needs the same change there.
	 */
	private static final int MSG_FRESH_ADAPTER = 898;
	
	private static final int MSG_FRESH_DATA = 899;
	
	private static final int MSG_GET_DATA = 900;
	
	/**
	 * Parallel to mListStates by index; the adapter reads both lists.
	 */
	List<AppInfo> mInfoList = new ArrayList<AppInfo>();
	
	List<InfoStateData> mListStates = new ArrayList<InfoStateData>();
	
	/**
	 * Filled in OnResponse and appended to the shown lists when MSG_FRESH_DATA is handled.
	 */
	List<AppInfo> tmpInfoList = new ArrayList<AppInfo>();
	
	List<InfoStateData> tmpListState = new ArrayList<InfoStateData>();
	
	TopicForInstallAdapter mAdapter;
	
	DynamicHeadListView mListView;
	
	private CommonTitleView mTitleView;
	
	private View mLoadingRL;
	
	private FlushDataView mLoadingView;
	
	private View mLoadingFailView;
	
	private View mFlushBtn;
	
	/**
	 * False while a getData query is outstanding and set back to true when MSG_FRESH_DATA is
	 * handled. The retry button ignores clicks while it is false.
	 */
	boolean hasRecevierData = true;
	
	/**
	 * Volatile because TopicForInstalledServiceListener sets it while OnResponse polls it in its
	 * wait loop.
	 */
	volatile boolean isServerReady = false;

	private MessageCallback mListener = new TopicForInstalledMessageListener(this);
	private WeakMessageHandler mHandler = new WeakMessageHandler(mListener);
	
	@Override
	public void onBackButtonClick() {
		doFinish();
	}

	@Override
	public boolean showBackButton() {
		return true;
	}

	@Override
	public void onEditBackButtonClick(int mode) {
	}

	@Override
	public boolean showEditBackButton() {
		return false;
	}
	

	@Override
	public void onInstalledPackageChanged(Intent intent) {
		// Passes the package name through the handler so that updateListState runs on the
		// handler's thread.
		String pkgName = intent.getStringExtra("package");
		Message msg = mHandler.obtainMessage(MSG_FRESH_ADAPTER, pkgName);
		mHandler.sendMessageDelayed(msg, 0);
	}
	
	/**
	 * 添加各个观察者
	 */
	final void addObserver() {
		// Called from TopicForInstalledServiceListener once the download service is prepared, not
		// from onCreate.
		DownloadServiceHelper.getInstance(this).addTaskStateChangedObserver(mHandler);
		DownloadServiceHelper.getInstance(this).addTaskListSizeChangedObserver(mHandler);
		AppManager.getInstance().addInstalledPackageChangedObserver(this);
	}
	
	/**
	 * 删除各个观察者
	 */
	private void removeObserver() {
		DownloadServiceHelper.getInstance(this).removeTaskStateChangedObserver(mHandler);
		DownloadServiceHelper.getInstance(this).removeTaskListSizeChangedObserver(mHandler);
		AppManager.getInstance().removeInstalledPackageChangedObserver(this);
	}
	
	/**
	 * 初始化各个控件
	 */
	private void initUI() {
		setContentView(R.layout.activity_details);
		
		mListView = (DynamicHeadListView) findViewById(R.id.detail_list_view);
		
		mTitleView = (CommonTitleView) findViewById(R.id.header_view);
		mTitleView.updateTitle(getString(R.string.appsTitleName), this);
		
		mLoadingRL = findViewById(R.id.loadingRL);
		mLoadingView = (FlushDataView) findViewById(R.id.loadingFlushView);
		mLoadingView.showBigLoading();
		
		mLoadingFailView = findViewById(R.id.loadingFailRL);
		mFlushBtn = findViewById(R.id.appmarket_retry_btn);
		mFlushBtn.setOnClickListener(new TopicForInstalledRetryListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initUI();
		mAdapter = new TopicForInstallAdapter(this);
		mListView.setMyAdapter(mAdapter, R.layout.app_item_head2);
		mListView.setOnScrollListener(mAdapter);
		
		DownloadServiceHelper.getInstance(this).addServiceStartFinishObserver(
                new TopicForInstalledServiceListener(this));
		
		showLoading();
		// Loading is shown first, and the query starts 200 ms later through the handler.
		mHandler.sendEmptyMessageDelayed(MSG_GET_DATA, 200);
	}
	
	@Override
	protected void onDestroy() {
		removeObserver();
		super.onDestroy();
	}
	
	/**
	 * 显示加载界面
	 */
	final void showLoading() {
		mLoadingRL.setVisibility(View.VISIBLE);
		mLoadingView.showLoading();
	}
	
	final void stopLoading() {
		mLoadingView.stopLoading();
		mLoadingRL.setVisibility(View.GONE);
	}
	
	final void hideLoadingFail() {
		TextView tv = (TextView)mLoadingFailView.findViewById(R.id.appmarket_flush_tv);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        
		mLoadingFailView.setVisibility(View.GONE);
	}
	
	final void showLoadingFail() {
		mLoadingFailView.setVisibility(View.VISIBLE);
		TextView tv = (TextView) mLoadingFailView.findViewById(R.id.appmarket_flush_tv);
        tv.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.refresh_btn_icon_press,0,0); 
	}
	
	/**
	 * Sends the same "support" request as TopicForInstalledDataQueryManager.queryData.
	 */
	final void getData() {
		AppListRequest request = new AppListRequest();
		
		request.category = "support";
		request.tab = "default";
		request.fileType = 1;
		request.zipInfoVersion = 1;
		
		AppListQuery query = new AppListQuery(request, this);
		query.execute();
		
		hasRecevierData = false;
	}
	
	/**
	 * 更新适配器
	 * @param url  下载软件的URL，用于和mInfoList中的各个对象比较，找出要更新的项。
	 */
	final void updateAdapter(String url) {
		
		// With an empty list there is nothing to match.
		if (0 == mInfoList.size()) {
			return;
		}
		
		int position = 0;
		for (AppInfo item : mInfoList) {
			// A row matches on its fileUrl or on its upgrade zip URL. Only the first match is
			// refreshed, and position keeps the matching index into mListStates.
			if (url.equals(item.fileUrl) || /*升级文件的下载也要判断*/ (item.zipInfo != null && item.zipInfo.url != null && url.equals(item.zipInfo.url))) {
				mListStates.get(position).copy(InfoStateData.getStateData(item, this, true));
				mAdapter.notifyDataSetChanged();
				return;
			}
			position++;
		}
	}
	
	final void updateListState(String packageName) {
		int count = 0;
		for (AppInfo appInfo : mInfoList) {
			// Matches the package name ignoring case and refreshes only the first matching row.
			if (appInfo.packageName.equalsIgnoreCase(packageName)) {
				InfoStateData stateData = InfoStateData.getStateData(appInfo, this, true); // 获取最新状态
				mListStates.get(count).copy(stateData);
				mAdapter.notifyDataSetChanged();
				break;
			}
			count++;
		}
	}
	
	@Override
	public void OnResponse(int rst, int httpcode, AppListResult result) {
		if (httpcode == 200 && result.returnCode == 0) //查询成功
        { 			
			// 更新列表数据
			int size = result.items.size();
			// A successful reply with no items still sends MSG_FRESH_DATA, with nothing staged.
			if (size > 0) {
				// Polls every 10 ms until the download service is ready, so that each state is
				// computed with the service running.
				while (!isServerReady) {
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						// do nothing
					}
				}
				
				for (int i = 0; i < size; i++) {
					AppInfo appInfo = (AppInfo) result.items.get(i);
					InfoStateData dataStat = InfoStateData.getStateData(appInfo, this, true); // 获取最新状态
					tmpInfoList.add(appInfo);
					tmpListState.add(dataStat);
				}
			}
			// Value 1 means the query succeeded and any items are staged; 2 means the query failed.
			// The handler casts the value to Integer.
			mHandler.obtainMessage(MSG_FRESH_DATA, 1).sendToTarget();
        } else {
        	// A value of 2 makes the handler show the failure view.
        	mHandler.obtainMessage(MSG_FRESH_DATA, 2).sendToTarget();
        }
		
	}
	
	private void doFinish() {
		finish();
		// Finishes the activity with the scale animations.
		overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back finishes the activity on ACTION_DOWN and still reaches super.onKeyDown.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					doFinish();
				}
				break;
				
			case KeyEvent.KEYCODE_SEARCH:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Search on ACTION_DOWN is consumed by the title view.
					mTitleView.onSearchKeyClick();
					return true;
				}
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
