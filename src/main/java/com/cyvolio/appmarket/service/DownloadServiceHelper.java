/*
 * Starts, binds and wraps a DownloadService for the app, and forwards task operations to it. The
 * engine is started as soon as the binding connects, and it reports back through a weak message
 * handler. On that start message the helper releases any queued prepared-listeners, subscribes its
 * own task-state handler, and three seconds later resumes eligible paused tasks once per process.
 * Task-state messages then drive what happens after a download: install or notify when it
 * finishes, a storage-cleanup dialog on out-of-memory failures, and a cleanup prompt once more
 * than 20 tasks are paused. Per-task records from DownloadRecordHelper (creation network, stop
 * type, download type) decide which paused tasks resume and how progress is computed.
 */
package com.cyvolio.appmarket.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.config.AppPathUtil;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.MuzhiwanHelper;
import com.cyvolio.appmarket.app.tab.classify.ttpod.MusicInfo;
import com.cyvolio.appmarket.app.tab.download.DownloadNotificationManager;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationHomepageActivity;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.DownloadErrorCode;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import com.cyvolio.appmarket.task.DownloadRecordItem;
import com.cyvolio.appmarket.task.MusicDownloadRecord;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.helper.SignatureManager;
import com.cyvolio.appmarket.util.root.RootInstallHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton. mService is non-null only between onServiceConnected and
 * onServiceDisconnected. Methods that call mService without a check need the service bound and
 * throw NullPointerException otherwise. The checked ones log, return -1 or 0, or fall back to the
 * configured path instead.
 */
public class DownloadServiceHelper
{

    /**
     * TAG
     */
    private static final String TAG = "DownloadServiceHelper";

    /**
     * singleInstance
     */
    private static DownloadServiceHelper singleInstance = null;

    /**
     * fixed message
     **/
    public static final int WHAT_START_ENGINE = 9527;
    /**
     * Both codes are passed to the service together with mSerivceHandler, and mServiceListener
     * branches on them to tell engine-start completion from engine-stop completion.
     */
    public static final int WHAT_STOP_ENGINE = 9528;

    /**
     * Static so that the delayed resume in handlePausedTasks runs at most once per process, even
     * if the engine is started again later.
     */
    private static boolean handlePausedTasksInvoked = false;
    public static int DOWNLOAD_FINISH = 2;
    public static int SINGLE_DOWNLOAD_FINISH = 3;
    public static String latestPackageName = null;
    public static boolean sShouldSound = true;

    /**
     * get a singleInstance of {@link DownloadServiceHelper}
     */
    public static DownloadServiceHelper getInstance(Context ctx)
    {
        // Double-checked creation locked on the TAG string constant. The context from the first
        // call is kept for the process lifetime, and ctx on later calls is ignored.
        if (singleInstance == null)
        {
            synchronized (TAG)
            {
                if (singleInstance == null)
                {
                    singleInstance = new DownloadServiceHelper(ctx);
                }
            }

        }
        return singleInstance;
    }

    /**
     * Static pass-throughs to DownloadService, so they work without a bound service or an
     * instance.
     */
    public static String calFileCid(String filename)
    {
        return DownloadService.calFileCid(filename);
    }

    public static String calFileGcid(String filename)
    {
        return DownloadService.calFileGcid(filename);
    }

    public static int deleteDownloadConfigFile()
    {
        // Uses the application singleton's context, so this static cleanup can run before
        // getInstance has ever been called.
        Context context = XLMarketApplication.getInstance().getApplicationContext();

        String configFileDirFullPath;
        File configFileDir;
        // 清除下载库备份目录
        configFileDirFullPath = AppPathUtil.getDownloadLibBackupPath(context);
        // The backup path may be null and is removed whether it is a directory or a plain file.
        // The work path below is removed only when it is a directory, so a plain file there stays.
        if (configFileDirFullPath != null)
        {
            configFileDir = new File(configFileDirFullPath);
            if (configFileDir != null && configFileDir.exists())
            {
                if (configFileDir.isDirectory())
                {
                    CommonUtil.deleteRecursively(configFileDir);
                }
                else
                {
                    configFileDir.delete();
                }
            }
        }

        // 清除下载库工作目录
        configFileDirFullPath = AppPathUtil.getDownloadLibWorkPath(context);
        configFileDir = new File(configFileDirFullPath);
        if (configFileDir.exists() && configFileDir.isDirectory())
        {
            CommonUtil.deleteRecursively(configFileDir);
        }
        
        // The result is always 0; deletion outcomes are not reported.
        return 0;
    }

