/*
 * A single row in the download list that shows one download task and lets the user act on it.
 * setTaskInfo binds a TaskInfo, the DownloadRecordItem that DownloadRecordHelper returns for its
 * id, and a DownloadView.CacheRecord that holds the display strings and progress values. The row's
 * button either sends commands through DownloadServiceHelper (pause, resume through checkNetwork,
 * verify) or, in edit mode, asks the owning DownloadView to delete the record. Service messages
 * come back through mTaskListener, wrapped in mTaskHandler: a state message rewrites the cache and
 * repaints through handleTaskStateChange, and a progress message recomputes percentages and
 * repaints through updateProgress.
 */
package com.cyvolio.appmarket.app.tab.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.MuzhiwanHelper;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import com.cyvolio.appmarket.task.DownloadRecordItem;
import com.cyvolio.appmarket.task.MusicDownloadRecord;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.DialogClickCallback;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A row view tied to one DownloadView. It keeps its own copy of the task state, and writes UI text
 * into the CacheRecord object it was given, so those values stay in that object after the row is
 * rebound.
 */
public class DownloadViewItem extends RelativeLayout {
    
    ThumbnailImageView mIconView;
    private TextView mTitleView;
    TextView mSpeedView;
    private TextView mSavedSizeView;
    private TextView mDownloadedView;
    private ProgressBar mProgressBar;
    private ProgressBar mPausedProgressBar;
    TextView mOperateBtn;

    DownloadView mDownloadView;
    Button mEditBtn;
    private RelativeLayout mLeftBg;

    TaskInfo mTask;
    DownloadRecordItem mRecord;
    DownloadView.CacheRecord mCache;
    boolean mIsEditMode;

