/*
 * Shows download tasks in two groups, unfinished then finished, drawn by DownloadListAdapter,
 * which reads this view's lists, edit flag and mCacheRecordMap directly. initView waits for the
 * download service, then subscribes mTaskHandler and the install observers and calls loadAllTasks.
 * The reply fills and sorts both lists and builds one CacheRecord of display strings per task id.
 * Later messages add, delete, restate or re-progress tasks, updating the lists and cache before
 * refreshListView redraws. Deletion, edit mode, the saved-traffic banner and the shrink animation
 * for deleted rows are handled here, and destory removes the registrations.
 */
package com.cyvolio.appmarket.app.tab.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import com.cyvolio.appmarket.task.DownloadRecordItem;
import com.cyvolio.appmarket.task.MusicDownloadRecord;
import com.cyvolio.appmarket.app.member.login.LoginHelper;
import com.cyvolio.appmarket.app.tab.download.helper.SettingRingMenu;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.ui.AmazingListView;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.downloadengine.DownloadEngine;
import com.cyvolio.appmarket.downloadengine.DownloadErrorCode;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.root.InstallStateListener;
import com.cyvolio.appmarket.util.root.RootInstallManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadView extends LinearLayout implements
		SharedPreferences.OnSharedPreferenceChangeListener, AppManager.OnInstalledPackageChanged,
		CommonTitleView.CommonTitleRecycle {
	private static final String TAG = "DownloadView";
	private SettingRingMenu mMenu;

	public static final String DOWNLOADURL = "DOWNLOADURL";

	private AmazingListView mListView;
	
	private DownloadListAdapter mAdapter;
	FlushDataView mLoadingView;
	private TextView mEmptyView;
	private TextView mTotalSavedSizeView;
	private LinearLayout mTotalSavedView;
	private ImageView mMaskView;
	
	/**
	 * Stays false until the first full task list is handled, so refreshListView can tell still
	 * loading (empty view hidden) from truly empty (empty view shown).
	 */
	boolean mFinishLoading = false;
	
	/**
	 * The adapter reads both lists by index, with unfinished rows always shown first.
	 */
	ArrayList mUnfinishedTaskList = new ArrayList();  // elements with type TaskInfo
	ArrayList mFinishedTaskList = new ArrayList();    // elements with type TaskInfo
	/**
	 * Keyed by mTaskId with CacheRecord values; entries are rebuilt by the cacheTask methods and
	 * removed on delete.
	 */
	SparseArray mCacheRecordMap = new SparseArray();
	
	/**
	 * Shared with the adapter, which swaps action buttons to 删除 when true; refreshListView forces
	 * it false when both lists are empty.
	 */
	boolean mIsEditMode = false;

	Activity mParentActivity = null;
	CommonTitleView mTitleView;
	Context mCurContext;

	// 监听各种下载任务的变动
	MessageCallback mTaskListener = new MessageCallback() {
		@Override
		public void handleMessage(Message msg) {
			// 任务列表有变动
			if (msg.what == 507) {
				// The payload is the full task list; each task is placed in a list by record type
				// and state, and its cache entry is rebuilt.
				ArrayList taskList = (ArrayList) (msg.obj);

				for (int i = 0; i < taskList.size(); i++) {
					TaskInfo taskInfo = (TaskInfo) taskList.get(i);

					// 添加APP记录关联的TaskInfo信息
					DownloadRecordItem itemRecord = DownloadRecordHelper
							.getInstance().getRecord(taskInfo.mTaskId);
					// A task with no download record cannot be shown, so the service deletes it
					// with its file and no reply handler, and the loop skips it.
					if (itemRecord == null) {
						// 查询不到下载信息记录，这里删除一下数据中残留的下载任务
						ArrayList taskIdsToDel = new ArrayList();
						taskIdsToDel.add(Integer.valueOf(taskInfo.mTaskId));
						DownloadServiceHelper.getInstance(getContext())
								.deleteTasks(taskIdsToDel, true, null);
						continue;
					}

					if (itemRecord.type.equals("app")) {
						AppDownloadRecord appRecord = (AppDownloadRecord) itemRecord;
                        // App tasks in any state but 6 go to the unfinished list unless their id
                        // is already there; state 6 goes to the finished list without a duplicate
                        // check.
                        if (taskInfo.mTaskState != 6) {
                            boolean addTask = true;

                            for (int idx = 0; idx < mUnfinishedTaskList.size(); idx++) {
                                TaskInfo checkTask = (TaskInfo) mUnfinishedTaskList.get(idx);
                                if (checkTask.mTaskId == taskInfo.mTaskId) {
                                    addTask = false;
                                }
                            }

                            if (addTask) {
                                mUnfinishedTaskList.add(taskInfo);
                            }
                        } else {
                            mFinishedTaskList.add(taskInfo);
                        }
                        
                        cacheTaskForAppRecord(taskInfo, appRecord);
					} else if (itemRecord.type
								.equals("music")) {
					    	MusicDownloadRecord musicRecord = (MusicDownloadRecord) itemRecord;
                        // Music tasks in state 6 or 3 go to the finished list; all others go to
                        // the unfinished list with the same id check.
                        if (taskInfo.mTaskState == 6 
                            || taskInfo.mTaskState == 3) {
                            mFinishedTaskList.add(taskInfo);
                        } else {
                            boolean addTask = true;

                            for (int idx = 0; idx < mUnfinishedTaskList.size(); idx++) {
                                TaskInfo checkTask = (TaskInfo) mUnfinishedTaskList.get(idx);
                                if (checkTask.mTaskId == taskInfo.mTaskId) {
                                    addTask = false;
                                }
                            }

                            if (addTask) {
                                mUnfinishedTaskList.add(taskInfo);
                            }
                        }
                        
                        cacheTaskForMusicRecord(taskInfo, musicRecord);
                    }
				}

				// Marking loading as done before refreshListView lets an empty result show the
				// empty view.
				mFinishLoading = true;

                mLoadingView.stopLoading();
                mLoadingView.setVisibility(View.INVISIBLE);
                
                // Both lists are put in ascending task-id order on each full load.
                Collections.sort(mUnfinishedTaskList, mCompareWithTaskId);
                Collections.sort(mFinishedTaskList, mCompareWithTaskId);
                
				refreshListView();
			} else if (msg.what == 510) {
				// The payload is an add or delete record; operationType 0 adds and any other value
				// deletes.
				DownloadEngine.AddDeleteRecord record = (DownloadEngine.AddDeleteRecord) (msg.obj);

				if (record.operationType == 0) {
					// Only an id not already in the unfinished list is added, and its cache is
					// built only in that case.
					boolean addTask = true;

					for (int idx = 0; idx < mUnfinishedTaskList.size(); idx++) {
						TaskInfo checkTask = (TaskInfo) mUnfinishedTaskList.get(idx);
						if (checkTask.mTaskId == record.taskInfo.mTaskId) {
							addTask = false;
						}
					}

					if (addTask) {
						mUnfinishedTaskList.add(record.taskInfo);
						
						cacheTask(record.taskInfo);
					}
				} else {
					// Delete searches the unfinished list first and the finished list only if
					// nothing matched, stopping at the first match and dropping its cache entry
					// too.
					TaskInfo delTask = null;

					for (int i = 0; i < mUnfinishedTaskList.size(); i++) {
						TaskInfo taskInfo = (TaskInfo) mUnfinishedTaskList.get(i);
						if (taskInfo.mTaskId == record.taskInfo.mTaskId) {
							delTask = taskInfo;
							mUnfinishedTaskList.remove(delTask);
							
							CacheRecord cache = (CacheRecord) mCacheRecordMap.get(delTask.mTaskId);
							if (cache != null) {
								mCacheRecordMap.remove(delTask.mTaskId);
							}
							
							break;
						}
					}

					if (delTask == null) {
						for (int i = 0; i < mFinishedTaskList.size(); i++) {
							TaskInfo taskInfo = (TaskInfo) mFinishedTaskList.get(i);
							if (taskInfo.mTaskId == record.taskInfo.mTaskId) {
								delTask = taskInfo;
								mFinishedTaskList.remove(delTask);
								
								CacheRecord cache = (CacheRecord) mCacheRecordMap.get(delTask.mTaskId);
								if (cache != null) {
									mCacheRecordMap.remove(delTask.mTaskId);
								}
								
								break;
							}
						}
					}
				}

				refreshListView();
			} else if (msg.what == 99) {
				// With arg1 0 the payload is a list of TaskInfo whose cache entries are dropped;
				// the lists and screen are left unchanged.
				if (msg.arg1 == 0) {
					ArrayList taskIds = (ArrayList)msg.obj;
					for (int i = 0; i < taskIds.size(); i++) {
						TaskInfo taskInfo = (TaskInfo) taskIds.get(i);
						mCacheRecordMap.remove(taskInfo.mTaskId);
					}
				}
			} else if (msg.what == 511) {
				// For a single task's new state, the state and paused type are copied onto the
				// held unfinished TaskInfo, the failure code only for state 4, and that task's
				// cache is refreshed.
				TaskInfo tmpTaskInfo = (TaskInfo) msg.obj;
				for (int i = 0; i < mUnfinishedTaskList.size(); i++) {
					TaskInfo taskInfo = (TaskInfo) mUnfinishedTaskList.get(i);
					if (taskInfo.mTaskId == tmpTaskInfo.mTaskId) {
						taskInfo.mTaskState = tmpTaskInfo.mTaskState;
						taskInfo.mPausedType = tmpTaskInfo.mPausedType;
						if (taskInfo.mTaskState == 4) {
							taskInfo.mTaskFailedCode = tmpTaskInfo.mTaskFailedCode;
						}
						
						refreshCacheForRunningTask(tmpTaskInfo);
						break;
					}
				}

				// The state copied above is what lets cacheTask inside handleTaskDownloadFinish
				// see state 6 and fill the finished-row fields.
				if (tmpTaskInfo.mTaskState == 6) {
					handleTaskDownloadFinish(tmpTaskInfo);
				}
			} else if (msg.what == 10001) {
				// progress changes
				List updateTasks = (List) msg.obj;

				// Progress only rewrites the cached numbers and strings of tasks that have an
				// entry; other tasks are skipped.
				for (int i = 0; i < updateTasks.size(); i++) {
					TaskInfo updateInfo = (TaskInfo) updateTasks.get(i);
					CacheRecord cache = (CacheRecord) mCacheRecordMap.get(updateInfo.mTaskId);
					if (cache != null) {
						cache.secondProgress = (int) CommonUtil.getPercent(cache.fileSize,
								cache.savedSize);
						cache.downloadedSize = updateInfo.mDownloadedSize;
						cache.progress = (int) CommonUtil.getPercent(cache.fileSize,
								cache.downloadedSize + cache.savedSize);
						cache.downloadedSizeStr = "" + CommonUtil.formatSize(cache.downloadedSize + cache.savedSize);
						cache.totalSize = "" + CommonUtil.formatSize(cache.fileSize);
						cache.speed = CommonUtil.formatSpeed(updateInfo.mDownloadSpeed, 0) + "/s";
						// A zero rate formatted as 0B/s is shown as 启动中 instead.
						if (cache.speed.equals("0B/s")) {
							cache.speed = "启动中";
						}
					}
				}
			}
		}
	};
	/**
	 * This must stay below mTaskListener: field initializers run in textual order, so the callback
	 * is already set when the weak handler wraps it.
	 */
	WeakMessageHandler mTaskHandler = new WeakMessageHandler(mTaskListener);

	/**
	 * The finished task whose file path equals apkPath, ignoring case, gets mIsRootInstalling set
	 * for state 0 and cleared for any other state. The list then redraws so the adapter switches
	 * between 安装中 and 安装.
	 */
	InstallStateListener mApkInstallObserver = new  InstallStateListener() {
        @Override
        public void onApkInstallState(String apkPath, int state) {
            CommonUtil.log(TAG, String.format("ApkInstallObserver.onApkInstallFinish, apkPath = %s, state = %d",
            								apkPath, state));
            
            // 安装中的APK
            
            TaskInfo taskInfo = null;
            
            for (int i = 0; i < mFinishedTaskList.size(); i++) {
                TaskInfo checkTaskInfo = (TaskInfo) mFinishedTaskList.get(i);
                
                if (checkTaskInfo.getFilePath().equalsIgnoreCase(apkPath)) {
                    taskInfo = checkTaskInfo;
                    break;
                }
            }
            
            if (taskInfo != null) {
                if (state == 0) {
                    taskInfo.mIsRootInstalling = true;
                } else {
                    taskInfo.mIsRootInstalling = false;
                }
                
                refreshListView();
            }
        } 
    };
    
	FrameLayout rootView = null;
	/**
	 * This constructor leaves mTitleView and mCurContext null until setCommonTitleView and
	 * setContext are called; refreshListView and the adapter's click handlers use both.
	 */
	public DownloadView(Context context, Bundle bundle) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.downloadlist, this);

		initView(view);
	}

	/**
	 * This layout-inflation constructor neither inflates downloadlist nor calls initView.
	 */
	public DownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Title view and context are set before initView, whose service callback later leads to
	 * refreshListView calls through the task handler.
	 */
	public DownloadView(Context context, CommonTitleView titleView) {
		super(context);

		mTitleView = titleView;
		mCurContext = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.downloadlist, this);

		initView(v);
	}

	// 每条下载任务缓存一份数据
    final void cacheTask(TaskInfo taskInfo) {
    	DownloadRecordItem itemRecord = DownloadRecordHelper
                .getInstance().getRecord(taskInfo.mTaskId);
    	
        if (itemRecord != null) {
            if (itemRecord.type.equals("app")) {
                AppDownloadRecord appRecord = (AppDownloadRecord) itemRecord;
                cacheTaskForAppRecord(taskInfo, appRecord);
            } else if (itemRecord.type.equals("music")) {
                MusicDownloadRecord musicRecord = (MusicDownloadRecord) itemRecord;
                cacheTaskForMusicRecord(taskInfo, musicRecord);
            }
        }
    }
    
    /**
     * Builds a new CacheRecord and stores it under the task id, replacing any earlier one; title,
     * icon and size come from the app record when there is one, else from the TaskInfo.
     */
    final void cacheTaskForAppRecord(TaskInfo taskInfo, AppDownloadRecord appRecord) {
        CacheRecord cache = new CacheRecord();
                
        if (appRecord != null) {
            cache.iconUrl = appRecord.appInfo.iconUrl;
            cache.title = appRecord.appInfo.title;
        } else {
            cache.title = taskInfo.mFileName;
        }
        
        if (appRecord != null) {
            cache.fileSize = appRecord.appInfo.size;
            cache.savedSize = getDownloadAppSavedSize(appRecord.appInfo, taskInfo);
        } else {
            cache.fileSize = taskInfo.mFileSize;
        }

        // The 省 label is set only when some bytes were saved; otherwise savedSizeStr stays null.
        if (cache.savedSize != 0) {
            cache.savedSizeStr = "省" + CommonUtil.formatSize(cache.savedSize);
        }

        // 显示节省流量
        cache.secondProgress = (int) CommonUtil.getPercent(cache.fileSize, cache.savedSize);
        cache.downloadedSize = taskInfo.mDownloadedSize;
        // Saved bytes count as already downloaded. With size 10 MB, 8 MB saved and 1 MB fetched,
        // progress is computed from 9 of 10 and secondProgress from 8 of 10, and the downloaded
        // text shows 9 MB.
        cache.progress = (int) CommonUtil.getPercent(cache.fileSize, cache.downloadedSize + cache.savedSize);

        cache.downloadedSizeStr = "" + CommonUtil.formatSize(cache.downloadedSize + cache.savedSize);
        cache.totalSize = "" + CommonUtil.formatSize(cache.fileSize);

        // The state sets the button label, drawable and speed line: 0 gives 等待中, 1 the live speed,
        // 2 depends on mPausedType 11, 10 or 9, 4 the getErrorString text, 3 and 8 校验中, 7 校验失败,
        // and 6 the install status. Other states and other paused types leave these fields unset.
        switch (taskInfo.mTaskState) {
        case 0:
            cache.operateStr = "暂停";
            cache.speed = "等待中";
            cache.operateDrawbleId = R.drawable.progressbar_pause;
            break;
        case 1:
            cache.operateStr = "暂停";
            if (taskInfo.mDownloadSpeed == 0) {
                cache.speed = "启动中";
            } else {
                cache.speed = CommonUtil.formatSpeed(taskInfo.mDownloadSpeed,
                        0) + "/s";
                if (cache.speed.equals("0B/s")) {
                    cache.speed = "启动中";
                }
            }
            cache.operateDrawbleId = R.drawable.progressbar_pause;
            break;
        case 2:
            if (taskInfo.mPausedType == 11) {
                cache.operateStr = "继续下载";
                cache.speed = "已暂停";
                cache.operateDrawbleId = R.drawable.progressbar_start;
            } else if (taskInfo.mPausedType == 10) {
                cache.operateStr = "暂停";
                cache.speed = "等待网络中";
                cache.operateDrawbleId = R.drawable.progressbar_pause;
            } else if (taskInfo.mPausedType == 9) {
                cache.operateStr = "暂停";
                cache.speed = "等待WiFi中";
                cache.operateDrawbleId = R.drawable.progressbar_pause;
            }
            break;
        case 4:
            cache.operateStr = "重试";
            cache.speed = getErrorString(taskInfo.mTaskFailedCode);
            cache.operateDrawbleId = R.drawable.progressbar_start;
            break;
        case 3:
        case 8:
            cache.operateStr = "校验中";
            cache.operateDrawbleId = R.drawable.root_loading;
            break;
        case 7:    
            cache.operateStr = "重试";
            cache.speed = "校验失败";
            cache.operateDrawbleId = R.drawable.progressbar_start;
            break;
        case 6:
            // 打开 appears only when PackageHelper reports the same version installed; a null record
            // or appInfo falls through to the install or installing labels.
            if ((appRecord != null && appRecord.appInfo != null)?PackageHelper.isSameVersionInstalled(getContext(), appRecord.appInfo.packageName, appRecord.appInfo.versionCode) : false) {
                cache.statusStr = "已安装";
                cache.operateStr = "打开";
                cache.operateDrawbleId = R.drawable.open;
            } else if (!taskInfo.mIsRootInstalling) {
                cache.statusStr = "未安装";
                cache.operateStr = "安装";
                cache.operateDrawbleId = R.drawable.progressbar_start;
            } else {
                cache.statusStr = "  ";
                cache.operateStr = "安装中";
                cache.operateDrawbleId = R.drawable.root_loading;
            }
            break;
        }
        
        mCacheRecordMap.put(taskInfo.mTaskId, cache);
    }
    
    /**
     * Works like the app version except that title and size come from musicInfo, savedSize is
     * always 0, and state 6 shows 下载完成 with 设置.
     */
    final void cacheTaskForMusicRecord(TaskInfo taskInfo, MusicDownloadRecord musicRecord) {
        CacheRecord cache = new CacheRecord();
                
        if (musicRecord != null) {
            cache.title = musicRecord.musicInfo.songName;
        } else {
            cache.title = taskInfo.mFileName;
        }
        
        if (musicRecord != null) {
            cache.fileSize = musicRecord.musicInfo.songSize;
            cache.savedSize = 0;
        } else {
            cache.fileSize = taskInfo.mFileSize;
        }

        // 显示节省流量
        cache.secondProgress = (int) CommonUtil.getPercent(cache.fileSize, cache.savedSize);
        cache.downloadedSize = taskInfo.mDownloadedSize;
        cache.progress = (int) CommonUtil.getPercent(cache.fileSize, cache.downloadedSize + cache.savedSize);

        cache.downloadedSizeStr = "" + CommonUtil.formatSize(cache.downloadedSize + cache.savedSize);
        cache.totalSize = "" + CommonUtil.formatSize(cache.fileSize);

        switch (taskInfo.mTaskState) {
        case 0:
            cache.operateStr = "暂停";
            cache.speed = "等待中";
            cache.operateDrawbleId = R.drawable.progressbar_pause;
            break;
        case 1:
            cache.operateStr = "暂停";
            if (taskInfo.mDownloadSpeed == 0) {
                cache.speed = "启动中";
            } else {
                cache.speed = CommonUtil.formatSpeed(taskInfo.mDownloadSpeed,
                        0) + "/s";
                if (cache.speed.equals("0B/s")) {
                    cache.speed = "启动中";
                }
            }
            cache.operateDrawbleId = R.drawable.progressbar_pause;
            break;
        case 2:
            if (taskInfo.mPausedType == 11) {
                cache.operateStr = "继续下载";
                cache.speed = "已暂停";
                cache.operateDrawbleId = R.drawable.progressbar_start;
            } else if (taskInfo.mPausedType == 10) {
                cache.operateStr = "暂停";
                cache.speed = "等待网络中";
                cache.operateDrawbleId = R.drawable.progressbar_pause;
            } else if (taskInfo.mPausedType == 9) {
                cache.operateStr = "暂停";
                cache.speed = "等待WiFi中";
                cache.operateDrawbleId = R.drawable.progressbar_pause;
            }
            break;
        case 4:
            cache.operateStr = "重试";
            cache.speed = getErrorString(taskInfo.mTaskFailedCode);
            cache.operateDrawbleId = R.drawable.progressbar_start;
            break;
        case 3:
        case 8:
            cache.operateStr = "校验中";
            cache.operateDrawbleId = R.drawable.root_loading;
            break;
        case 7:    
            cache.operateStr = "重试";
            cache.speed = "校验失败";
            cache.operateDrawbleId = R.drawable.progressbar_start;
            break;
        case 6:
            cache.statusStr = "下载完成";
            cache.operateStr = "设置";
            cache.operateDrawbleId = R.drawable.open;
            break;
        }
        
        mCacheRecordMap.put(taskInfo.mTaskId, cache);
    }

	/**
	 * Savings count only when the task URL is not the full file URL and matches the zip or patch
	 * URL: a size of 10,000,000 with a 2,000,000-byte patch gives 8,000,000. Null arguments or any
	 * other URL give 0.
	 */
	private long getDownloadAppSavedSize(AppInfo appInfo, TaskInfo taskInfo) {
		long savedSize = 0;
		if (appInfo != null && taskInfo != null) {
			if (!taskInfo.mUrl.equals(appInfo.fileUrl)) {
				// 只有增量下载和diff下载才计算节省的大小
				if (appInfo.zipInfo != null
						&& taskInfo.mUrl.equals(appInfo.zipInfo.url)) {
					savedSize = appInfo.size - appInfo.zipInfo.size;
				} else if (appInfo.patchInfo != null
						&& taskInfo.mUrl.equals(appInfo.patchInfo.url)) {
					savedSize = appInfo.size - appInfo.patchInfo.size;
				}
			}
		}

		return savedSize;
	}

	/**
	 * Every failure code maps to 下载失败 except those DownloadErrorCode.isOutOfMemory accepts, which
	 * read 空间不足.
	 */
	public static String getErrorString(long mTaskFailedCode) {
		String errorStr = "下载失败";
		if (DownloadErrorCode.isOutOfMemory(mTaskFailedCode)) {
			errorStr = "空间不足";
		}
		return errorStr;
	}

	/**
	 * The banner is shown with the formatted total only for positive totals; zero or below leaves
	 * its visibility as it was.
	 */
	final void handleSavedSize(long totalSaved) {
		if (totalSaved > 0) {
			mTotalSavedView.setVisibility(View.VISIBLE);
			mTotalSavedSizeView.setText(CommonUtil.formatSize(totalSaved));
		}
	}

	private void initView(View v) {
		mListView = (AmazingListView) v.findViewById(R.id.lv_amazing_download);
		
		// 初始化适配器
        mListView.setPinnedHeaderView(LayoutInflater.from(getContext()).
        					inflate(R.layout.download_header_item, mListView, false));

		// The adapter is attached before any tasks load, so it first reports zero rows.
		mAdapter = new DownloadListAdapter(this);
		mListView.setAdapter(mAdapter);

		mEmptyView = (TextView) v.findViewById(R.id.tv_empty);
		mTotalSavedView = (LinearLayout) v.findViewById(R.id.downloadTotalSaved);
		mTotalSavedSizeView = (TextView) mTotalSavedView.findViewById(R.id.percentage);

		mLoadingView = (FlushDataView) v.findViewById(R.id.loading);
		mLoadingView.showLoading();

		// Service observers are registered only once the service reports ready, and loadAllTasks
		// runs after they are in place so its reply reaches mTaskHandler.
		DownloadServiceHelper.getInstance(getContext()).addServiceStartFinishObserver(
				new DownloadServiceHelper.OnServicePreparedListener() {
					@Override
					public void onServicePrepared(
							DownloadService mDownloadService) {
						DownloadServiceHelper.getInstance(getContext()).addTaskListSizeChangedObserver(mTaskHandler);
						DownloadServiceHelper.getInstance(getContext()).addTaskStateChangedObserver(mTaskHandler);
						DownloadServiceHelper.getInstance(getContext()).addTaskProgressObserver(mTaskHandler);
						RootInstallManager.getInstance().addListener(mApkInstallObserver);
						// 初始化任务数据
						loadAllTasks();
						
						AppManager.getInstance().addInstalledPackageChangedObserver(DownloadView.this);
					}
				});
		
		// 处理节省流量 Preference
		SharedPreferences prefs = getContext().getSharedPreferences(
	                    "TOTAL_SAVED_PREFERENCE", 0);
		// The banner is filled from the stored total now and kept current through
		// onSharedPreferenceChanged.
		handleSavedSize(prefs.getLong(
                            "TOTAL_SAVED_KEY", 0L));
        prefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * VIP means logged in and flagged VIP by LoginHelper.
	 */
	final boolean isVipMember() {
	    return LoginHelper.getInstance().getIsLogged() 
                && LoginHelper.getInstance().getIsVip();
	}

	final void loadAllTasks() {
		// The reply is the full task-list message that first fills both lists.
		DownloadServiceHelper.getInstance(getContext()).getAllTasks(mTaskHandler);
	}

	/**
	 * Updates only the action and speed fields of an existing entry; a missing entry is ignored,
	 * and state 6 is left to handleTaskDownloadFinish.
	 */
	final void refreshCacheForRunningTask(TaskInfo taskInfo) {
	    CacheRecord cache = (CacheRecord) mCacheRecordMap.get(taskInfo.mTaskId);
	    
	    if (cache != null) {
    		switch (taskInfo.mTaskState) {
            case 0:
                cache.operateStr = "暂停";
                cache.speed = "等待中";
                cache.operateDrawbleId = R.drawable.progressbar_pause;
                break;
            case 1:
                cache.operateStr = "暂停";
                if (taskInfo.mDownloadSpeed == 0) {
                    cache.speed = "启动中";
                } else {
                    cache.speed = CommonUtil.formatSpeed(taskInfo.mDownloadSpeed,
                            0) + "/s";
                }
                cache.operateDrawbleId = R.drawable.progressbar_pause;
                break;
            case 2:
                if (taskInfo.mPausedType == 11) {
                    cache.operateStr = "继续下载";
                    cache.speed = "已暂停";
                    cache.operateDrawbleId = R.drawable.progressbar_start;
                } else if (taskInfo.mPausedType == 10) {
                    cache.operateStr = "暂停";
                    cache.speed = "等待网络中";
                    cache.operateDrawbleId = R.drawable.progressbar_pause;
                } else if (taskInfo.mPausedType == 9) {
                    cache.operateStr = "暂停";
                    cache.speed = "等待WiFi中";
                    cache.operateDrawbleId = R.drawable.progressbar_pause;
                }
                break;
            case 4:
                cache.operateStr = "重试";
                cache.speed = getErrorString(taskInfo.mTaskFailedCode);
                cache.operateDrawbleId = R.drawable.progressbar_start;
                break;
            case 3:
            case 8:
                cache.operateStr = "校验中";
                cache.operateDrawbleId = R.drawable.root_loading;
                break;
            case 7:    
                cache.operateStr = "重试";
                cache.speed = "校验失败";
                cache.operateDrawbleId = R.drawable.progressbar_start;
                break;
    		}
	    }
	}
	
	/**
	 * Cache and list entries go first, then the keep-file decision is read and the screen redraws;
	 * only then is the service asked to delete the task, with mTaskHandler as its reply target.
	 */
	public void deleteDownloadRecord(TaskInfo taskInfo) {
	    // 从缓存中删除
	    mCacheRecordMap.remove(taskInfo.mTaskId);
	    
		// 从下载任务列表中删除
		for (int idx = 0; idx < mUnfinishedTaskList.size(); idx++) {
			TaskInfo checkTask = (TaskInfo) mUnfinishedTaskList.get(idx);
			if (checkTask.mTaskId == taskInfo.mTaskId) {
				mUnfinishedTaskList.remove(idx);
			}
		}

		// 从已完成任务列表中删除
		for (int idx = 0; idx < mFinishedTaskList.size(); idx++) {
			TaskInfo checkTask = (TaskInfo) mFinishedTaskList.get(idx);
			if (checkTask.mTaskId == taskInfo.mTaskId) {
				mFinishedTaskList.remove(idx);
			}
		}

		// 文件删除处理
		boolean isDeleteFile = true;
		// When checkTaskUrlToReverseFile returns true the file stays on disk; otherwise it is
		// deleted with the task.
		if (DownloadViewHelper.checkTaskUrlToReverseFile(taskInfo)) {
			isDeleteFile = false;
		}

		refreshListView();

		// 数据库删除处理
		ArrayList taskIds = new ArrayList();
		taskIds.add(Integer.valueOf(taskInfo.mTaskId));
		DownloadServiceHelper.getInstance(getContext()).deleteTasks(taskIds, isDeleteFile, mTaskHandler);
	}

	public void destory() {
	    // Removes the registrations made in initView's service-ready callback.
	    AppManager.getInstance().removeInstalledPackageChangedObserver(this);
	    
		DownloadServiceHelper.getInstance(getContext()).removeTaskListSizeChangedObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskProgressObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskStateChangedObserver(mTaskHandler);
		RootInstallManager.getInstance().removeListener(mApkInstallObserver);
	}

	public void enterEditMode() {
		// Title button mode 1 pairs with edit mode on and 0 with off, matching
		// onEditBackButtonClick.
		mTitleView.switchEditBtnMode(1);
		mIsEditMode = true;
		refreshListView();
	}

	public void exitEditMode() {
		mTitleView.switchEditBtnMode(0);
		mIsEditMode = false;
		refreshListView();
	}

	@Override
	protected void finalize() throws Throwable {
		destory();
		super.finalize();
	}

	public Activity getParentActivity() {
		return mParentActivity;
	}

	/**
	 * Moves the matching unfinished task to the end of the finished list with the new file name,
	 * rebuilds its cache for the finished state and redraws; the finished list is not re-sorted
	 * until the next full load.
	 */
	public void handleTaskDownloadFinish(TaskInfo taskInfo) {
	    for (int i = 0; i < mUnfinishedTaskList.size(); i++) {
	        TaskInfo delTask = (TaskInfo) mUnfinishedTaskList.get(i);
	        if (delTask.mTaskId == taskInfo.mTaskId) {
	            // 任务下载成功
	            delTask.mFileName = taskInfo.mFileName;
	            mUnfinishedTaskList.remove(delTask);
	            mFinishedTaskList.add(delTask);
	            cacheTask(delTask);

	            refreshListView();
	            break;
	        }
	    }
	}

	@Override
	public boolean isInEditMode() {
		return mIsEditMode;
	}

	@Override
	public void onBackButtonClick() {
		// Acts only when the context's class is exactly DownloadActivity; equals does not match
		// subclasses.
		if (getContext().getClass().equals(DownloadActivity.class)) {
			exitEditMode();

			if (mParentActivity != null) {
				((DownloadActivity) mParentActivity).doFinish();
			}
		}
	}

	@Override
	public void onEditBackButtonClick(int i) {
		if (i == 1) {
			mIsEditMode = true;
		} else {
			mIsEditMode = false;
		}
		refreshListView();
	}

	@Override
	public void onInstalledPackageChanged(Intent intent) {
	    // Redrawing makes the adapter compare installed versions again, so 已安装 and 未安装 follow
	    // package changes.
	    mAdapter.notifyDataSetChanged();
	}
	
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
	    // Any key change rereads the total, and the work is posted so the banner is updated on the
	    // view's UI thread.
	    post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getContext().getSharedPreferences(
                                                "TOTAL_SAVED_PREFERENCE", 0);
                final long totalSaved = prefs.getLong(
                    "TOTAL_SAVED_KEY", 0L);
                handleSavedSize(totalSaved);
            }
        });
    }

	public void refreshListView() {
		// With no tasks the list hides and edit mode is turned off and disabled; the empty view
		// appears only after loading has finished.
		if (mUnfinishedTaskList.size() + mFinishedTaskList.size() == 0) {
			if (!mFinishLoading) {
				mEmptyView.setVisibility(View.INVISIBLE);
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
			}
			mTitleView.enableEditBtn(false);
			mListView.setVisibility(View.INVISIBLE);
			mTitleView.switchEditBtnMode(0);
			mIsEditMode = false;
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mTitleView.enableEditBtn(true);
			mTitleView.showEditBtn();
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setCommonTitleView(CommonTitleView titleView) {
		mTitleView = titleView;
	}

	public void setContext(Context context) {
		mCurContext = context;
	}

	public void setParentActivity(Activity activity) {
		mParentActivity = activity;
	}

	/**
	 * Only unfinished tasks are searched; their list index equals the adapter position because
	 * unfinished rows come first.
	 */
	public void setSelectionByUrl(String downloadUrl) {
		int position = -1;
		for (int position2 = 0; position2 < this.mUnfinishedTaskList.size(); position2++) {
			TaskInfo taskInfo = (TaskInfo) this.mUnfinishedTaskList.get(position2);
			if (taskInfo.mUrl.equals(downloadUrl)) {
				position = position2;
				break;
			}
		}

		if (-1 != position ) {
			mListView.setSelection(position);
		}
	}

	@Override
	public boolean showBackButton() {
		return true;
	}

	@Override
	public boolean showEditBackButton() {
		return true;
	}

	public void updateVipMemberTips() {
		mAdapter.notifyDataSetChanged();
	}

	public void showDeleteAnimation(View viewFrom, View viewTo, Bitmap bmpItem) {
		// The mask shrinks to 1/SCALE of its size, a fifth.
		final int SCALE = 5;
		
		// 位置校正
		Rect rectFrom = new Rect();
		Rect rectTo = new Rect();
		Rect rectScreen = new Rect();
		
		viewFrom.getGlobalVisibleRect(rectFrom);
		// Both global rects are shifted up by the window frame's top so they share the origin used
		// for the mask's margins.
		this.getWindowVisibleDisplayFrame(rectScreen);
		rectFrom.top -= rectScreen.top;
		rectFrom.bottom -= rectScreen.top;
		
		viewTo.getGlobalVisibleRect(rectTo);
		rectTo.top -= rectScreen.top;
		rectTo.bottom -= rectScreen.top;

		CommonUtil.log(TAG, "viewFrom(" + rectFrom.left + "," + rectFrom.top + ","
				+ rectFrom.right + "," + rectFrom.bottom + ")");
		CommonUtil.log(TAG, "viewTo(" + rectTo.left + "," + rectTo.top + ","
				+ rectTo.right + "," + rectTo.bottom + ")");

		// 设置位置和图片
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
		layoutParams.topMargin = rectFrom.top;
		layoutParams.leftMargin = rectFrom.left;
		layoutParams.width = rectFrom.right - rectFrom.left;
		layoutParams.height = rectFrom.bottom - rectFrom.top;

		CommonUtil.log(TAG, "(" + layoutParams.leftMargin + ","
				+ layoutParams.topMargin + ");" + "width:"
				+ layoutParams.width + ";" + "height:"
				+ layoutParams.height);
		
		if (mMaskView == null) {
		    // The mask lives in the activity layout and is cached after the first lookup; the cast
		    // needs getContext() to be a DownloadActivity.
		    DownloadActivity activity = (DownloadActivity) getContext();
		    mMaskView = (ImageView) activity.findViewById(R.id.item_delete_mask);
		}
		
		// A null bitmap falls back to the default app icon.
		if (bmpItem == null) {
			mMaskView.setImageResource(R.drawable.default_app_mid);
		} else {
			mMaskView.setImageBitmap(bmpItem);
		}
		
		mMaskView.setLayoutParams(layoutParams);
		mMaskView.requestLayout();
		mMaskView.setVisibility(View.VISIBLE);

		// 设置动画：缩放中心取在目标中心的 SCALE/(SCALE-1) 倍处，缩小后正好落在目标上
		float pivotX = (float)(((rectTo.left + rectTo.right) / 2 - rectFrom.left) * (1 + 1.0 / (SCALE - 1)));
		float pivotY = (float)(((rectTo.top + rectTo.bottom) / 2 - rectFrom.top) * (1 + 1.0 / (SCALE - 1)));
		
		ScaleAnimation scaleAnim = new ScaleAnimation(1, 1 / (float) SCALE, 1,
				1 / (float) SCALE, pivotX, pivotY);
		scaleAnim.setDuration(1000L);
		scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		scaleAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mMaskView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		mMaskView.startAnimation(scaleAnim);
	}
	
	// 引入一个简单的排序方式
	Comparator<TaskInfo> mCompareWithTaskId = new Comparator<TaskInfo>() {
        @Override
        public int compare(TaskInfo obj1, TaskInfo obj2) {
            // Sorts by ascending id; comparing instead of subtracting keeps extreme ids from
            // overflowing.
            int ret = 0;
            
            if (obj1.mTaskId == obj2.mTaskId) {
                ret = 0;
            } else if (obj1.mTaskId < obj2.mTaskId) { 
                ret = -1;
            } else {
                ret = 1;
            }
            
            return ret;
        }
    };

    /**
     * Holds the display strings and numbers for one task row, built by the cacheTask methods and
     * read by the adapter and DownloadViewItem.
     */
    public class CacheRecord {
        boolean isItemExist;
        
        String iconUrl;
        String title;
        
        String operateStr;
        int operateDrawbleId;
        
        String statusStr;
        String savedSizeStr; // 以“省”开头
        
        long savedSize;
        
        /**
         * progress and secondProgress hold the integer results of CommonUtil.getPercent;
         * downloadedSize counts only fetched bytes, while the shown downloaded size adds
         * savedSize.
         */
        int progress;
        int secondProgress;
        
        long fileSize;
        long downloadedSize;
        
        String downloadedSizeStr; // 已下载大小
        String totalSize; // 总大小
        String speed;
    }
}
