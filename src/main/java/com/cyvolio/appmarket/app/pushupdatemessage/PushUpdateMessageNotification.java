/*
 * Builds and posts the status-bar notifications for available updates. Notification id 357 carries
 * the general update list and opens MainActivity with the manage-update type. Id 358 carries a
 * single app's update and opens AppDetailActivity with that app's detail URL. Posting again under
 * the same id replaces the earlier notification, and cancelUpdateMessage removes only the one with
 * id 357.
 */
package com.cyvolio.appmarket.app.pushupdatemessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.util.Util;

/**
 * 升级消息推送类
 *
 */
public class PushUpdateMessageNotification {
	private static int UPDATE_NOTIFICATION = 357;
	/**
	 * A separate id so a single-app notification does not replace the general one.
	 */
	private static int UPDATE_NOTIFICATION_FOR_NEW_APP = UPDATE_NOTIFICATION + 1;
	private Context mContext;

	public PushUpdateMessageNotification(Context context) {
		super();
		mContext = context;
	}

	/**消息样式
	 * @param icon 图标id
	 * @param tickerText 消息内容提示语
	 * @param title	标题
	 * @param content 内容
	 */
	private void notifyMessage(int icon, String tickerText, String title,
			String content) {

		final Notification notification = new Notification();

		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.when = System.currentTimeMillis();

		// Despite its name, this is the intent opened when the notification is tapped.
		Intent deleteIntent = new Intent(mContext, MainActivity.class);
		deleteIntent.setAction("android.intent.action.VIEW");
		// setType also clears any data URI on the intent.
		deleteIntent.setType("application/openTabManager");
		deleteIntent.putExtra(PushMessageTypeDef.PUSH_MSG_TYPE,
				PushMessageTypeDef.PUSH_MSG_TO_MANAGE_UPDATE_BY_UPDATE);
		// Both pending intents use request code 0, but their intents differ in component and type,
		// so they stay separate; FLAG_UPDATE_CURRENT replaces the extras of an existing match.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(mContext, title, content, contentIntent);

		notification.defaults |= Notification.DEFAULT_SOUND;
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		((NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.notify(UPDATE_NOTIFICATION, notification);
	}

	/**
	 *主要功能：通过URL查找应用详细信息
	 * @param title 标题
	 * @param detailUrl URL
	 */
	private void notifyMessageForOpenAppDetail(String title, String detailUrl) {
		final Notification notification = new Notification();
		notification.icon = R.drawable.tray_icon_no_bg;
		notification.tickerText = Util.getString(R.string.ticker_of_appmanager_notification);
		notification.when = System.currentTimeMillis();
		Intent deleteIntent = new Intent();
		deleteIntent.setClass(mContext, AppDetailActivity.class);
		// AppDetailActivity gets the page to open under the key "appDetailUrl".
		deleteIntent.putExtra(
				"appDetailUrl",
				detailUrl);
		deleteIntent.setAction("android.intent.action.VIEW");
		deleteIntent.setType("application/browserApp");
		deleteIntent.putExtra(PushMessageTypeDef.PUSH_MSG_TYPE,
				PushMessageTypeDef.PUSH_MSG_TO_APP_DETAIL_BY_UPDATE);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The app title is inserted into the content resource string with String.format.
		notification.setLatestEventInfo(mContext,
				Util.getString(R.string.title_of_open_appdetail_notification),
				String.format(
						Util.getString(R.string.content_of_open_appdetail_notification), title),
				contentIntent);

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		((NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.notify(UPDATE_NOTIFICATION_FOR_NEW_APP, notification);
	}

	/**
	 * 可升级应用推送
	 */
	public void notifyUpdateMessage(String content) {
		// Differs from notifyUpdateMessageForInstalledApp only in the title resource, and both
		// post under id 357.
		notifyMessage(R.drawable.tray_icon_no_bg,
				Util.getString(R.string.ticker_of_appmanager_notification),
				Util.getString(R.string.title_of_appmanager_notification), content);
	}

	/**
	 * 已安装的应用中，推送升级消息
	 */
	public void notifyUpdateMessageForInstalledApp(String content) {
		notifyMessage(R.drawable.tray_icon_no_bg,
				Util.getString(R.string.ticker_of_appmanager_notification),
				Util.getString(R.string.title_of_upapp_notification), content);
	}

	/**
	 * 接收到此应用在服务器升级的推送通知
	 */
	public void notifyUpdateMessageForSingleApp(String appName,
			String appDetailUrl) {
		notifyMessageForOpenAppDetail(appName, appDetailUrl);
	}

	/**
	 * 主要功能：取消已有的消息，关闭消息栏
	 */
	public static void cancelUpdateMessage() {
		((NotificationManager) Util.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE)).cancel(
										UPDATE_NOTIFICATION);
	}

}