    /**
     * Inflates the row layout into this view, looks up its children and installs the click
     * handlers. The handlers read mDownloadView and mEditBtn only when they fire, so assigning
     * those fields later in the constructor is enough. mTaskHandler is already built at this point
     * because field initializers run before the constructor body.
     */
    public DownloadViewItem(Context context, DownloadView downloadView, Button editBtn) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_complex_download_base, this);
        
        mIconView = (ThumbnailImageView)findViewById(R.id.thumbnail);
        mTitleView = (TextView)findViewById(R.id.title);
        mSpeedView = (TextView)findViewById(R.id.text1);
        mSavedSizeView = (TextView)findViewById(R.id.text2);
        mDownloadedView = (TextView)findViewById(R.id.downloaded);
        
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
        mPausedProgressBar = (ProgressBar)findViewById(R.id.progressBar2);
        
        mOperateBtn = (TextView)findViewById(R.id.operate_btn);
        mOperateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // The click handler assumes setTaskInfo has already run, because it reads mTask
                // and the fields set from it without a null check. States not listed here (3, 6, 8
                // and others) make the button do nothing.
                final TaskInfo t = mTask;
                if (!mIsEditMode) {
                    switch(t.mTaskState) {
                        case 0:
                        case 1: {
                            ArrayList<Integer> tasks = new ArrayList<Integer>();
                            tasks.add(t.mTaskId);
                            // Passes mTaskHandler as the callback, so the service's reply comes
                            // back to mTaskListener like any other state message.
                            DownloadServiceHelper.getInstance(getContext()).pauseTasks(tasks, mTaskHandler);
                            break;
                        }
                        case 4:
                            checkNetwork();
                            // a failed task is only resumed through checkNetwork, without the
                            // paused-type handling
                            break;
                        case 2:
                            // Paused type 11 is resumed through checkNetwork, and types 10 and 9
                            // go through pauseNetworkWaitingTask with no callback. Any other
                            // paused type is ignored.
                            if (t.mPausedType == 11) {
                                checkNetwork();
                            } else if (t.mPausedType == 10 
                                    || t.mPausedType == 9) {
                                DownloadServiceHelper.getInstance(getContext()).pauseNetworkWaitingTask(t.mTaskId, null);
                            }
                            break;
                        case 7: 
                            // State 7 shows the "重试" label (set in mTaskListener), and pressing it
                            // asks the service to verify the task again instead of resuming it.
                            DownloadServiceHelper.getInstance(getContext()).verifyTask(t.mTaskId);
                            break;
                    }
                } else {
                    // In edit mode the button becomes "删除". The record is deleted first, and the
                    // icon for the animation is then taken from mRecord, which this row still
                    // holds after the deletion.
                    mDownloadView.deleteDownloadRecord(mTask);
                    Bitmap icon =  getRecordItemIcon(mRecord);
                    mDownloadView.showDeleteAnimation(mIconView, mEditBtn, icon);
                }
            }
        });
        
        mLeftBg = (RelativeLayout)findViewById(R.id.applist_item_left_bg);
        mLeftBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the left area opens the detail page, but only for app records that have
                // a detail URL. GPK apps have their URL rewritten by MuzhiwanHelper first. Music
                // records do nothing when tapped.
                if (mRecord != null) {
                    if (mRecord.type.equals("app")) {
                        AppDownloadRecord appRecord = (AppDownloadRecord) mRecord;
                        if (appRecord.appInfo != null && appRecord.appInfo.detailUrl != null) {
                            if (appRecord.appInfo.isGpk) {
                                AppDetailActivity.startActvity(getContext(), MuzhiwanHelper.formatDetailUrl(appRecord.appInfo.detailUrl));
                            } else {
                                AppDetailActivity.startActvity(getContext(), appRecord.appInfo.detailUrl);
                            }
                        }
                    } else if (mRecord.type.equals("music")) {
                    }
                }
            }
        });

        mLeftBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the normal click listener does not
                // also fire and open the detail page.
                mDownloadView.enterEditMode();
                
                return true;
            }
        });
        
        mDownloadView = downloadView;
        mEditBtn = editBtn;
        
        DownloadServiceHelper.getInstance(getContext()).addTaskStateChangedObserver(mTaskHandler);
        DownloadServiceHelper.getInstance(getContext()).addTaskProgressObserver(mTaskHandler);
    }
    
    /**
     * Looks up an icon for the delete animation. App records use ThumbnailManager's thumbnail for
     * iconUrl and return null when it has none. Music records decode a fixed drawable, and any
     * other record type gives null.
     */
    public static Bitmap getRecordItemIcon(DownloadRecordItem record) {
        if (record.type.equals("app")) {
            AppDownloadRecord r = (AppDownloadRecord)record;
            String iconUrl = null;
            if (r != null) {
                iconUrl = r.appInfo.iconUrl;
            }
            
            if (iconUrl != null) {
                Bitmap bmp = ThumbnailManager.getThumbnail(iconUrl, true, null);
                if (bmp != null) {
                    return bmp;
                }
            }
        } else if (record.type.equals("music")) {
            return CommonUtil.decodeResource(R.drawable.downloaded_music_icon);
        }
        
        return null;
    }
    
    /**
     * Repaints the row from mTask's state and mCache. The speed text is red for states 4 and 7 and
     * gray otherwise. The paused-style bar replaces the normal bar for state 4 and for state 2
     * with paused type 11. Both bars carry the same values, so this swap changes only how progress
     * looks.
     */
    final void handleTaskStateChange() {
        if (mTask.mTaskState == 4) {
            mSpeedView.setTextColor(getResources().getColor(R.color.deep_red));
        } else if (mTask.mTaskState == 7) {
            mSpeedView.setTextColor(getResources().getColor(R.color.deep_red));
        } else {
            mSpeedView.setTextColor(getResources().getColor(R.color.text_gray_999));
        }
        if (mTask.mTaskState == 2) {
            if (mTask.mPausedType == 11) {
                mSavedSizeView.setTextColor(getResources().getColor(R.color.text_gray_999));
                mProgressBar.setVisibility(View.GONE);
                mPausedProgressBar.setVisibility(View.VISIBLE);
            } else {
                mSavedSizeView.setTextColor(getResources().getColor(R.color.text_blue_666));
                mProgressBar.setVisibility(View.VISIBLE);
                mPausedProgressBar.setVisibility(View.GONE);
            }
        } else if (mTask.mTaskState == 4) {
            mSavedSizeView.setTextColor(getResources().getColor(R.color.text_gray_999));
            mProgressBar.setVisibility(View.GONE);
            mPausedProgressBar.setVisibility(View.VISIBLE);
        } else {
            mSavedSizeView.setTextColor(getResources().getColor(R.color.text_blue_666));
            mProgressBar.setVisibility(View.VISIBLE);
            mPausedProgressBar.setVisibility(View.GONE);
        }

        mSpeedView.setText(mCache.speed);
        // INVISIBLE rather than GONE keeps the speed text's space in the layout for states 3 and
        // 8, and the bar is shown full while those states last.
        if (mTask.mTaskState == 3 
                || mTask.mTaskState == 8) {
            mSpeedView.setVisibility(View.INVISIBLE);
            mProgressBar.setProgress(100);
        } else if (mTask.mTaskState == 7) {
            mSpeedView.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(100);
        } else {
            mSpeedView.setVisibility(View.VISIBLE);
        }
        
        // For states 3 and 8 the verifying label is written into the cache here as well, so the
        // label is right even if the state arrived without going through mTaskListener's switch.
        if (!mIsEditMode) {
            if (mTask.mTaskState == 3 
                    || mTask.mTaskState == 8) {
                mCache.operateStr = "校验中";
                mCache.operateDrawbleId = R.drawable.download_state_verifying;
            }
            
            mOperateBtn.setText(mCache.operateStr);
            mOperateBtn.setCompoundDrawablesWithIntrinsicBounds(0
                    , mCache.operateDrawbleId, 0, 0);
            
            if (mTask.mTaskState == 3 
                    || mTask.mTaskState == 8) {
                // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top
                // drawable just set. The cast relies on download_state_verifying being an
                // AnimationDrawable, and it is started so the verifying icon animates.
                AnimationDrawable ani = (AnimationDrawable)mOperateBtn.getCompoundDrawables()[1];
                ani.start();
            }
        } else {
            mOperateBtn.setText("删除");
            mOperateBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_delete_btn_selection, 0, 0);
        }
    }
    
    /**
     * Secondary progress is the part saved earlier, and primary progress is saved plus newly
     * downloaded. Both bars are set so the visible one is current whichever handleTaskStateChange
     * chose. This method resets the speed color to gray, so it must run before
     * handleTaskStateChange for the red color of states 4 and 7 to stay.
     */
    final void updateProgress() {
        mProgressBar.setSecondaryProgress(mCache.secondProgress);
        mProgressBar.setProgress(mCache.progress);
        
        mPausedProgressBar.setSecondaryProgress(mCache.secondProgress);
        mPausedProgressBar.setProgress(mCache.progress);
        
        mSpeedView.setTextColor(getResources().getColor(R.color.text_gray_999));
        mSpeedView.setText(mCache.speed);
    }
    
    /**
     * Handles service messages for this row. Nothing happens until setTaskInfo has set mTask. Code
     * 99 sets mCanDelete, code 511 carries one TaskInfo whose state changed, and code 10001
     * carries a list of TaskInfo with new progress. The last two are filtered by task id.
     */
    MessageCallback mTaskListener = new MessageCallback() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            
            if (mTask != null) {
                if (msg.what == 99) {
                    mCanDelete = true;
                } else if (msg.what == 511)
                {
                    TaskInfo task = (TaskInfo)msg.obj;
                    if (task.mTaskId == mTask.mTaskId) {
                        // Only the state and paused type are copied from the incoming task; the
                        // failure code is copied only when the state is 4. Other fields of mTask
                        // keep the values they already had.
                        mTask.mTaskState = task.mTaskState;
                        mTask.mPausedType = task.mPausedType;
                        
                        if (mTask.mTaskState == 4) {
                            mTask.mTaskFailedCode = task.mTaskFailedCode;
                        }
                        
                        // Each state sets the button label, speed text and button drawable in
                        // mCache. States not listed leave the cache unchanged, but
                        // handleTaskStateChange still repaints from it afterwards.
                        switch(task.mTaskState) {
                            case 2:
                                if (task.mPausedType == 11) {
                                    mCache.operateStr = "继续下载";
                                    mCache.speed = "已暂停";
                                    mCache.operateDrawbleId = R.drawable.download_go_btn_selection;
                                } else if (task.mPausedType == 10) {
                                    mCache.operateStr = "暂停";
                                    mCache.speed = "等待网络中";
                                    mCache.operateDrawbleId = R.drawable.download_pause_btn_selection;
                                } else if (task.mPausedType == 9) {
                                    mCache.operateStr = "暂停";
                                    mCache.speed = "等待WiFi中";
                                    mCache.operateDrawbleId = R.drawable.download_pause_btn_selection;
                                } else {
                                    mCache.operateStr = "暂停";
                                    mCache.speed = "等待网络中";
                                    mCache.operateDrawbleId = R.drawable.download_pause_btn_selection;
                                }
                                break;
                                
                            case 0:
                                mCache.operateStr = "暂停";
                                mCache.speed = "等待中";
                                mCache.operateDrawbleId = R.drawable.download_pause_btn_selection;
                                mSpeedView.setTextColor(getResources().getColor(R.color.text_gray_999));
                                break;
                                
                            case 1:
                                mCache.operateStr = "暂停";
                                // A speed of zero shows "启动中". So does a nonzero speed that
                                // formatSize, with zero decimals, still renders as exactly "0B/s".
                                if (task.mDownloadSpeed == 0) {
                                    mCache.speed = "启动中";
                                } else {
                                    mCache.speed = CommonUtil.formatSize(task.mDownloadSpeed, 0) + "/s";
                                    if (mCache.speed.equals("0B/s")) {
                                        mCache.speed = "启动中";
                                    }
                                }
                                mCache.operateDrawbleId = R.drawable.download_pause_btn_selection;
                                mSpeedView.setTextColor(getResources().getColor(R.color.text_gray_999));
                                break;
                                
                            case 8:
                            case 3:
                                mCache.operateStr = "校验中";
                                mCache.operateDrawbleId = R.drawable.download_state_verifying;
                                mCache.speed = "0B/s";
                                break;
                                
                            case 4:
                                mCache.operateStr = "重试";
                                mCache.speed = DownloadView.getErrorString(task.mTaskFailedCode);
                                mCache.operateDrawbleId = R.drawable.download_go_btn_selection;
                                break;

                            case 6:
                                // State 6 is handed to DownloadView.handleTaskDownloadFinish. The
                                // row then still repaints with the cache left as it was.
                                mDownloadView.handleTaskDownloadFinish(mTask);
                                break;

                            case 7:
                                mCache.operateStr = "重试";
                                mCache.speed = "校验失败";
                                mCache.operateDrawbleId = R.drawable.download_go_btn_selection;
                                break;
                        }
                        
                        handleTaskStateChange();
                    }
                } else if (msg.what == 10001) {
                    // Updates the first task in the list with a matching id and then returns, so
                    // any later entry with the same id is ignored. Example: fileSize 1000,
                    // savedSize 200 and a new downloadedSize 300 give a secondary value of
                    // getPercent(1000, 200) and a primary value of getPercent(1000, 500).
                    List<TaskInfo> taskList = (List<TaskInfo>)msg.obj;
                    for (TaskInfo task : taskList) {
                        if (mTask.mTaskId == task.mTaskId) {
                            mTask.mDownloadSpeed = task.mDownloadSpeed;
                            mTask.mDownloadedSize = task.mDownloadedSize;
                            
                            mCache.speed = CommonUtil.formatSize(mTask.mDownloadSpeed, 0) + "/s";
                            if (mCache.speed.equals("0B/s")) {
                                mCache.speed = "启动中";
                            }

                            mCache.downloadedSize = mTask.mDownloadedSize;
                            mCache.secondProgress = (int) CommonUtil.getPercent(mCache.fileSize, mCache.savedSize);
                            mCache.downloadedSize = mTask.mDownloadedSize;
                            mCache.progress = (int) CommonUtil.getPercent(mCache.fileSize, mCache.downloadedSize + mCache.savedSize);
                            updateProgress();
                            
                            return;
                        }
                    }
                }
            }
        };
    };
    
    /**
     * Declared after mTaskListener on purpose. Field initializers run in text order, so the
     * listener already exists when it is wrapped. This same handler is registered as the observer
     * and passed as the callback for pause and resume.
     */
    WeakMessageHandler mTaskHandler = new WeakMessageHandler(mTaskListener);
    
    boolean mCanDelete = true;
    
    /**
     * Resumes the task in state 2 or 4. When the network type is 0 and the settings do not allow
     * mobile downloads, it first shows a confirmation dialog with the remaining size; otherwise it
     * resumes at once. Other states do nothing.
     */
    public void checkNetwork() {
        if (NetworkUtil.getNetworkType(mDownloadView.getContext()) == 0 
                && !SettingController.getInstance().is2G3GDownloadAble(getContext())) {
            long fileSize = 0;
            if (mRecord != null) {
                if (mRecord.type.equals("app")) {
                    AppDownloadRecord record = (AppDownloadRecord) mRecord;
                    // The size shown depends on downloadType: the full app size, the zip size or
                    // the patch size. A downloadType not listed leaves fileSize at 0. When there
                    // is no record, the task's own file size is used instead.
                    switch(record.downloadType) {
                        case 0:
                            fileSize = record.appInfo.size;
                            break;
                        case 1:
                            fileSize = record.appInfo.zipInfo.size;
                            break;
                        case 2:
                        case 3:
                            fileSize = record.appInfo.patchInfo.size;
                            break;
                    }
                } else if (mRecord.type.equals("music")) {
                    MusicDownloadRecord musicRecord = (MusicDownloadRecord) mRecord;
                    fileSize = musicRecord.musicInfo.songSize;
                }
            } else {
                fileSize = mTask.mFileSize; 
            }
            // The dialog shows fileSize minus what is already downloaded; for example, 5000000 −
            // 1200000 = 3800000 bytes left. It is attached to BaseActivity.getTopActivity() rather
            // than to this view's context.
            CommonUtil.showMobileDownloadDialog(BaseActivity.getTopActivity(), fileSize - mTask.mDownloadedSize, new DialogClickCallback() {
                @Override public void onDownloadClick() {
                    switch(mTask.mTaskState) {
                        case 2:
                            ArrayList<Integer> idList = new ArrayList<Integer>();
                            idList.add(mTask.mTaskId);
                            DownloadServiceHelper.getInstance(getContext()).resumeTasks(idList, mTaskHandler);
                            break;
                        case 4:
                            // For state 4 the speed text and button are updated right away, before
                            // the service reports the new state in a 511 message. The dialog path
                            // shows "0B/s" here, while the direct path below shows "等待中".
                            mSpeedView.setTextColor(getResources().getColor(R.color.text_gray_999));
                            mSpeedView.setText("0B/s");
                            mOperateBtn.setText("暂停");
                            mOperateBtn.setCompoundDrawablesWithIntrinsicBounds(0
                                    , R.drawable.download_pause_btn_selection, 0, 0);
                            idList = new ArrayList<Integer>();
                            idList.add(mTask.mTaskId);
                            DownloadServiceHelper.getInstance(getContext()).resumeTasks(idList, mTaskHandler);
                            break;
                    } 
                }
                @Override public void onCancelClick() {};
            });
        } else {
            switch(mTask.mTaskState) {
                case 2:
                    ArrayList<Integer> idList = new ArrayList<Integer>();
                    idList.add(mTask.mTaskId);
                    DownloadServiceHelper.getInstance(getContext()).resumeTasks(idList, mTaskHandler);
                    break;
                case 4:
                    mSpeedView.setTextColor(getResources().getColor(R.color.text_gray_999));
                    mSpeedView.setText("等待中");
                    mOperateBtn.setText("暂停");
                    mOperateBtn.setCompoundDrawablesWithIntrinsicBounds(0
                            , R.drawable.download_pause_btn_selection, 0, 0);
                    idList = new ArrayList<Integer>();
                    idList.add(mTask.mTaskId);
                    DownloadServiceHelper.getInstance(getContext()).resumeTasks(idList, mTaskHandler);
                    break;
            }
        }
    }
    

    /**
     * This is the only place in this class that removes the observers added in the constructor,
     * and it runs only when the collector finalizes this view.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        DownloadServiceHelper.getInstance(getContext()).removeTaskProgressObserver(mTaskHandler);
        DownloadServiceHelper.getInstance(getContext()).removeTaskStateChangedObserver(mTaskHandler);
        DownloadServiceHelper.getInstance(getContext()).removeTaskListSizeChangedObserver(mTaskHandler);
    }
    
    /**
     * Binds the row to a task and its cache, and reads mTask.mTaskId, so task must not be null. If
     * DownloadRecordHelper has no record for that id, the fields still point at the new task but
     * none of the child views are updated.
     */
    public void setTaskInfo(TaskInfo task, boolean isEditMode, DownloadView.CacheRecord record) {
        mTask = task;
        mIsEditMode = isEditMode;
        mCache = record;
        mRecord = DownloadRecordHelper.getInstance().getRecord(mTask.mTaskId);
        if (mRecord != null) {
            mTitleView.setText(mCache.title);
            if (mRecord.type.equals("app")) {
                mIconView.getThumbnailWithSize(mCache.iconUrl, R.drawable.icon_default);
            } else if (mRecord.type.equals("music")) {
                mIconView.getThumbnailWithSize(mCache.iconUrl, R.drawable.downloaded_music_icon);
            }
            // A savedSize of 0 hides the saved-size text and shows the total alone. Otherwise the
            // row reads as saved size followed by "/" and the total.
            if (mCache.savedSize == 0) {
                mSavedSizeView.setVisibility(View.GONE);
                mDownloadedView.setText(mCache.totalSize);
            } else {
                mSavedSizeView.setVisibility(View.VISIBLE);
                mSavedSizeView.setText(mCache.savedSizeStr);
                mDownloadedView.setText("/" + mCache.totalSize);
            }
            
            mSpeedView.setTextColor(getResources().getColor(R.color.text_gray_999));
            
            // updateProgress runs before handleTaskStateChange so that the error colors and the
            // final progress-bar choice set by handleTaskStateChange are not overwritten.
            updateProgress();
            
            handleTaskStateChange();
        }
    }
}
