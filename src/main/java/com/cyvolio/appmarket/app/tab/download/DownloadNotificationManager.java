/*
 * Singleton that tracks finished downloads and tells the user about them. addNotification puts
 * each finished task at the front of a pending list and posts a status-bar notification. It uses
 * id 3 while one task is pending, or id 2 with the pending count once more than one is pending,
 * replacing id 3. ProcessPendingTasks later drains that list. It keeps tasks that still have an
 * app record not flagged isGpk, and a dialog on the top activity asks whether to install them all.
 * The sound or vibration plays once until setDownloadFinishNotification re-arms it.
 */
package com.cyvolio.appmarket.app.tab.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.io.File;
import java.util.ArrayList;

public class DownloadNotificationManager {
    private static DownloadNotificationManager singleInstance;
    /**
     * Gates the finish sound or vibration. It is cleared after the first alert, so three downloads
     * finishing in a row alert once unless setDownloadFinishNotification sets it again in between.
     */
    private boolean mShouldSound = true;
    //已下载完成、待处理的任务列表
    private ArrayList mPendingList = new ArrayList();

    public static final int SINGLE_DOWNLOAD_FINISH = 3;//单个资源下载完毕
    public static final int MULTIPLE_DOWNLOAD_FINISH = 2;//多个资源下载完毕 

    /**
     * Linear search by task id; removes only the first match and does nothing when the id is not
     * pending.
     */
    public void removePendingTask(int taskId) {
        int ind = -1;

        for (int i = 0; i < mPendingList.size(); i++) {
            TaskInfo task = (TaskInfo) mPendingList.get(i);
            if (task.mTaskId == taskId) {
                ind = i;
                break;
            }
        }
        if (-1 != ind) {
            mPendingList.remove(ind);
        }
    }

    public void setDownloadFinishNotification() {
        mShouldSound = true;
    }

    /**
     * Tasks offered in the current install dialog; the dialog's button listeners read and clear
     * it, so it is shared between ProcessPendingTasks and those listeners.
     */
    ArrayList mTmpPendingList = new ArrayList();

    /*
     * [getInstance 单例]
     * @return DownloadNotificationManager
     */
    public synchronized static DownloadNotificationManager getInstance() {
        if (null == singleInstance) {
            singleInstance = new DownloadNotificationManager();
        }
        return singleInstance;
    }

