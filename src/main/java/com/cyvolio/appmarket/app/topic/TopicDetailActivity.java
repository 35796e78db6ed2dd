/*
 * Shows one topic's detail screen. It reads the topic id and name from the launching intent and
 * sends a TopicDetailQuery, whose OnResponse callback stores the TopicDetail and refreshes a list.
 * The list's first row is a header with the logo, description, time, browse count and app count,
 * and each later row is one app whose view class depends on its download task state and installed
 * version. The adapter reads the shared mTopicDetail field, which stays null until a successful
 * response. The download and install observers registered in onCreate are removed in onDestroy,
 * and their handlers only re-render the list.
 */
package com.cyvolio.appmarket.app.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.downloadengine.DownloadEngine;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.query.TopicDetail;
import com.cyvolio.appmarket.query.TopicDetailListener;
import com.cyvolio.appmarket.query.TopicDetailQuery;
import com.cyvolio.appmarket.query.TopicDetailRequestParams;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.OnThumbnailListener;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.stat.StatEvents;

//专题详情
public class TopicDetailActivity extends BaseActivity
		implements TopicDetailListener, OnThumbnailListener {

	/**
	 * Extra keys written by startActivity and read back by getTopicInfo; the url extra is sent to
	 * the query as topicId.
	 */
	public static final String TOPIC_URL = "topic_url";
	public static final String TOPIC_NAME = "topic_name";
	
	/**
	 * Assigned by the adapter when the header is first inflated; onGetThumbnail writes the loaded
	 * logo into it.
	 */
	ImageView mLogoView;
	/**
	 * Stays null until OnResponse receives code 200, so the adapter reports zero rows before then.
	 */
	TopicDetail mTopicDetail;
	private FlushDataView mLoadingView;
	private RelativeLayout mErrorView;
	TopicDetailAdapter mAdapter;
	private Button mRetryButton;
	private ListView mListView;
	
	private String mTopicUrl;
	private String mTopicName;
	
	/**
	 * Registered with AppManager in onCreate and removed in onDestroy, always with this same
	 * instance.
	 */
	private AppManager.OnInstalledPackageChanged onInstalledPackageChanged = new AppManager.OnInstalledPackageChanged() {

		@Override
		public void onInstalledPackageChanged(Intent intent) {
			String action = intent.getAction();
			// Only these two actions refresh the list; any other action is ignored.
			if (action.equals("COM_XUNLEI_ACTION_INSTALL") 
					|| action.equals("COM_XUNLEI_ACTION_UNINSTALL")) {

				// refresh the list one second later
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		}
	};
	
	/**
	 * Runs for messages delivered through mTaskHandler and refreshes the list only when the
	 * message concerns an app listed in this topic. It returns at once while no topic is loaded,
	 * so messages that arrive before the query succeeds are dropped.
	 */
	private MessageCallback mTaskListener = new MessageCallback() {

		@Override
		public void handleMessage(Message msg) {

			if (mTopicDetail == null || mTopicDetail.appInfos == null || mTopicDetail.appInfos.size() == 0)
				return;

			boolean handleMsg = false;
			// Code 511 carries a TaskInfo and code 510 an AddDeleteRecord. Both look up the
			// AppDownloadRecord by task id and match it to a topic app by package name; with no
			// record, nothing is refreshed.
			if (msg.what == 511) {
				TaskInfo info = (TaskInfo) msg.obj;
				if (info != null) {
					AppDownloadRecord appRecord = AppDownloadManager.getInstance().getAppRecord(info.mTaskId);
					if (appRecord != null) {
						for (AppInfo appinfo : mTopicDetail.appInfos) {
							if (appinfo.packageName.equals(appRecord.appInfo.packageName)) {
								handleMsg = true;
								break;
							}
						}

						if (!handleMsg)
							return;

						// Only task states 0, 1, 2, 3 and 6 refresh the list; any other state
						// leaves it unchanged.
						switch (info.mTaskState) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 6:
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} else if (msg.what == 510) {
				DownloadEngine.AddDeleteRecord addDenominateRecord = ((DownloadEngine.AddDeleteRecord) msg.obj);
				if (addDenominateRecord != null) {
					AppDownloadRecord appRecord = AppDownloadManager.getInstance()
							.getAppRecord(addDenominateRecord.taskInfo.mTaskId);
					if (appRecord != null) {
						for (AppInfo appinfo : mTopicDetail.appInfos) {
							if (appinfo.packageName.equals(appRecord.appInfo.packageName)) {
								handleMsg = true;
								break;
							}
						}
						if (handleMsg) // 列表中的页面需要刷新
							mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	/**
	 * Both observer registrations use this one handler, so the remove calls in onDestroy match the
	 * add calls.
	 */
	private WeakMessageHandler mTaskHandler = new WeakMessageHandler(mTaskListener);
	
	/**
	 * A null intent finishes the activity; otherwise both extras are copied into fields that
	 * setupTitleBar and loadData read.
	 */
	private void getTopicInfo(Intent intent) {
		if (intent == null) {
			CommonUtil.log("Null", "topic detail intent null wrong");
			this.finish();
			return;
		} else {
			mTopicUrl = intent.getExtras().getString(TOPIC_URL);
			mTopicName = intent.getExtras().getString(TOPIC_NAME);
		}
	}

	/**
	 * Puts the screen into its loading state by showing the spinner, hiding the error view and
	 * clearing its icon, then queries with the topic url as id. It is called from onCreate and
	 * from the retry button, and its result arrives in OnResponse.
	 */
	final void loadData() {
		mLoadingView.showLoading();
		mLoadingView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
		((TextView)mErrorView.findViewById(R.id.reload_text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		TopicDetailRequestParams params = new TopicDetailRequestParams();
		params.topicId = mTopicUrl;
		new TopicDetailQuery(params, this).execute();
	}
	
	/**
	 * The title bar shows the topic name, and its back button goes through onBackPressed so it
	 * behaves like the hardware back key.
	 */
	private void setupTitleBar() {
		CommonTitleView titleView = (CommonTitleView)findViewById(R.id.common_title);
		titleView.updateTitle(mTopicName, new CommonTitleView.CommonTitleRecycle() {

			@Override
			public boolean showEditBackButton() {
				return false;
			}

			@Override
			public void onEditBackButtonClick(int type) {
			}

			@Override
			public boolean showBackButton() {
				return true;
			}

			@Override
			public void onBackButtonClick() {
				TopicDetailActivity.this.onBackPressed();
			}
		});
	}
	
	/**
	 * Static launcher. The context is cast to Activity to set the transition animation, so callers
	 * must pass an Activity. It also reports a browse stat with the topic name.
	 */
	public static void startActivity(Context context, String topicUrl, String topicName) {
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra(TOPIC_URL, topicUrl);
		intent.putExtra(TOPIC_NAME, topicName);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.topic_detail_in,
				R.anim.topic_detail_out);
		StatEvents.reportBrowseTopicDetail(context, topicName);
	}
	
	/**
	 * Only errorCode 200 counts as success: it stores the result, notifies the adapter and shows
	 * the list. Any other code hides the list and shows the error view with its error picture,
	 * keeping whatever mTopicDetail held before. The loading view is stopped and hidden in both
	 * cases.
	 */
	@Override
	public void OnResponse(int queryId, int errorCode, TopicDetail result) {

		if (errorCode == 200) {
			mTopicDetail = result;
			mAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.GONE);
			((TextView)mErrorView.findViewById(R.id.reload_text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			mListView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.VISIBLE);
			((TextView)mErrorView.findViewById(R.id.reload_text)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading_error_pic, 0, 0);
		}
		mLoadingView.stopLoading();
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * When the push process is running, this only finishes. Otherwise it waits until the download
	 * service is prepared, then starts MainActivity and finishes, so leaving this screen lands on
	 * the main screen.
	 */
	@Override
	public void onBackPressed() {
		if (XLMarketApplication.isPushProcessRunning()) {
			finish();
			overridePendingTransition(R.anim.above_push_in, R.anim.above_push_out);
		} else {
			DownloadServiceHelper.getInstance(this).addServiceStartFinishObserver(
					new DownloadServiceHelper.OnServicePreparedListener() {
						@Override
						public void onServicePrepared(DownloadService downloadService) {
							Intent startMainActivityIntent = new Intent(TopicDetailActivity.this,
									MainActivity.class);
							TopicDetailActivity.this.startActivity(startMainActivityIntent);
							TopicDetailActivity.this.finish();
							TopicDetailActivity.this.overridePendingTransition(R.anim.above_push_in, R.anim.above_push_out);
						}
					});
		}
	}
	
	/**
	 * Views must be found before the adapter and retry button use them. getTopicInfo must run
	 * before setupTitleBar and loadData, because they read mTopicName and mTopicUrl.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_view);
		mErrorView = (RelativeLayout)findViewById(R.id.error);
		mLoadingView = (FlushDataView)findViewById(R.id.loading);
		mListView = (ListView)findViewById(R.id.listview);
		mRetryButton = (Button)mErrorView.findViewById(R.id.reload_button);
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		mAdapter = new TopicDetailAdapter(this);
		mListView.setAdapter(mAdapter);
		this.getTopicInfo(getIntent());
		setupTitleBar();
		loadData();	
		// The same handler serves both observers; handleMessage tells the messages apart by
		// msg.what.
		DownloadServiceHelper.getInstance(this).addTaskStateChangedObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(this).addTaskListSizeChangedObserver(mTaskHandler);
		// add app install & uninstall observer
		AppManager.getInstance().addInstalledPackageChangedObserver(onInstalledPackageChanged);
	}
	
    /**
     * Unregisters the three observers added in onCreate, using the same instances.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		AppManager.getInstance().removeInstalledPackageChangedObserver(onInstalledPackageChanged);
		DownloadServiceHelper.getInstance(this).removeTaskStateChangedObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(this).removeTaskListSizeChangedObserver(mTaskHandler);
    }

    
    /**
     * Row 0 is the header and row n shows appInfos[n - 1]. The four view types let ListView
     * recycle header, download, downloading and update rows separately.
     */
    class TopicDetailAdapter extends BaseAdapter{

    	private static final int ITEM_TYPE_HEADER = 0;
		private static final int ITEM_TYPE_DOWNLOAD = 1;
		private static final int ITEM_TYPE_DOWNLOADING = 2;
		private static final int ITEM_TYPE_UPDATE = 3;
		
    	final TopicDetailActivity activity;
    	TopicDetailAdapter (TopicDetailActivity activity){
    		this.activity = activity;
    	}
    	
		@Override
		public int getCount() {
			// For example, five apps give six rows: one header plus five items.
			if (activity.mTopicDetail != null && activity.mTopicDetail.appInfos != null) {
				return activity.mTopicDetail.appInfos.size() + 1;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// The header row has no data item, so position 0 returns null.
			if (position == 0) {
				return null;
			} else {
				return activity.mTopicDetail.appInfos.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		
		public int getViewTypeCount() {
			return 4;
		}

		/**
		 * With no task, or task state 6, or state 2 with a paused type other than 10 or 9, the row
		 * type comes from the installed-version comparison: result 3 gives UPDATE and every other
		 * result gives DOWNLOAD. State 2 with paused type 10 or 9, and any other task state, give
		 * DOWNLOADING. For example, state 2, paused type 7 and comparison 3 give UPDATE.
		 */
		public int getItemViewType(int position) {
			int type;
			if (position == 0) {
				type = ITEM_TYPE_HEADER;
			} else {
				AppInfo info = (AppInfo) getItem(position);
				// The task state is looked up by file url each time; getItemView calls this again
				// for the same position.
				TaskInfo taskInfo = DownloadServiceHelper.getInstance(activity)
						.queryTaskState(info.fileUrl);
				if (taskInfo != null) {
					if (taskInfo.mTaskState == 6) {
						int state = PackageHelper.compareInstalledVersion(activity, info);
						if (state == 4 ||
								state == 5) {
							type = ITEM_TYPE_DOWNLOAD;
						} else if (state == 3){
							type = ITEM_TYPE_UPDATE;
						} else {
							type = ITEM_TYPE_DOWNLOAD;
						}
					} else if (taskInfo.mTaskState == 2) {
						if (taskInfo.mPausedType == 10
								|| taskInfo.mPausedType == 9) {
							type = ITEM_TYPE_DOWNLOADING;
						} else {
							int state = PackageHelper.compareInstalledVersion(activity, info);
							if (state == 4 ||
									state == 5) {
								type = ITEM_TYPE_DOWNLOAD;
							} else if (state == 3){
								type = ITEM_TYPE_UPDATE;
							} else {
								type = ITEM_TYPE_DOWNLOAD;
							}
						}
					} else {
						type = ITEM_TYPE_DOWNLOADING;
					}
				} else {
					int state = PackageHelper.compareInstalledVersion(activity, info);
					if (state == 4 ||
							state == 5) {
						type = ITEM_TYPE_DOWNLOAD;
					} else if (state == 3){
						type = ITEM_TYPE_UPDATE;
					} else {
						type = ITEM_TYPE_DOWNLOAD;
					}
				}
			}
			return type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return position == 0 ? getHeaderView(position, convertView, parent)
					: getItemView(position, convertView, parent);
		}
		
		/**
		 * mLogoView is set only when a header is inflated, not when one is reused. If no thumbnail
		 * is returned now, the logo stays as it is until onGetThumbnail receives a successful
		 * result.
		 */
		private View getHeaderView(int position, View convertView, ViewGroup parent) {
			View view = null;
			HeaderHolder holder = null;
			if (convertView == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.topic_detail_header, null);
				holder = new HeaderHolder();
				holder.logoView = (ImageView)view.findViewById(R.id.logo);
				holder.descriptionView = (TextView)view.findViewById(R.id.description);
				holder.timeView = (TextView)view.findViewById(R.id.time);
				holder.apkCountView = (TextView)view.findViewById(R.id.app_count);
				view.setTag(holder);
				activity.mLogoView = holder.logoView;
				activity.mLogoView.setMinimumHeight(CommonUtil.getLogoMinHeight());
			} else {
				view = convertView;
				holder = (HeaderHolder)view.getTag();
			}
			Bitmap bmp = ThumbnailManager.getThumbnail(activity.mTopicDetail.logoUrl, true,
					TopicDetailActivity.this);
			if (bmp != null) {
				holder.logoView.setImageBitmap(bmp);
			}
			// The description is indented with four spaces; the time line appends the browse
			// count, and the last line shows the app count.
			holder.descriptionView.setText("    " + activity.mTopicDetail.description);
			holder.timeView.setText(activity.mTopicDetail.time + "  浏览次数：" + activity.mTopicDetail.browseCount);
			holder.apkCountView.setText("软件数  " + activity.mTopicDetail.appCount); 
			
			return view;
		}
		
		/**
		 * A recycled view of the matching class is rebound with setAppInfo; a recycled view of
		 * another class is replaced by a new item. The final branch covers UPDATE, since position
		 * 0 never reaches this method.
		 */
		private View getItemView(int position, View convertView, ViewGroup parent) {

			int viewType = getItemViewType(position);
			AppInfo info = activity.mTopicDetail.appInfos.get(position - 1);
			View view = null;
			if (convertView == null) {
				if (viewType == ITEM_TYPE_DOWNLOAD) {
					view = new TopicAppDownloadItem(activity, info);
				} else if (viewType == ITEM_TYPE_DOWNLOADING) {
					view = new TopicAppDownloadingItem(activity, info);
				} else {
					view = new TopicAppUpdateItem(activity, info);
				}
			} else {
				view = convertView;
				if (viewType == ITEM_TYPE_DOWNLOAD) {
					if (view instanceof TopicAppDownloadItem) {
						final TopicAppDownloadItem item = (TopicAppDownloadItem) view;
						item.setAppInfo(info);
					} else {
						view = new TopicAppDownloadItem(activity, info);
					}
				} else if (viewType == ITEM_TYPE_DOWNLOADING) {
					if (view instanceof TopicAppDownloadingItem) {
						final TopicAppDownloadingItem item = (TopicAppDownloadingItem) view;
						item.setAppInfo(info);
					} else {
						view = new TopicAppDownloadingItem(activity, info);
					}
				} else {
					if (view instanceof TopicAppUpdateItem) {
						final TopicAppUpdateItem item = (TopicAppUpdateItem) view;
						item.setAppInfo(info);
					} else {
						view = new TopicAppUpdateItem(activity, info);
					}
				}
			}
			return view;
		}
		
		/**
		 * Caches the header's subviews in the view tag so a reused header skips findViewById.
		 */
		class HeaderHolder{
			ImageView logoView;
			TextView descriptionView;
			TextView timeView;
			TextView apkCountView;
		}
    }


	/**
	 * Applies the bitmap only on success, writing it to the logo of the header inflated last.
	 */
	@Override
	public void onGetThumbnail(int requestId, boolean isSuccessed, String url,
			Bitmap bm) {
		if (isSuccessed) {
			mLogoView.setImageBitmap(bm);
		}
	}
	
	/**
	 * When the intent carries push_msg_type, each resume reports a push click tagged with this
	 * class's simple name.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		String showId = getIntent().getStringExtra("push_msg_type");
		if (showId != null) {
			StatEvents.reportPushMsgClick(this, showId, TopicDetailActivity.class.getSimpleName());
		}
	}
}
