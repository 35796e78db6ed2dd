/*
 * Renders one row of the update list for an installed app that has a newer version, and drives
 * that update's download. setMyAppInfo stores the app, looks up an existing task by the update's
 * fileUrl and calls updateUI. updateUI picks one of three layouts: a placeholder progress layout
 * while isOneClickUpdate is set, the normal size-and-version layout, or the live download layout.
 * Download service events arrive through mTaskHandler into mTaskListener, which refreshes
 * mTaskInfo, clears isOneClickUpdate and redraws. Button clicks go either to the pre-download
 * checks or to UpdateItemView$OperateClickListener, which calls back into this view to pause,
 * resume, delete or install.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.ui.dialog.XLDialogWithCheckbox;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.DownloadEngine;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.DialogClickCallback;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.helper.SignatureManager;

import java.util.ArrayList;
import java.util.List;

public class UpdateItemView extends RelativeLayout {
	
	private static final String TAG = "UpdateItemView";
	
	/**
	 * The single task id is wrapped in a list because deleteTasks takes a list; the result is
	 * reported to mTaskHandler. OperateClickListener uses this for task states 4 and 7.
	 */
	final void deleteTask(TaskInfo info) {
		ArrayList<Integer> taskList = new ArrayList<Integer>();
		taskList.add(info.mTaskId);
    	DownloadServiceHelper.getInstance(getContext()).deleteTasks(taskList, true, mTaskHandler);
	}

	/**
	 * initUI also registers mTaskHandler with the download service, so the row can receive task
	 * events from construction onward.
	 */
	public UpdateItemView(Context context) {
		super(context);
		initUI();
	}
	
	/**
	 * Long-press menu actions. Ignore shows a confirmation only while UpdateAppFilter still asks
	 * for the tips dialog; otherwise it ignores directly. Detail opens the app's detail page and
	 * records a browse event.
	 */
	UpdateAppMenu.OnClickListener mUpdateAppMenuClickListener = new UpdateAppMenu.OnClickListener() {
		@Override
		public void onClickItemIgnore() {
            if (UpdateAppFilter.shouldShowIgnoreTipsDialog(getContext()))
            {
                showIgnoreTipsDialog();
            }
            else
            {
                processIgnoreAppUpdate();
            }
		}
		
		@Override
		public void onClickItemDetail() {
			AppDetailActivity.startActvity(getContext(), mMyAppInfo.getUpdateAppInfo().detailUrl);
			StatReporter.getInstance().reportBrowseApp(mMyAppInfo.getAppName(), mMyAppInfo.clientAppInfo.packageName, mMyAppInfo.clientAppInfo.versionName, mMyAppInfo.apkSize, 320, null);
		}
	};
	
    final void showIgnoreTipsDialog()
    {
        // Both buttons dismiss the dialog, but only the right button goes on to ignore the update,
        // so the left button closes it with no other effect.
        final XLDialogWithCheckbox checkbox = new XLDialogWithCheckbox(getContext());
        DialogInterface.OnClickListener leftClick = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface v, int arg1) {
                if (checkbox != null && checkbox.isShowing()) {
                    checkbox.dismiss();
                }
            }
        };
        DialogInterface.OnClickListener rightClick = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface v, int arg1) {
                if (checkbox != null && checkbox.isShowing()) {
                    checkbox.dismiss();
                    
                    // The do-not-show-again choice is saved only when the box is ticked at
                    // confirmation time; the box starts unticked, as set below.
                    if (checkbox.getCheckboxState())
                    {
                        UpdateAppFilter.setNotShowIgnoreTipsDialog(getContext());
                    }
                    processIgnoreAppUpdate();
                }
            }
        };
        checkbox.setTitle(CommonUtil.getString(2131165439));
        checkbox.setMessage(CommonUtil.getString(2131165440));
        checkbox.setCheckboxText(CommonUtil.getString(2131165441));
        checkbox.setCheckboxState(false);
        checkbox.setLeftBtnText(CommonUtil.getString(2131165286));
        checkbox.setRightBtnText(CommonUtil.getString(2131165203));
        checkbox.setLeftBtnListener(leftClick);
        checkbox.setRightBtnListener(rightClick);
        checkbox.show();
    }
	
    /**
     * The manual ignore is recorded first. The manager view, reached through the MainActivity
     * singleton, then drops the package and refreshes the list.
     */
    final void processIgnoreAppUpdate() {
    	 UpdateAppFilter.ignoreAppUpdateByManual(getContext(), mMyAppInfo);
         MainActivity.getInstance().getManagerViewHelper().ignoreAppUpdateAndRefresh(mMyAppInfo.getUpdateAppInfo().packageName);
    }
    
	final void installApk(String apkPath,AppInfo appInfo) {
		PackageHelper.installApkWithDialog(getContext(),apkPath,appInfo);
	}
	
	/**
	 * Resumes only this row's task. The id goes into a list because resumeTasks takes one, and the
	 * outcome is reported back to mTaskHandler.
	 */
	final void resumeTask(TaskInfo info) {
		ArrayList<Integer> taskList = new ArrayList<Integer>();
		taskList.add(info.mTaskId);
		DownloadServiceHelper.getInstance(getContext()).resumeTasks(taskList, mTaskHandler);
	}
	
	/**
	 * Chooses what to download. A patch wins over a zip, and a zip wins over the full apk; the
	 * choice sets the url, size, file-name suffix and mode (2 patch, 1 zip, 0 full). Example: a
	 * 20,000,000-byte app with a 4,000,000-byte patch gets the patch url, size 4,000,000, a .patch
	 * name and mode 2. The task is created only when CommonUtil.checkDownloadable calls back
	 * onDownloadClick on the listener built here.
	 */
	final void createDownload(AppInfo info) {
		long size = info.size;
        int mode = 0;
        String fileName = info.title;
        String url = info.fileUrl;

        if (UpdateAppListAdapter.hasPatchInfo(info))
        {
            url = info.patchInfo.url;
            size = info.patchInfo.size;
            fileName = UpdateAppListAdapter.getFileName(fileName, ".patch");
            mode = 2;
        }
        else if (UpdateAppListAdapter.hasZipInfo(info))
        {
            url = info.zipInfo.url;
            size = info.zipInfo.size;
            fileName = UpdateAppListAdapter.getFileName(fileName, ".zip");
            mode = 1;
        }
        else
        {
            fileName = UpdateAppListAdapter.getFileName(fileName, ".apk");
        }
        
		CommonUtil.checkDownloadable(getContext(), size, 
				new UpdateItemView$CheckDownloadableListener(this, url, fileName, info, size, mode));
	}
	
	/**
	 * Returns the bytes saved by the running task by matching the task's URL. The full-file URL
	 * saves 0, a zip or patch URL saves the full size minus that package's size, and an unmatched
	 * URL also gives 0. Example: a 20,000,000-byte app whose task is on a 4,000,000-byte patch URL
	 * gives 16,000,000. fileUrl is tested first, so it takes precedence if two URLs are equal.
	 */
	private static long getSavedSize(AppInfo info, TaskInfo taskInfo) {
		long saveSize = 0;
		if (taskInfo.mUrl.equals(info.fileUrl)) {
			//do nothing
		}else if(info.zipInfo != null && taskInfo.mUrl.equals(info.zipInfo.url)) {
			saveSize = info.size - info.zipInfo.size;
		}else if(info.patchInfo != null && taskInfo.mUrl.equals(info.patchInfo.url)){
			saveSize = info.size - info.patchInfo.size;
		}
		return saveSize;
	}
	
	/**
	 * Same saving before any task exists. It takes the patch when patchInfo is non-null and
	 * otherwise the zip, which is the same preference order createDownload uses.
	 */
	private static long getSavedSize(AppInfo info) {
		long saveSize = 0;
		if(info.patchInfo != null) {
			saveSize = info.size - info.patchInfo.size;
		}else if(info.zipInfo != null) {
			saveSize = info.size - info.zipInfo.size;
		}
		return saveSize;
	}

	/**
	 * Inflates the row layout into this view and caches the children. Registration comes last, so
	 * callbacks that reach updateUI find every view field assigned.
	 */
	private void initUI() {
		LayoutInflater.from(getContext()).inflate(2130903159, this);
		appIconView = (ImageView)findViewById(R.id.app_icon);
		operateBtn = (TextView)findViewById(R.id.operator_btn);
		titleView = (TextView)findViewById(R.id.app_name);
		versionView = (TextView)findViewById(R.id.server_version);
		newVersionView = (TextView)findViewById(R.id.max_version);
		appSizeText = (TextView)findViewById(R.id.app_size);
		// Strike-through paint lets the full size appear crossed out next to the smaller needed
		// size that setAppInfo shows.
		appSizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		appNeedSizeText = (TextView)findViewById(R.id.app_need_size);
		appUpdateReasonText = (TextView)findViewById(R.id.app_update_reason);
		appBg = findViewById(R.id.app_bg);
		speedView = (TextView)findViewById(R.id.speed);
		
		downlaodInfo = findViewById(R.id.layout_v);
		saveSizeView = (TextView)findViewById(R.id.save_hint);
		downloadedView = (TextView)findViewById(R.id.downloaded_size);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		pauseProgressBar = (ProgressBar)findViewById(R.id.pause_progressBar);
		
		registerDownloadListener();
	}
	
	/**
	 * Assigned only in setMyAppInfo. The layout methods and most handler branches read it without
	 * a null check.
	 */
	MyInstalledAppInfo mMyAppInfo;

	public ImageView appIconView;
	
	public TextView operateBtn;

	public TextView titleView;

	public TextView versionView;

	public TextView appSizeText;
	
	public TextView appNeedSizeText;
	
	public TextView appUpdateReasonText;
	
	public TextView newVersionView;
	
	public View appBg;

	public TextView speedView;

	public View downlaodInfo;

	public TextView saveSizeView;

	public TextView downloadedView;

	public ProgressBar progressBar;

	public ProgressBar pauseProgressBar;
	
	/**
	 * Holds this row's download task, or null when none is known. Handler branches fill it lazily
	 * through getTaskInfo and replace it with the newer TaskInfo objects they receive.
	 */
	TaskInfo mTaskInfo = null;

	/**
	 * Receives the download service callbacks that registerDownloadListener subscribes to. Every
	 * branch that concerns this row clears isOneClickUpdate, so that updateUI leaves the
	 * placeholder layout.
	 */
	private MessageCallback mTaskListener  = new MessageCallback() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 100 and 101 redraw unconditionally, and code 100 also adopts the TaskInfo
			// carried in msg.obj.
			case 100: {
				mTaskInfo = (TaskInfo) msg.obj;
				mMyAppInfo.isOneClickUpdate = false;
				updateUI();
			}
				break;
			case 101: {
				mMyAppInfo.isOneClickUpdate = false;
				updateUI();
			}
				break;
			// The list may hold many tasks, so the row first resolves its own task and then takes
			// only the matching entry; break leaves the switch when no task exists. Only
			// setDownloadingAppInfo runs here, not updateUI, so progress ticks do not rebind the
			// title, icon or listeners.
			case 10001: {
				boolean update = false;
				@SuppressWarnings("unchecked")
				List<TaskInfo> list = (List<TaskInfo>) msg.obj;
				if (mTaskInfo == null) {
					mTaskInfo = getTaskInfo(mMyAppInfo.getUpdateAppInfo());
					if (mTaskInfo == null) {
						break;
					}
				}
				
				mMyAppInfo.isOneClickUpdate = false;
				for (TaskInfo taskInfo : list) {
					if (mTaskInfo.mTaskId == taskInfo.mTaskId) {
						mTaskInfo.mDownloadedSize = taskInfo.mDownloadedSize;
						mTaskInfo = taskInfo;
						update = true;
						break;
					}
				}

				if (update) {
					setDownloadingAppInfo();
				}
				break;
			}	
			// With operationType 0 the task is looked up if not yet known, so a task newly created
			// for this row is picked up. For any other type, a row with no known task ignores the
			// record.
			case 510: {
				DownloadEngine.AddDeleteRecord record = (DownloadEngine.AddDeleteRecord) msg.obj;
				if (record.operationType == 0) {
					if(mTaskInfo == null) {
						mTaskInfo = getTaskInfo(mMyAppInfo.getUpdateAppInfo());
						if (mTaskInfo == null) {
							break;
						}
					}
					if (record.taskInfo.mTaskId == mTaskInfo.mTaskId) {
						mMyAppInfo.isOneClickUpdate = false;
						updateUI();
					}
				}else {
					if (mTaskInfo != null) {
						if (record.taskInfo.mTaskId == mTaskInfo.mTaskId) {
							mMyAppInfo.isOneClickUpdate = false;
							updateUI();
						}
					}
				}
			}
			break;
			// Records with state 3 are skipped entirely. For any other state of this row's task,
			// the new TaskInfo replaces the cached one and the row redraws.
			case 511: {
				TaskInfo taskInfo = (TaskInfo)msg.obj;
				if (taskInfo.mTaskState != 3) {
					if (mTaskInfo == null) {
						mTaskInfo = getTaskInfo(mMyAppInfo.getUpdateAppInfo());
						if (mTaskInfo == null) {
							break;
						}
					}
					if (mTaskInfo.mTaskId == taskInfo.mTaskId) {
						// update the cached task state before replacing it
						mTaskInfo.mTaskState = taskInfo.mTaskState; 
						mTaskInfo = taskInfo;
						mMyAppInfo.isOneClickUpdate = false;
						updateUI();
					}
				}
			}
			break;
			}
		}
	};
	
	/**
	 * Instance initializers run in textual order, so mTaskListener above is assigned before this
	 * handler wraps it. Both exist before the constructor calls initUI, which registers the
	 * handler.
	 */
	WeakMessageHandler mTaskHandler = new WeakMessageHandler(mTaskListener);

	public MyInstalledAppInfo getMyAppInfo() {
		return this.mMyAppInfo;
	}

	/**
	 * Requires mTaskInfo to be non-null; both callers guarantee this, namely updateUI's task
	 * branch and the progress message after a match. Secondary progress shows the saved share, and
	 * primary progress shows saved plus downloaded bytes, both measured against the full size.
	 */
	final void setDownloadingAppInfo() {
		AppInfo updateAppInfo = this.mMyAppInfo.getUpdateAppInfo();
		hideNormalLayout();
		downlaodInfo.setVisibility(View.VISIBLE);
		
		long fullSize = updateAppInfo.size;
		long saveSize = getSavedSize(updateAppInfo, mTaskInfo);
		
		if (saveSize == 0) {
			saveSizeView.setVisibility(View.GONE);
		} else {
			saveSizeView.setVisibility(View.VISIBLE);
			saveSizeView.setText(getContext().getString(2131165237)
					+ mMyAppInfo.cache.mSaveSizeStr);
		}

		int second = (int) CommonUtil.getPercent(fullSize, saveSize);
		// Example: full size 20,000,000, saved 16,000,000 and downloaded 2,000,000 gives the
		// percentage for 18,000,000 of 20,000,000. A zero full size forces both values to 0 just
		// below.
		int progress = (int) CommonUtil.getPercent(fullSize, saveSize + mTaskInfo.mDownloadedSize);
		if (fullSize == 0 ) {
			second = 0;
			progress = second;
		} 
		// States 8 and 3 show a full bar whatever the byte counts say.
		if (mTaskInfo.mTaskState == 8 ||
				mTaskInfo.mTaskState == 3) {
			progress = 100;
		}
		progressBar.setSecondaryProgress(second);
		// Steps the bar one unit at a time toward the target. For example, going from 40 to 43
		// sets 41 and 42, then 43 after the loop. When the target is lower, the loop is skipped
		// and the bar jumps straight back.
		for (int i = progressBar.getProgress()+1; i < progress; i++) {
			progressBar.setProgress(i);
		}
		progressBar.setProgress(progress);
		
		pauseProgressBar.setSecondaryProgress(second);
		pauseProgressBar.setProgress(progress);

		String downLoadStr = mMyAppInfo.cache.mFileSize;
		// When the saving hint is visible, the total size gets a leading slash.
		if (saveSizeView.getVisibility() == View.VISIBLE) {
			downLoadStr = "/" + mMyAppInfo.cache.mFileSize;
		}
		downloadedView.setText(downLoadStr);
		speedView.setTextColor(0xFF777777);
		
		// States that no case handles, and state 2 with a pause type other than 10 or 9, keep
		// whatever speed text was shown before.
		switch (mTaskInfo.mTaskState) {
		case 0:
			operateBtn.setText(2131165286);
			speedView.setText(2131165240);
			operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837526, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			pauseProgressBar.setVisibility(View.GONE);
			break;
		case 1:
			operateBtn.setText(2131165286);
			operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837526, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			pauseProgressBar.setVisibility(View.GONE);
			// A zero speed shows a fixed text instead of a formatted rate of 0.
			if (mTaskInfo.mDownloadSpeed == 0) {
				speedView.setText(2131165241);
			} else {
				speedView.setText(CommonUtil.formatSize(mTaskInfo.mDownloadSpeed, 0) + "/s");
			}
			break;
		case 2:
			operateBtn.setText(2131165286);
			if (mTaskInfo.mPausedType == 10) {
				speedView.setText(2131165222);
			} else if (mTaskInfo.mPausedType == 9) {
				speedView.setText(2131165223);
			}
			operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837526, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			pauseProgressBar.setVisibility(View.GONE);
			break;
		case 4:
			operateBtn.setText(2131165286);
			speedView.setText(2131165282);
			speedView.setTextColor(0xFFFF0000);
			operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837526, 0, 0);
			progressBar.setVisibility(View.GONE);
			pauseProgressBar.setVisibility(View.VISIBLE);
			break;
		case 8:
		case 3:
			operateBtn.setText(2131165286);
			operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837527, 0, 0);
			speedView.setText(2131165284);
			break;
		case 7:
			operateBtn.setText(2131165286);
			speedView.setText(2131165285);
			speedView.setTextColor(0xFFFF0000);
			operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837526, 0, 0);
			break;
		case 6:
			operateBtn.setText(2131165265);
			operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837778, 0, 0);
			break;
		default:	
			break;
		}
	
	}
	
	/**
	 * Looks up the task by the full-file URL only; callers treat a null result as meaning no task
	 * for this row.
	 */
	final TaskInfo getTaskInfo(AppInfo info) {
		return DownloadServiceHelper.getInstance(getContext()).queryTaskState(info.fileUrl);
	}

	/**
	 * Placeholder download layout used while isOneClickUpdate is set. It uses the same progress
	 * arithmetic as setDownloadingAppInfo, but takes the saving from getSavedSize(AppInfo), counts
	 * 0 downloaded bytes when no task is known, and shows fixed texts matching state 0.
	 */
	private void setFakeUI() {
		
		AppInfo updateAppInfo = this.mMyAppInfo.getUpdateAppInfo();
		hideNormalLayout();
		downlaodInfo.setVisibility(View.VISIBLE);
		long fullSize = updateAppInfo.size;
		long saveSize = getSavedSize(updateAppInfo);
		if (saveSize == 0) 
			saveSizeView.setVisibility(View.GONE);
		else {
			saveSizeView.setVisibility(View.VISIBLE);
			saveSizeView.setText(getContext().getString(2131165237)
					+ mMyAppInfo.cache.mSaveSizeStr);
		}

		int second = (int) CommonUtil.getPercent(fullSize, saveSize);
		long downloadedSize = mTaskInfo != null ?  mTaskInfo.mDownloadedSize : 0L;
		int progress = (int) CommonUtil.getPercent(fullSize, saveSize + downloadedSize);
		
		if (fullSize == 0 ) {
			second = 0;
			progress = second;
		}
		progressBar.setSecondaryProgress(second);
		
		for (int i = progressBar.getProgress()+1; i < progress; i++) {
			progressBar.setProgress(i);
		}
		progressBar.setProgress(progress);

		pauseProgressBar.setSecondaryProgress(second);
		pauseProgressBar.setProgress(progress);

		String downLoadStr = mMyAppInfo.cache.mFileSize;
		if (saveSizeView.getVisibility() == View.VISIBLE) {
			downLoadStr = "/" + mMyAppInfo.cache.mFileSize;
		}
		downloadedView.setText(downLoadStr);
		speedView.setTextColor(0xFF777777);
	
		operateBtn.setText(2131165286);
		speedView.setText(2131165240);
		operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837526, 0, 0);
		progressBar.setVisibility(View.VISIBLE);
		pauseProgressBar.setVisibility(View.GONE);
		
		// In this layout a button click only writes a log line.
		operateBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.log("operateBtn.setOnClickListener", "...");
			}
		});
	}
	
	/**
	 * Rebinds the whole row. The detail click and long-press menu are attached on every call. Then
	 * the layout is chosen: the placeholder while isOneClickUpdate is set; the normal layout with
	 * a start button when no task exists; the normal layout with OperateClickListener for state 6,
	 * or state 2 with pause type 11; and otherwise the download layout.
	 */
	final void updateUI() {
		titleView.setText(mMyAppInfo.getAppName());
		appIconView.setImageDrawable(mMyAppInfo.getAppIcon());
		
		// Captured as final so the click listeners below keep the AppInfo read during this call.
		final AppInfo updateAppInfo = this.mMyAppInfo.getUpdateAppInfo(); 

		appBg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppDetailActivity.startActvity(getContext(), updateAppInfo.detailUrl);
				StatReporter.getInstance().reportBrowseApp(mMyAppInfo.getAppName(), mMyAppInfo.clientAppInfo.packageName, mMyAppInfo.clientAppInfo.versionName, mMyAppInfo.apkSize, 320, null);
			}
		});
		
		appBg.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View arg0)
            {
                new UpdateAppMenu(getContext(), mUpdateAppMenuClickListener).show();
                return true;
            }
        });
		
		if (mMyAppInfo.isOneClickUpdate) {
			setFakeUI();
		} else if (mTaskInfo == null) {
			setAppInfo(mMyAppInfo);
			operateBtn.setText(2131165267);
			operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837778, 0, 0);
			
			operateBtn.setOnClickListener(new android.view.View.OnClickListener() {
				// Before downloading, an unsupported minSdkVersion shows one confirmation dialog
				// and a changed signature shows another. The signature test runs only when the SDK
				// is supported and signatureMD5 is non-null. Each dialog's download button runs
				// the same createDownload and report as the direct path.
				@Override
				public void onClick(View v) {
					boolean needfilter = !PackageHelper.isSdkVersionSupported(updateAppInfo.minSdkVersion);
					if(needfilter){
						CommonUtil.showSdkIncompatibleDialog(getContext(), new DialogClickCallback() {
						
						@Override
						public void onDownloadClick() {
							createDownload(updateAppInfo);
							StatReporter.getInstance().reportManageApp(mMyAppInfo.getAppName(), mMyAppInfo.clientAppInfo.packageName, mMyAppInfo.clientAppInfo.versionName, 1);
						}
						
						@Override
						public void onCancelClick() {
							//do nothing
						}
					});
					}else if(updateAppInfo.signatureMD5 != null
							&& SignatureManager.getInstance().isSignatureChanged(updateAppInfo.packageName, updateAppInfo.signatureMD5)){
						CommonUtil.showSignatureChangedDialog(getContext(), mMyAppInfo.getAppName(), updateAppInfo.packageName, new DialogClickCallback() {
							
							@Override
							public void onDownloadClick() {
								createDownload(updateAppInfo);
								StatReporter.getInstance().reportManageApp(mMyAppInfo.getAppName(), mMyAppInfo.clientAppInfo.packageName, mMyAppInfo.clientAppInfo.versionName, 1);
							}
							
							@Override
							public void onCancelClick() {
								//do nothing
							}
						});
					}else{
						createDownload(updateAppInfo);
						StatReporter.getInstance().reportManageApp(mMyAppInfo.getAppName(), mMyAppInfo.clientAppInfo.packageName, mMyAppInfo.clientAppInfo.versionName, 1);
					}
				}
			});
		} else {
			// These states reuse the normal layout but keep OperateClickListener, which installs
			// for state 6 and resumes for state 2.
			if (mTaskInfo.mTaskState == 6 || 
					(mTaskInfo.mTaskState == 2 && 
					mTaskInfo.mPausedType == 11)) 
			{
				setAppInfo(mMyAppInfo);
				operateBtn.setText(2131165267);
				operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 2130837778, 0, 0);
			} else {
				setDownloadingAppInfo();
			}
			
			operateBtn.setOnClickListener(new UpdateItemView$OperateClickListener(this));
		}
	}
	
	/**
	 * The five size and version views are toggled together; callers show or hide the download
	 * block separately.
	 */
	private void hideNormalLayout() {
		appSizeText.setVisibility(View.GONE);
		appNeedSizeText.setVisibility(View.GONE);
		appUpdateReasonText.setVisibility(View.GONE);
		versionView.setVisibility(View.GONE);
		newVersionView.setVisibility(View.GONE);
	}
	
	private void showNormalLayout() {
		appSizeText.setVisibility(View.VISIBLE);
		appNeedSizeText.setVisibility(View.VISIBLE);
		appUpdateReasonText.setVisibility(View.VISIBLE);
		versionView.setVisibility(View.VISIBLE);
		newVersionView.setVisibility(View.VISIBLE);
	}
	
	/** 设置普通状态的Appinfo */
	private void setAppInfo(MyInstalledAppInfo appInfo) {
		AppInfo updateAppInfo = appInfo.getUpdateAppInfo();
		showNormalLayout();
		//隐藏进度条
		downlaodInfo.setVisibility(View.GONE);
				
		appUpdateReasonText.setText(updateAppInfo.updateReason);
		// A patch or zip is offered only when it is smaller than the full apk. The needed size is
		// then the package size, and the crossed-out full size appears only if
		// CommonUtil.shouldShowFullSize agrees. Example: a 20,000,000-byte app with a
		// 4,000,000-byte patch shows 4,000,000 as needed.
		if (UpdateAppListAdapter.hasPatchInfo(updateAppInfo) 
				&& updateAppInfo.size > updateAppInfo.patchInfo.size) {
			if (CommonUtil.shouldShowFullSize(updateAppInfo.size, updateAppInfo.patchInfo.size)) {
				appSizeText.setVisibility(View.VISIBLE);
				appSizeText.setText(CommonUtil.formatSize(updateAppInfo.size));
			}else {
				appSizeText.setVisibility(View.GONE);
			}
			appNeedSizeText.setText(CommonUtil.formatSize(updateAppInfo.patchInfo.size));
			appNeedSizeText.setTextColor(0xFF777777);
			if(updateAppInfo.isDoublePatch) {
			}
		}else if(UpdateAppListAdapter.hasZipInfo(updateAppInfo) 
				 && updateAppInfo.size > updateAppInfo.zipInfo.size) {
			if (CommonUtil.shouldShowFullSize(updateAppInfo.size, updateAppInfo.zipInfo.size)) {
				appSizeText.setVisibility(View.VISIBLE);
				appSizeText.setText(CommonUtil.formatSize(updateAppInfo.size));
			}else {
				appSizeText.setVisibility(View.GONE);
			}
			appNeedSizeText.setText(CommonUtil.formatSize(updateAppInfo.zipInfo.size));
			appNeedSizeText.setTextColor(0xFF777777);
		} else {
			// Without a smaller package, the full size is the only size shown and serves as the
			// needed size.
			appSizeText.setVisibility(View.GONE);
			appNeedSizeText.setText(CommonUtil.formatSize(updateAppInfo.size));
			appNeedSizeText.setTextColor(0xFF777777);
		}

		// When the version names match ignoring case, version codes are appended so the two
		// entries differ. Otherwise the names alone are shown, and an empty or "0" installed name
		// is replaced by a fixed string.
		if (appInfo.clientAppInfo.versionName.equalsIgnoreCase(updateAppInfo.version)) {
			versionView.setText(appInfo.clientAppInfo.versionName + "(" + appInfo.clientAppInfo.versionCode + ")");
			newVersionView.setText(getContext().getString(2131165269) +
						updateAppInfo.version + "(" + updateAppInfo.versionCode + ")");
		} else {
			if (appInfo.clientAppInfo.versionName == null 
					|| appInfo.clientAppInfo.versionName.equalsIgnoreCase("")
					|| appInfo.clientAppInfo.versionName.equalsIgnoreCase("0")) {
				versionView.setText(2131165235);
			} else {
				versionView.setText(appInfo.clientAppInfo.versionName);
			}

			newVersionView.setVisibility(View.VISIBLE);
			newVersionView.setText(getContext().getString(2131165269) +
					updateAppInfo.version);
		}
	}

	/**
	 * Registers mTaskHandler with three observer lists; unregisterDownlaodListener removes it from
	 * the same three.
	 */
	public void registerDownloadListener() {
		DownloadServiceHelper.getInstance(getContext()).addTaskListSizeChangedObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(getContext()).addTaskStateChangedObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(getContext()).addTaskProgressObserver(mTaskHandler);
	}

	/**
	 * mMyAppInfo must be set before getTaskInfo and updateUI read it. A task already in state 6
	 * clears isOneClickUpdate, so the row leaves the placeholder and its button installs the
	 * downloaded file.
	 */
	public void setMyAppInfo(MyInstalledAppInfo info) {
		this.mMyAppInfo = info;
		mTaskInfo = getTaskInfo(info.getUpdateAppInfo());
		if (mTaskInfo != null && mTaskInfo.mTaskState == 6) {
			mMyAppInfo.isOneClickUpdate = false;
		}
		updateUI();
	}

	public void unregisterDownlaodListener() {
		DownloadServiceHelper.getInstance(getContext()).removeTaskListSizeChangedObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskStateChangedObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(getContext()).removeTaskProgressObserver(mTaskHandler);
	}
	/**
	 * Removes the handler from the service when the view is finalized, in addition to any explicit
	 * call to unregisterDownlaodListener.
	 */
	@Override
	protected void finalize() throws Throwable {
		unregisterDownlaodListener();
		super.finalize();
	}

}