    /**
     * member fields
     */
    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast to DownloadService.XLBinder holds only for the in-process binder of
            // DownloadService. mService is set here, before mIsServiceReady, and readiness follows
            // later when WHAT_START_ENGINE arrives on mSerivceHandler.
            mService = ((DownloadService.XLBinder) service).getService();
            mService.startDownloadEngine(mSerivceHandler, WHAT_START_ENGINE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only mService is cleared here; mIsServiceStarted and mIsServiceReady keep their
            // values, so startDownloadService will not bind again until a stop resets the flag.
            CommonUtil.logInfo(TAG, "Downloaad Service disconnected");
            mService = null;
        }
    };

    private MessageCallback mServiceListener = new MessageCallback() {
        @Override
        public void handleMessage(Message msg)
        {
            if (WHAT_START_ENGINE == msg.what)
            {
                // Ready is set before notifying, so a listener that calls
                // addServiceStartFinishObserver from its callback is answered at once instead of
                // being added to the list being iterated.
                mIsServiceReady = true;

                for (OnServicePreparedListener listener : (List<OnServicePreparedListener>) mServiceStartFinishListeners)
                {
                    listener.onServicePrepared(mService);
                }
                // Clearing means each queued listener is called exactly once. Then mTaskHandler is
                // subscribed to state changes and handlePausedTasks is posted 3000 ms later on
                // this thread's looper.
                mServiceStartFinishListeners.clear();

                // 关注任务状态变化
                addTaskStateChangedObserver(mTaskHandler);

                // 延迟处理暂停的任务
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        handlePausedTasks();
                    }
                }, 3000);
            }
            else if (WHAT_STOP_ENGINE == msg.what)
            {
                // Both flags drop before stop listeners run. Stop listeners are called only here,
                // never immediately on registration, and the list is then cleared.
                mIsServiceStarted = false;
                mIsServiceReady = false;
                for (OnServiceStopListener listener : (List<OnServiceStopListener>) mServiceStopFinishListeners)
                {
                    listener.onServiceStop();
                }
                mServiceStopFinishListeners.clear();
            }
        }
    };

    /**
     * Field initialisers run in declaration order, so mServiceListener is already set when this
     * handler wraps it. Moving this line above it would wrap null.
     */
    WeakMessageHandler mSerivceHandler = new WeakMessageHandler(this.mServiceListener);
    Context mContext;
    DownloadService mService;
    boolean mIsServiceStarted;
    boolean mIsServiceReady;
    /**
     * Raw lists, cast to their listener types in mServiceListener. The add methods' parameter
     * types keep each list to one listener type.
     */
    List mServiceStartFinishListeners = new ArrayList();
    List mServiceStopFinishListeners = new ArrayList();

    private DownloadServiceHelper(Context ctx)
    {
        mContext = ctx;
    }

    public void addServiceStartFinishObserver(OnServicePreparedListener listener)
    {
        // Once ready, the listener is called at once with the bound service and never stored.
        // Before that it is queued once, with duplicates detected by equals.
        if (this.mIsServiceReady)
        {
            listener.onServicePrepared(this.mService);
        }
        else if (!this.mServiceStartFinishListeners.contains(listener))
        {
            this.mServiceStartFinishListeners.add(listener);
        }
    }

    public void addServiceStopFinishObserver(OnServiceStopListener listener)
    {
        // Queued until the next WHAT_STOP_ENGINE message, and added once only.
        if (!this.mServiceStopFinishListeners.contains(listener))
        {
            this.mServiceStopFinishListeners.add(listener);
        }
    }

    public void addTaskListSizeChangedObserver(Handler handler)
    {
        // With no bound service the registration is dropped after logging, so callers must
        // register again once onServicePrepared has fired. The same applies to the other observer
        // add and remove methods.
        if (this.mService == null)
        {
            CommonUtil.logInfo(TAG, "service is null");
        }
        else
        {
            mService.addTaskListSizeChangedObserver(handler);
        }
    }

    public void addTaskProgressObserver(Handler handler)
    {
        if (this.mService == null)
        {
            CommonUtil.logInfo(TAG, "service is null");
        }
        else
        {
            mService.addTaskProgressObserver(handler);
        }
    }

    /**
     * addTaskStateChangedObserver
     * 
     * @param handler
     */
    public void addTaskStateChangedObserver(Handler handler)
    {
        // Dropped silently when unbound. This helper calls it itself with mTaskHandler once the
        // engine start is reported.
        if (this.mService != null)
        {
            mService.addTaskStateChangedObserver(handler);
        }
        
    }

    /**
     * 根据url创建下载任务
     * 
     * @param url
     * @param appInfo
     * @param handler
     * @return
     */
    public boolean createAppDownloadTaskByUrl(String url, AppInfo appInfo, Handler handler)
    {
        AppDownloadRecord record = new AppDownloadRecord();
        record.appInfo = appInfo;
        // The network type at creation is kept on the record, and handlePausedTasks and
        // restartPausedTasks later compare it with the current network.
        record.createNet = DownloadRecordItem.mapStatusCode(NetworkUtil.getNetworkType(CommonUtil.getAppContext()));
        // stopType 7 is the only value the automatic-resume filters accept, so new tasks are
        // eligible for auto-resume.
        record.stopType = 7;
        // 3 = not verified yet: a download that finishes but whose build never stores its result
        // (e.g. the process dies first) is rebuilt by engineStart.
        record.verifyStatus = 3;

        // 计算本次下载类型
        record.downloadType = AppDownloadRecord.getMatchType(url, appInfo);

        // 生成任务名称
        String filename = null;
        // The task name is title plus version, with a suffix by match type: 0 none, 1 .zip, 2
        // .patch, 3 .dpatch. For example, title Foo, version 1.2 and type 2 give Foo1.2.patch. Any
        // other type leaves filename null.
        if (record.downloadType == 0)
        {
            filename = appInfo.title + appInfo.version;
        }
        else if (record.downloadType == 1)
        {
            filename = appInfo.title + appInfo.version + ".zip";
        }
        else if (record.downloadType == 2)
        {
            filename = appInfo.title + appInfo.version + ".patch";
        }
        else if (record.downloadType == 3)
        {
            filename = appInfo.title + appInfo.version + ".dpatch";
        }

        // Needs a bound service; mService is dereferenced without a check.
        boolean success = mService.createDownloadTaskByUrl(url, filename, record, handler);

        // root安装标识
        if (!BaseActivity.isRootAlarm)
        {
            // The static BaseActivity.isRootAlarm gates this block to the first app download
            // created in the process. The root-auth dialog appears only on a rooted device with
            // neither the alarm flag nor the root-install setting set.
            if (RootInstallHelper.isDeviceRooted())
            {
                if (!RootInstallHelper.hasRootAutoInstallAlarmFlag()
                        && !SettingController.getInstance().getRootDownloadedInstallFlag(CommonUtil.getAppContext()))
                {
                    RootInstallHelper.showRootAuthDialog(BaseActivity.getTopActivity());
                }
            }

            // The flag is set even on unrooted devices, so the root check never runs twice in one
            // process.
            BaseActivity.isRootAlarm = true;
        }

        return success;
    }

    /**
     * 根据url创建下载任务
     * 
     * @param url
     * @param musicInfo
     * @param handler
     * @return
     */
    public boolean createMusicDownloadTaskByUrl(String url, MusicInfo musicInfo, Handler handler)
    {
        MusicDownloadRecord record = new MusicDownloadRecord();
        record.musicInfo = musicInfo;
        record.createNet = DownloadRecordItem.mapStatusCode(NetworkUtil.getNetworkType(CommonUtil.getAppContext()));
        record.stopType = 7;
        // Same creation network, stop type and verify status as app records, so music tasks follow
        // the same auto-resume rules.
        record.verifyStatus = 3;

        // 生成任务名称
        String filename = musicInfo.singer + "_" + musicInfo.songName + ".mp3";

        // The name is singer_song.mp3; for example, singer A and song B give A_B.mp3. There is no
        // download-type matching as for apps.
        boolean success = mService.createDownloadTaskByUrl(url, filename, record, handler);
        return success;
    }

    public boolean deleteAllTasks(boolean removeFile, Handler handler)
    {
        return mService.deleteAllTasks(removeFile, handler);
    }

    /**
     * delete Task
     * 
     * @param taskIdList
     * @param delFile
     * @param handler
     */
    public boolean deleteTasks(List taskIdList, boolean delFile, Handler handler)
    {
        List list = taskIdList;
        Iterator it = list.iterator();
        // Pending notifications are removed for each id before the service deletes the tasks.
        // Every element must be an Integer, or the cast throws.
        while (it.hasNext())
        {
            Integer id = (Integer) it.next();
            int taskId = id;
            DownloadNotificationManager.getInstance().removePendingTask(taskId);
        }

        return mService.deleteTasks(taskIdList, delFile, handler);
    }

    public ArrayList getAllPausedTasks()
    {
        // Needs a bound service. handlePausedTasks and restartPausedTasks treat a null or empty
        // result as nothing to do.
        return mService.getAllPausedTasks();
    }

    public boolean getAllTasks(Handler handler)
    {
        return mService.getAllTasks(handler);
    }

    public String getDownloadPath()
    {
        // Before the service is bound, the configured path from AppPathUtil is returned instead of
        // the service's current one.
        if (this.mService == null)
        {
            return AppPathUtil.getDownloadPath(mContext);
        }
        else
        {
            return mService.getDownloadPath();
        }
    }

    public int getFinishedTaskCount()
    {
        // Plain forwarders such as this one and the unfinished-task getters need a bound service.
        return mService.getFinishedTaskCount();
    }

    /**
     * 获取正在运行的任务个数。DownloadService未启动时mService为null，此时返回0。
     * @return
     */
    public int getRunningTaskCount()
    {
        if (mService == null)
            return 0;
        else
            return mService.getRunningTaskCount();
    }

    public int getTaskProgress(TaskInfo taskInfo)
    {
        int progress = 0;
        // The result stays 0 when there is no record, when the type is neither app nor music, or
        // when an app record's downloadType is outside 0 to 3.
        DownloadRecordItem record = DownloadRecordHelper.getInstance().getRecord(taskInfo.mTaskId);
        if (record != null)
        {
            if (record.type.equals("app"))
            {
                AppDownloadRecord appDownloadRecord = (AppDownloadRecord) record;
                AppInfo appInfo = appDownloadRecord.appInfo;
                if (appDownloadRecord.downloadType == 0)
                {
                    // Progress is a percentage of the full app size. For downloadType 1–3 only the
                    // zip or patch is fetched, so (size - its size) counts as already
                    // done. Example: size 1000, patch 400, downloaded 100 gives (100 + 600) * 100
                    // / 1000 = 70.
                    progress = (int) (((double) taskInfo.mDownloadedSize) * 100 / appInfo.size);
                }
                else if (appDownloadRecord.downloadType == 1)
                {
                    // A zip download uses zipInfo.size as the fetched part, so the rest of the
                    // full size counts as already done.
                    progress = (int) (((double) (taskInfo.mDownloadedSize + appInfo.size - appInfo.zipInfo.size)) * 100 / appInfo.size);
                }
                else if (appDownloadRecord.downloadType == 2)
                {
                    progress = (int) (((double) (taskInfo.mDownloadedSize + appInfo.size - appInfo.patchInfo.size)) * 100 / appInfo.size);
                }
                else if (appDownloadRecord.downloadType == 3)
                {
                    // Type 3 (.dpatch) subtracts patchInfo.size, exactly as type 2 does.
                    progress = (int) (((double) (taskInfo.mDownloadedSize + appInfo.size - appInfo.patchInfo.size)) * 100 / appInfo.size);
                }
            }

            else if (record.type.equals("music"))
            {
                // Music progress uses the task's own mFileSize rather than any record size; for
                // example, 250 of 1000 bytes gives 25.
                progress = (int) (((double) (taskInfo.mDownloadedSize)) * 100 / taskInfo.mFileSize);
            }
        }

        return progress;
    }

    public ArrayList getUnfinishedTask()
    {
        return mService.getUnfinishedTask();
    }

    public int getUnfinishedTaskCount()
    {
        return this.mService.getUnfinishedTaskCount();
    }

    // 处理网络变化，需要执行自动恢复逻辑
    public void handleNetworkChange()
    {
        // Only acts when bound. Eligible paused tasks are resumed first, and then the service
        // handles the change itself.
        if (this.mService != null)
        {
            restartPausedTasks();
            mService.handleNetworkChange();
        }
    }

    public void handlePausedTasks()
    {
        // 避免多次调用
        if (handlePausedTasksInvoked)
        {
            return;
        }
        else
        {
            // The flag is set before the list is read, so a first call that finds no paused tasks
            // still uses up the single run.
            handlePausedTasksInvoked = true;
        }

        ArrayList allPausedTask = getAllPausedTasks();
        if (allPausedTask == null || allPausedTask.size() == 0)
        {
            return;
        }
        // The current network type is read once and compared with every record.
        int network = NetworkUtil.getNetworkType(XLMarketApplication.getInstance().getApplicationContext());
        ArrayList resumeTask = new ArrayList();
        for (int i = 0; i < allPausedTask.size(); i++)
        {
            TaskInfo tmpTask = (TaskInfo) allPausedTask.get(i);
            DownloadRecordItem record = DownloadRecordHelper.getInstance().getRecord(tmpTask.mTaskId);
            if ((record != null) && (record.createNet != -1 && record.stopType != -1))
            {
                // Records with createNet or stopType of -1 are skipped. Only stopType 7 resumes.
                // createNet 4 or 5 resume on any network other than -1, and createNet 3 resumes
                // only when the current type is 1. For example, createNet 3 on current network 4
                // stays paused, and any other createNet never resumes.
                if (record.stopType == 7)
                {
                    // 按创建任务时的网络类型和当前网络决定是否恢复
                    if (record.createNet == 4 || record.createNet == 5)
                    {
                        if (network != -1)
                        {
                            resumeTask.add(tmpTask.mTaskId);
                        }
                    }
                    else if (record.createNet == 3 && network == 1)
                    {
                        resumeTask.add(tmpTask.mTaskId);
                    }
                }
            }
        }

        // Called even with an empty list, and with no handler for the result.
        resumeTasksByApp(resumeTask, null);
    }
    /**
     * Held so a second check cannot stack another dialog while this one is showing.
     */
    private XLDialog mDialogPausedTasksOver20;

    // 暂停任务超过20个时弹框提示清理
    public void handlePausedTasksOver20()
    {
        if (mDialogPausedTasksOver20 != null && mDialogPausedTasksOver20.isShowing())
        {
            return;
        }

        ArrayList<TaskInfo> allPausedTask = this.getAllPausedTasks();
        // Strictly more than 20, so the prompt needs at least 21 paused tasks.
        if (allPausedTask.size() > 20)
        {
            SharedPreferences sp = mContext.getSharedPreferences("deletelog", Context.MODE_PRIVATE);
            // 1000*60*60*24*3 = 259,200,000 ms, which is three days and still fits in int
            // arithmetic.
            final long DALY = 1000 * 60 * 60 * 24 * 3;
            // A missing entry defaults to -1, so the interval is about the current epoch time and
            // the first check passes.
            long time = sp.getLong("time", -1);
            long nowTime = System.currentTimeMillis();
            long interval = nowTime - time;
            if (interval > DALY)
            {
                // The timestamp is saved before the dialog is built, so the three-day wait starts
                // even when no top activity exists to show it.
                sp.edit().putLong("time", nowTime).commit();
                long waitedDeletedFileSize = 0;
                for (int i = 0; i < allPausedTask.size(); i++)
                {
                    // The sum of downloaded bytes across all paused tasks is shown, formatted, as
                    // the space the clear action would free.
                    waitedDeletedFileSize += ((TaskInfo) allPausedTask.get(i)).mDownloadedSize;
                }
                String formatSize = CommonUtil.formatSize(waitedDeletedFileSize);
                String tip = String.format(CommonUtil.getStringRes(R.string.es_paused_task_over_20), formatSize);

                Activity topActivity = BaseActivity.getTopActivity();
                if (topActivity != null)
                {
                    mDialogPausedTasksOver20 = new XLDialog(topActivity);
                    mDialogPausedTasksOver20.setTitle("提示");
                    mDialogPausedTasksOver20.setMessage(tip);
                    mDialogPausedTasksOver20.setLeftBtnText("查看");
                    mDialogPausedTasksOver20.setLeftBtnListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // The left button only navigates, to tab index 4 of MainActivity.
                            MainActivity.getInstance().selectTab(4);
                        }
                    });

                    mDialogPausedTasksOver20.setRightBtnText("全部清除");
                    mDialogPausedTasksOver20.setRightBtnListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // The paused list is read again at click time, so the tasks paused at
                            // that moment are deleted, files included, with the result sent to
                            // mTaskHandler.
                            ArrayList<TaskInfo> allPausedTask = getAllPausedTasks();
                            ArrayList<Integer> temp = new ArrayList<Integer>();
                            for (int i = 0; i < allPausedTask.size(); i++)
                            {
                                temp.add(allPausedTask.get(i).mTaskId);
                            }
                            deleteTasks(temp, true, mTaskHandler);
                        }
                    });
                    mDialogPausedTasksOver20.show();
                }
            }
        }

    }

    private XLDialog mDialogOutOfMemory;

    public void handleTaskDownloadFail(TaskInfo taskInfo)
    {

        // Acts only for failure codes DownloadErrorCode marks as out of memory, only with an
        // activity in the foreground, and never while this dialog is already showing.
        if (DownloadErrorCode.isOutOfMemory(taskInfo.mTaskFailedCode) == false)
        {
            return;
        }

        if (BaseActivity.isActivityForeground() == false)
        {
            return;
        }

        if (mDialogOutOfMemory != null && mDialogOutOfMemory.isShowing())
        {
            return;
        }

        Activity topActivity = BaseActivity.getTopActivity();
        if (topActivity != null)
        {
            mDialogOutOfMemory = new XLDialog(topActivity);
            mDialogOutOfMemory.setTitle("提示");
            mDialogOutOfMemory.setMessage("SD卡空间不足导致下载失败，建议立即清理SD卡");
            mDialogOutOfMemory.setLeftBtnText("以后再说");
            mDialogOutOfMemory.setLeftBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            mDialogOutOfMemory.setRightBtnText("马上清理");
            mDialogOutOfMemory.setRightBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // The top activity is fetched again at click time, since it may differ from
                    // the one the dialog was built on.
                    Activity topActivity = BaseActivity.getTopActivity();
                    Intent intent = new Intent(topActivity, MobileExaminationHomepageActivity.class);
                    topActivity.startActivity(intent);
                    topActivity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                }
            });
            mDialogOutOfMemory.show();
        }
    }

    /**
     * 下载完成后根据状态安装软件
     * 
     * @param taskInfo
     */
    public void handleTaskDownloadFinish(TaskInfo taskInfo)
    {
        // Music records are ignored, as are tasks without a record.
        DownloadRecordItem record = DownloadRecordHelper.getInstance().getRecord(taskInfo.mTaskId);
        if (record != null)
        {
            if (record.type.equals("app"))
            {
                AppDownloadRecord appDownloadRecord = (AppDownloadRecord) record;
                // && binds tighter than ||, so this branch runs when the app is in front with an
                // activity in the foreground, or whenever the root-install setting is on. For
                // example, an app in the background with the setting on still installs here, with
                // the signature check for APKs. Failing both, a network allows a plain installApk.
                // With no network, a notification is added only when the signature does not
                // mismatch.
                if (isAppInBackground() == false && BaseActivity.isActivityForeground() == true
                        || SettingController.getInstance().getRootDownloadedInstallFlag(CommonUtil.getAppContext()))
                {
                    if (appDownloadRecord != null)
                    {
                        // GPK files need the Muzhiwan installer. Without it, only a dialog
                        // offering to download it is shown and the file is not installed.
                        if(appDownloadRecord.appInfo.isGpk)
                        {
                            if (!MuzhiwanHelper.isMuzhiwanInstalled())
                            {
                                MuzhiwanHelper.showDownloadMuzhiwanDialog();
                            }else
                            {
                                MuzhiwanHelper.installGpkByFilePath(taskInfo.getFilePath());
                            }
                        }else
                        {
                            PackageHelper.installWithSignatureCheck(CommonUtil.getAppContext(), taskInfo.getFilePath());
                        }                        
                    }
                }
                else if (CommonUtil.isNetworkAvailable(mContext))
                {
                    // Reached when the app is not in front and the root setting is off but a
                    // network is available. APKs go through installApk rather than the
                    // signature-checking variant.
                    if (appDownloadRecord != null)
                    {
                        if (appDownloadRecord.appInfo.isGpk)
                        {
                            if (!MuzhiwanHelper.isMuzhiwanInstalled())
                            {
                                MuzhiwanHelper.showDownloadMuzhiwanDialog();
                            }
                            else
                            {
                                MuzhiwanHelper.installGpkByFilePath(taskInfo.getFilePath());
                            }
                        }
                        else
                        {
                            PackageHelper.installApk(CommonUtil.getAppContext(), taskInfo.getFilePath());
                        }
                    }                   
                }
                else
                {
                    // 签名校验
                    if(!SignatureManager.getInstance().isSignatureMismatch(taskInfo.getFilePath()))
                    DownloadNotificationManager.getInstance().addNotification(taskInfo);
                }
            }
            else if (record.type.equals("music"))
            {
                // 音乐任务不做处理
            }
        }
    }

    public boolean pauseNetworkWaitingTask(int taskId, Handler handler)
    {
        // The pause, resume, query and verify forwarders all need a bound service.
        return this.mService.pauseNetworkWaitingTask(taskId, handler);
    }

    /**
     * pause Tasks
     * 
     * @param taskIdList
     * @param handler
     * @return
     */
    public boolean pauseTasks(List taskIdList, Handler handler)
    {
        return mService.pauseTasks(taskIdList, handler);
    }

    public boolean pauseTasksByApp(List taskIdList, Handler handler)
    {
        return mService.pauseTasksByApp(taskIdList, handler);
    }

    public TaskInfo queryTaskState(String filename)
    {
        return mService.queryTaskState(filename);
    }

    public void removeServiceStartFinishObserver(OnServicePreparedListener listener)
    {
        // Removal matches by equals, and an absent listener is a no-op.
        if (this.mServiceStartFinishListeners.contains(listener))
        {
            this.mServiceStartFinishListeners.remove(listener);
        }
    }

    public void removeServiceStopFinishObserver(OnServiceStopListener listener)
    {
        if (this.mServiceStopFinishListeners.contains(listener))
        {
            this.mServiceStopFinishListeners.remove(listener);
        }
    }

    public void removeTaskListSizeChangedObserver(Handler handler)
    {
        if (this.mService == null)
        {
            CommonUtil.logInfo(TAG, "service is null");
        }
        else
        {
            CommonUtil.logInfo(TAG, "service is not null");
            mService.removeTaskListSizeChangedObserver(handler);
        }
    }

    public void removeTaskProgressObserver(Handler handler)
    {
        if (this.mService == null)
        {
            CommonUtil.logInfo(TAG, "service is null");
        }
        else
        {
            CommonUtil.logInfo(TAG, "service is not null");
            this.mService.removeTaskProgressObserver(handler);
        }
    }

    /**
     * removeTaskStateChangedObserver
     * 
     * @param handler
     */
    public void removeTaskStateChangedObserver(Handler handler)
    {
        if (this.mService != null)
        {
            mService.removeTaskStateChangedObserver(handler);
        }
    }

    /**
     * Same filter as handlePausedTasks but with no once-only flag, so it runs on every network
     * change while bound.
     */
    public void restartPausedTasks()
    {
        CommonUtil.logInfo("net", "restartPausedTasks");
        ArrayList allPausedTask = getAllPausedTasks();
        if (allPausedTask == null || allPausedTask.size() == 0)
        {
            return;
        }

        int network = NetworkUtil.getNetworkType(XLMarketApplication.getInstance().getApplicationContext());
        ArrayList resumeTask = new ArrayList();
        for (int i = 0; i < allPausedTask.size(); i++)
        {
            TaskInfo tmpTask = (TaskInfo) allPausedTask.get(i);
            DownloadRecordItem record = DownloadRecordHelper.getInstance().getRecord(tmpTask.mTaskId);
            if ((record != null) && (record.createNet != -1 && record.stopType != -1))
            {
                if (record.stopType == 7)
                {
                    if (record.createNet == 4 || record.createNet == 5)
                    {
                        // 有网络即恢复
                        if (network != -1)
                        {
                            resumeTask.add(tmpTask.mTaskId);
                        }
                    }
                    else if (record.createNet == 3 && network == 1)
                    {
                        resumeTask.add(tmpTask.mTaskId);
                    }
                }
            }
        }

        CommonUtil.logInfo("net", "restartPausedTasks resumesize = " + resumeTask.size());
        resumeTasksByApp(resumeTask, null);
    }

    public boolean resumeTasks(List taskIdList, Handler handler)
    {
        return mService.resumeTasks(taskIdList, handler);
    }

    /**
     * resume Tasks
     * 
     * @param taskIdList
     * @param handler
     * @return
     */
    public boolean resumeTasksByApp(List taskIdList, Handler handler)
    {
        // Both automatic-resume paths use this by-app variant with a null handler.
        return mService.resumeTasksByApp(taskIdList, handler);
    }

    public void setDownloadPath(String path)
    {
        // When unbound the path is dropped after logging; it is not stored for later.
        if (this.mService == null)
        {
            CommonUtil.logInfo(TAG, "service is null");
        }
        else
        {
            CommonUtil.logInfo(TAG, "service is not null");
            mService.setDownloadPath(path);
        }
    }

    public int setEtmNetType(int etmNetType)
    {
        // Returns -1 before the service is bound, otherwise the service's own result.
        if (this.mService == null)
        {
            return -1;
        }

        return mService.setEtmNetType(etmNetType);
    }

    /**
     * startDownloadService
     */
    public synchronized void startDownloadService()
    {
        // Synchronized with the started flag, so repeated calls start and bind only once until
        // stopDownloadService resets it.
        if (!this.mIsServiceStarted)
        {
            SharedPreferences sp = mContext.getSharedPreferences("firstlaunch", Context.MODE_PRIVATE);
            // The key is read and written under this exact spelling. It defaults to true, so the
            // first launch, or any launch after the preferences are cleared, wipes the backup and
            // download directories before starting.
            if (sp.getBoolean("isFisrtLanuch", true))
            {
                String configFileDirFullPath;
                File configFileDir;

                // 清除下载库备份目录
                configFileDirFullPath = AppPathUtil.getDownloadLibBackupPath(mContext);
                if (configFileDirFullPath != null)
                {
                    configFileDir = new File(configFileDirFullPath);
                    if (configFileDir != null && configFileDir.exists())
                    {
                        if (configFileDir.isDirectory())
                        {
                            CommonUtil.deleteRecursively(configFileDir);
                        }
                        else
                        {
                            configFileDir.delete();
                        }
                    }
                }

                // 清除下载目录
                configFileDirFullPath = AppPathUtil.getDownloadPath(mContext);
                if (configFileDirFullPath != null)
                {
                    configFileDir = new File(configFileDirFullPath);
                    if (configFileDir != null && configFileDir.exists())
                    {
                        if (configFileDir.isDirectory())
                        {
                            CommonUtil.deleteRecursively(configFileDir);
                        }
                        else
                        {
                            configFileDir.delete();
                        }
                    }
                }
            }

            // Written false on every start, so the wipe above happens once.
            sp.edit().putBoolean("isFisrtLanuch", false).commit();

            Intent startIntent = new Intent();
            startIntent.setClass(mContext, DownloadService.class);
            // Started as well as bound, so the service keeps running until stopService even after
            // unbinding. BIND_AUTO_CREATE creates it if needed.
            mContext.startService(startIntent);
            mContext.bindService(startIntent, this.mConn, Context.BIND_AUTO_CREATE);
            // Marks it started at once. Readiness waits for WHAT_START_ENGINE in mServiceListener.
            mIsServiceStarted = true;
        }
    }

    /**
     * stopDownloadService
     */
    public synchronized void stopDownloadService()
    {
        if (this.mIsServiceStarted)
        {
            // The flag is cleared before the stop is requested. The engine reports completion as
            // WHAT_STOP_ENGINE, and the stop listeners run then. This needs mService bound.
            this.mIsServiceStarted = false;
            this.mService.stopDownloadEngine(this.mSerivceHandler, WHAT_STOP_ENGINE);
            Intent stopIntent = new Intent();
            stopIntent.setClass(mContext, DownloadService.class);
            mContext.unbindService(this.mConn);
            mContext.stopService(stopIntent);
        }
    }

    /**
     * verify Task
     * 
     * @param taskId
     */
    public boolean verifyTask(int taskId)
    {
        return mService.verifyTask(taskId);
    }

    MessageCallback mTaskListener = new MessageCallback() {

        @Override
        public void handleMessage(Message msg)
        {
            // Message 511 carries a TaskInfo; states 6, 4 and 2 go to finish, failure and
            // paused-count handling. Message 99 shows the read-only path toast.
            if (msg.what == 511)
            {
                TaskInfo task = (TaskInfo) msg.obj;
                if (task.mTaskState == 6)
                {
                    handleTaskDownloadFinish(task);
                }
                if (task.mTaskState == 4)
                {
                    // OOM,建议清理SD卡
                    handleTaskDownloadFail(task);
                }
                if (task.mTaskState == 2)
                {
                    // 暂停任务数量检测
                    handlePausedTasksOver20();
                }
            }
            else if (msg.what == 99)
            {
                // 若保存失败，则给提示
                CustomToast.makeText(mContext, CommonUtil.getStringRes(R.string.error_path_read_only), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Declared after mTaskListener so it wraps a non-null callback. It receives state changes and
     * the result of the clear-all action.
     */
    WeakMessageHandler mTaskHandler = new WeakMessageHandler(this.mTaskListener);

    private boolean isAppInBackground()
    {
        // getRunningTasks(1) returns the front task first. A null or empty list, or a front task
        // from another package, counts as background.
        ActivityManager localActivityManager = (ActivityManager) this.mContext.getSystemService("activity");
        List localList = localActivityManager.getRunningTasks(1);
        if ((localList == null) || localList.isEmpty() || (!((ActivityManager.RunningTaskInfo) localList.get(0)).topActivity.getPackageName().equals(this.mContext.getPackageName())))
            return true;
        return false;
    }

    public static abstract interface OnServicePreparedListener
    {
        /**
         * Called either at once on registration when the engine is ready, or once when the start
         * message arrives.
         */
        public abstract void onServicePrepared(DownloadService service);
    }

    public static abstract interface OnServiceStopListener
    {
        /**
         * Called once per stop message, after which the listener is removed.
         */
        public abstract void onServiceStop();
    }
}
