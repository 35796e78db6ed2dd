/*
 * Posts one system notification, under a fixed id, that counts the files received since it was
 * last cleared. A static running total grows with each call and is reset only by
 * cancelFileTransferFinishMessage, which also removes the notification. Each post replaces the
 * earlier one and opens the transfer screen with the running total.
 */
package com.cyvolio.appmarket.app.pctransfer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.appmarket.util.CommonUtil;

public class PushFileTransferFinishMessageNotification
{
	public static final int NOTIFICATION_ID = 0xf2;
	public static final String TAG = "PushFileTransferFinishMessageNotification";
	
	private static int allFileCount = 0;
	
	private PushFileTransferFinishMessageNotification(){
	}

	public static void cancelFileTransferFinishMessage(){
		allFileCount = 0;
		NotificationManager notifyManager = (NotificationManager) CommonUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.cancel(PushFileTransferFinishMessageNotification.NOTIFICATION_ID);
	}
	
    public static void notifyFileTransferFinishMessage(int fileCount){
        
        allFileCount +=fileCount;
        String fileFinishCountStr = Integer.toString(allFileCount);
        String msg = new StringBuilder(String.valueOf(fileFinishCountStr)).append(
        "\u4e2a\u6587\u4ef6\u5df2\u63a5\u6536").toString();
        int icon = 2130837680;
        long when = System.currentTimeMillis();
        String title = "\u6587\u4ef6\u63a5\u6536\u6210\u529f";
        Notification notification = new Notification(icon, title, when);
        
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(CommonUtil.getContext(), TransferActivity.class);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        notificationIntent.putExtra("fileCount", allFileCount);
        // FLAG_UPDATE_CURRENT makes the existing pending intent carry this newest total rather
        // than the value from an earlier post.
        PendingIntent contentIntent = PendingIntent.getActivity(
        		CommonUtil.getContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(CommonUtil.getContext(), msg, "\u70b9\u51fb\u67e5\u770b", contentIntent);
        // Sound plays only on the first post after a reset. Starting from 0, a call with fileCount
        // 2 makes the total 2, which equals fileCount, so it sounds. A later call adding 1 gives 3
        // against 1 and stays silent.
        if ( allFileCount == fileCount ) {
        	notification.defaults |= Notification.DEFAULT_SOUND;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notifyManager = (NotificationManager) CommonUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(NOTIFICATION_ID, notification);
    }
}