    // 处理待处理任务链表
    public void ProcessPendingTasks() {
        Context c = XLMarketApplication.getInstance().getApplicationContext();
        mTmpPendingList.clear();
        // Filters pending tasks: null entries, tasks without an app record and tasks flagged isGpk
        // are dropped.
        for (int i = 0; i < mPendingList.size(); i++) {
            TaskInfo task = (TaskInfo) mPendingList.get(i);
            if (null != task) {
                AppDownloadRecord rec = AppDownloadManager.getInstance().getAppRecord(task.mTaskId);
                if (null != rec) {
                    // 只提示安装非游戏应用
                    if (!rec.appInfo.isGpk) {
                        mTmpPendingList.add(task);
                    }
                }
            }
        }

        // The whole pending list is emptied, dropped tasks included, so each finished task is
        // offered at most once.
        mPendingList.clear();
        int resource_cnt = mTmpPendingList.size();
        if (resource_cnt == 0) {
            return;
        }
        // Since addNotification inserts at the front, the first entry is the most recently
        // finished kept task. Its app title is shown, falling back to the file name when the
        // record is gone.
        TaskInfo firstTask = (TaskInfo) mTmpPendingList.get(0);
        AppDownloadRecord r = AppDownloadManager.getInstance().getAppRecord(firstTask.mTaskId);
        String taskName = firstTask.mFileName;
        if (null != r) {
            taskName = r.appInfo.title;
        }
        String message = "";
        // Example: three kept tasks give the multiple-task text formatted with the first title and
        // the count 3.
        if (resource_cnt == 1) {
            message = String.format(c.getResources().getString(R.string.push_downloadr_about_ask_install_singe_simple), taskName);
        } else {
            message = String.format(c.getResources().getString(R.string.push_downloadr_about_ask_install_multiple), taskName, resource_cnt);
        }

        // Labels are given as Unicode escapes; the right button installs every kept task via
        // PackageHelper, and the left one discards them.
        XLDialog dialog = new XLDialog(BaseActivity.getTopActivity());
        dialog.setTitle("\u63d0\u793a"); dialog.setMessage(message); dialog.setLeftBtnText("\u53d6\u6d88");
                dialog.setLeftBtnListener(new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mTmpPendingList.clear();
                    }
                }); dialog.setRightBtnText("\u5b89\u88c5"); dialog.setRightBtnListener(new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        for (int i = 0; i < mTmpPendingList.size(); i++) {
                            TaskInfo task = (TaskInfo) mTmpPendingList.get(i);
                            PackageHelper.installApk(BaseActivity.getTopActivity(), task.getFilePath());
                        }
                        mTmpPendingList.clear();
                    }
                }); dialog.show();
    }

    /**
     * [addNotification 添加一条下载完成通知]
     */
    public void addNotification(TaskInfo t) {

        // Added before the record lookup, so a task without a record still counts toward
        // resource_cnt and stays pending until processed or removed.
        mPendingList.add(0, t);

        Context c = XLMarketApplication.getInstance().getApplicationContext();
        AppDownloadRecord r = AppDownloadManager.getInstance().getAppRecord(t.mTaskId);
        if (null == r) {
            return;
        }
        // Counts all pending tasks, not only this one. It is at least 1 because the task was just
        // added: 1 selects the single layout, and 2 or more the multiple one.
        int resource_cnt = mPendingList.size();

        // 根据当前手机的情景模式决定响铃或者震动
        AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        int volume = am.getRingerMode();

        //单个文件下载完毕
        if (resource_cnt <= 1) {
            NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            int icon = R.drawable.icon;// 通知图标 
            String title = r.appInfo.title; // 通知标题 

            long when = System.currentTimeMillis(); // 通知出现时间 
            Notification notification = new Notification();
            notification.icon = icon;
            notification.when = when;
            notification.tickerText = title + " \u4e0b\u8f7d\u5b8c\u6bd5";

            notification.flags |= Notification.FLAG_AUTO_CANCEL;// 自动清除 

            // The setting and the flag must both allow it; in silent ringer mode neither sound nor
            // vibration is used.
            if (SettingController.getInstance().getDownloadSoundNotify(c) && mShouldSound) {
                mShouldSound = false;
                //正常模式
                if (volume == AudioManager.RINGER_MODE_NORMAL) {
                    MediaPlayer mp = MediaPlayer.create(c, R.raw.download_sound);
                    // 播放结束后再释放
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                } else if (volume == AudioManager.RINGER_MODE_VIBRATE) {//震动模式
                    notification.defaults |= Notification.DEFAULT_VIBRATE;// 调用系统震动
                }
            }

            // Stores this finished app's package name in DownloadServiceHelper's static field.
            DownloadServiceHelper.latestPackageName = r.appInfo.packageName;
            Intent intent = new Intent();
            // Records flagged isGpk open the download list in MainActivity. Others open the APK
            // file itself with the package-archive MIME type, so tapping hands it to the system
            // installer.
            if (r.appInfo.isGpk) {
                Bundle b = new Bundle();
                intent.putExtras(b);
                intent.setClass(c, MainActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("application/browseDownloadList");
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                String filePath = t.getFilePath();
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setDataAndType(uri, "application/vnd.android.package-archive");

            }

            PendingIntent pi = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(c, title, CommonUtil.getString(R.string.app_download_success_simple), pi);
            notificationManager.notify(SINGLE_DOWNLOAD_FINISH, notification);
            //多个文件下载完毕
        } else {
            // The single-task notification is removed, so only the combined one remains visible.
            cancelNotification(SINGLE_DOWNLOAD_FINISH);//取消之前在SINGLE通知栏的样式
            long when = System.currentTimeMillis();
            String title = r.appInfo.title;

            String content = title + " " + CommonUtil.getString(R.string.common_finish);
            Notification notification = new Notification(R.drawable.icon, content, when);

            Intent intent = new Intent();
            intent.putExtras(new Bundle());
            intent.setClass(c, MainActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("application/browseDownloadList");
            PendingIntent pi = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Example: with 4 pending tasks the body text is formatted with 4, while the title
            // names only the task that just finished.
            notification.setLatestEventInfo(c, content, String.format(CommonUtil.getString(R.string.task_download_finish_and_VIEW_RESOURCE_CONDITION), resource_cnt), pi);

            if (SettingController.getInstance().getDownloadSoundNotify(c) && mShouldSound) {
                mShouldSound = false;
                if (volume == AudioManager.RINGER_MODE_NORMAL) {
                    //正常模式
            		MediaPlayer mp = MediaPlayer.create(c, R.raw.download_sound);
                    mp.start();
                    // 播放结束后再释放
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });

                } else if (volume == AudioManager.RINGER_MODE_VIBRATE) {//震动模式
                    notification.defaults |= Notification.DEFAULT_VIBRATE;// 调用系统震动
                }
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;// 自动清除 
            // Unlike the single case, this notification also asks for the default light.
            notification.defaults |= Notification.DEFAULT_LIGHTS;

            NotificationManager nm = (NotificationManager) c.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            nm.notify(MULTIPLE_DOWNLOAD_FINISH, notification);
        }
    }

    public void cancelNotification(int id) {
        Context c = XLMarketApplication.getInstance().getApplicationContext();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    /**
     * Cancels both ids used by addNotification.
     */
    public void cancelAllNotifications() {
        Context c = XLMarketApplication.getInstance().getApplicationContext();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(SINGLE_DOWNLOAD_FINISH);
        nm.cancel(MULTIPLE_DOWNLOAD_FINISH);
    }
}
