/*
 * Turns download-engine error messages into user feedback. Message 101 carries a task-creation
 * error code in arg1 and shows a toast. Message 511 carries a download-failure code and may post a
 * status-bar notification. Both handlers map several codes to one outcome by case fall-through.
 * The notification uses a fixed id, so clearTopBar can remove it statically from any caller.
 */
package com.cyvolio.appmarket.app.tab.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationHomepageActivity;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.util.CommonUtil;

/**
 * 任务默认处理对象类
 * 
 */
public class DefaultTaskHandler extends Handler {

    private static final String TAG = "DefaultTaskHandler";
    
    /**
     * Taken from the application rather than an activity, so the toasts and notifications do not
     * depend on any activity's lifetime.
     */
    Context mContext = XLMarketApplication.getInstance().getApplicationContext();
    
    /**
     * Notification id, not an error code: notifyTopBar posts under it and clearTopBar cancels it,
     * so both must use the same value.
     */
    private static final int DISK_SPACE_NOT_ENOUGH = 74;
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any other what value is ignored.
        switch (msg.what) {
            case 101:
                handleCreateTaskError(msg);
                break;
            case 511:
                handleDownloadFailError(msg);//任务下载失败
                break;

            default:
                break;
        }
    }
    

    /**
     * 下载任务创建失败执行方法
     */
    void handleCreateTaskError(Message msg) {
        CommonUtil.log(TAG, "create error:" + msg.arg1);

        // Example: arg1 3173 falls through with 112 and 102419 to the disk-space toast, while an
        // unlisted code such as 5 shows the unknown-error text.
        switch (msg.arg1) {
            case 112:
            case 3173:
            case 102419:
                CustomToast.makeText(mContext, CommonUtil.getString(R.string.task_disk_space_not_enough), Toast.LENGTH_SHORT).show();
                break;
            case 4200:
            case 102439:
                CustomToast.makeText(mContext, CommonUtil.getString(R.string.task_wns_reach_limit), Toast.LENGTH_SHORT).show();
                break;
            case 102409:
            case 4216:
                CustomToast.makeText(mContext, CommonUtil.getString(R.string.task_total_reach_limit), Toast.LENGTH_SHORT).show();
                break;
            default:
                CustomToast.makeText(mContext,CommonUtil.getString(R.string.task_unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }
    
    /**
     * 下载任务失败执行方法
     */
    void handleDownloadFailError(Message msg) {
        CommonUtil.log(TAG, "download fail error:" + msg.arg1);
        
        // Only the three disk-space codes lead to a notification; every other failure code is only
        // logged.
        switch (msg.arg1) {
            case 112:
            case 3173:
            case 102419:
                notifyTopBar(msg);
                break;
            default:
                break;
        }
    }
    
    /**
     * 通知栏提示
     */
    private void notifyTopBar(Message msg){
        
        // Nothing is posted while BaseActivity.isActivityForeground reports true.
        if(!BaseActivity.isActivityForeground()){
            NotificationManager notificationManager =  (NotificationManager)mContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Clears any earlier disk-space notification before a fresh one is posted under the
            // same id.
            notificationManager.cancel(DISK_SPACE_NOT_ENOUGH);
            
            int icon = R.drawable.icon;        // 通知图标 
            String title = CommonUtil.getString(R.string.task_disk_space_not_enough); // 通知标题 
                 
            Notification notification = new Notification(); 
            notification.icon = icon; 
            notification.when = System.currentTimeMillis(); 
            notification.tickerText = title;             //通知内容
           
            notification.flags |= Notification.FLAG_AUTO_CANCEL;// 自动清除    
            
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClass(mContext, MobileExaminationHomepageActivity.class);
                   
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
            // refreshes its extras instead of creating another.
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(
                    mContext,
                    title,
                    CommonUtil.getString(R.string.task_empty_and_refresh_soon),
                    pi);
            notificationManager.notify(DISK_SPACE_NOT_ENOUGH, notification);
        }
    }

    /**
     * 清除通知栏提示
     */
    public static void clearTopBar(){
        // Static, so callers can clear the warning without a handler instance; it uses the
        // application object as context.
        NotificationManager notificationManager =  (NotificationManager)XLMarketApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(DISK_SPACE_NOT_ENOUGH);
    }

}
