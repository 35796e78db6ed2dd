/*
 * Builds and posts status-bar notifications for push messages, each opening an activity through a
 * PendingIntent when tapped. notifyMessageForOpenAppDetail always targets the app detail screen.
 * notifyMessageForOpenTab tries four private builders in a fixed order, and each one returns null
 * for any tab ID it does not handle. Both notify methods post under the same ID, so a new
 * notification replaces the one still showing.
 */
package com.cyvolio.appmarket.app.pushmessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.topic.TopicActivity;
import com.cyvolio.appmarket.app.topic.TopicDetailActivity;
import com.cyvolio.appmarket.query.MessageInfo;
import com.cyvolio.appmarket.util.CommonUtil;

public class PushMessageNotification {
	private static final String TAG = "PushMessageNotification";
	/**
	 * Both notify methods pass this same ID to NotificationManager.notify, so posting a new
	 * message replaces the earlier notification instead of adding a second one.
	 */
	public static final int ID_NOTIFICATION = 1;
	private Context mContext;

	public PushMessageNotification(Context context) {
		mContext = context;
	}

	/**
	 * Handles tab IDs "100" and "101" only. Any other ID returns null, so notifyMessageForOpenTab
	 * can move on to its next builder; the intent is built before that check and is simply
	 * dropped.
	 */
	private PendingIntent getPendingIntentToOpenDetailPage(MessageInfo msg) {
		String tabID = msg.openTab.tabId;
		String title = msg.openTab.title;
		String url = msg.url;

		Intent intent = new Intent();
		intent.setClass(mContext, AppDetailActivity.class);
		intent.putExtra("appDetailUrl", url);
		intent.putExtra("INTENT_KEY_APP_TITLE_FROM_WEB", title);
		// For "100" the detail activity is also told to show a common web page, titled with the
		// tab title.
		if (tabID.equals("100") == true) {
			intent.putExtra("isCommonWeb", true);
			intent.putExtra("commonWebTitle", title);
		}
		String type = null;
		if (tabID.equals("100") == true) {
			type = "push_msg_to_evaluate_homepage_by_operation";
		} else if (tabID.equals("101") == true) {
			type = "push_msg_to_evaluate_by_operation";
		} else {
			CommonUtil.log(TAG, "getPendingIntentToOpenDetailPage, invalid tabID : " + tabID);
			return null;
		}

		if (type != null) {
			intent.putExtra("push_msg_type", type);
		}
		intent.setAction(Intent.ACTION_VIEW);
		intent.setType("application/browserApp");
		// Request code 0 with FLAG_UPDATE_CURRENT means that if a matching pending intent already
		// exists, its extras are overwritten with these. A tap then opens the URL of the latest
		// message.
		return PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Maps "10", "20" and "30" to three MIME types. The chosen tab reaches MainActivity only
	 * through the intent type; no extras are added.
	 */
	private PendingIntent getPendingIntentToOpenHomepageTab(MessageInfo msg) {
		String tabID = msg.openTab.tabId;
		String type = null;
		if (tabID.equals("10") == true) {
			type = "application/openTabHomepage";
		} else if (tabID.equals("20") == true) {
			type = "application/openTabClassify";
		} else if (tabID.equals("30") == true) {
			type = "application/openTabManager";
		} else {
			CommonUtil.log(TAG, "getPendingIntentToOpenHomepageTab, invalid tabID : " + tabID);
			return null;
		}

		Intent intent = new Intent();
		intent.setClass(mContext, MainActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setType(type);
		return PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Handles only tab ID "201" and opens the topic detail screen with the message URL and tab
	 * title. Every other ID yields null.
	 */
	private PendingIntent getPendingIntentToOpenTopicDetailPage(MessageInfo msg) {
		String tabID = msg.openTab.tabId;
		PendingIntent pendingIntent = null;
		if (tabID.equals("201") == true) {
			String title = msg.openTab.title;
			String url = msg.url;

			Intent intent = new Intent();
			intent.setClass(mContext, TopicDetailActivity.class);
			intent.putExtra("topic_url", url);
			intent.putExtra("topic_name", title);
			String type = "push_msg_to_topic_detail_by_operation";
			if (type != null) {
				intent.putExtra("push_msg_type", type);
			}
			intent.setAction(Intent.ACTION_VIEW);
			pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			CommonUtil.log(TAG, "getPendingIntentToOpenTopicDetailPage, invalid tabID : " + tabID);
		}

		return pendingIntent;
	}

	/**
	 * Handles only tab ID "200" and opens the topic list with the message URL. Every other ID
	 * yields null; title is read but not used.
	 */
	private PendingIntent getPendingIntentToOpenTopicPage(MessageInfo msg) {
		String tabID = msg.openTab.tabId;
		PendingIntent pendingIntent = null;
		if (tabID.equals("200") == true) {
			String title = msg.openTab.title;
			String url = msg.url;

			Intent intent = new Intent();
			intent.setClass(mContext, TopicActivity.class);
			intent.putExtra("INTENT_URL", url);
			String type = "push_msg_to_topic_homepage_by_operation";
			if (type != null) {
				intent.putExtra("push_msg_type", type);
			}
			intent.setAction(Intent.ACTION_VIEW);
			intent.setType("application/browserApp");
			pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

		} else {
			CommonUtil.log(TAG, "getPendingIntentToOpenDetailPage, invalid tabID : " + tabID);
		}

		return pendingIntent;
	}

	/**
	 * Notify message for opening the detail page of an app
	 */
	public void notifyMessageForOpenAppDetail(MessageInfo msg) {
		// Builds a single intent to AppDetailActivity carrying the message URL, wraps it in a
		// pending intent and posts it with sound and auto-cancel.
		String title = msg.title;
		String content = msg.content;
		String url = msg.url;

		int icon = 2130837680;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, title, when);

		Intent intent = new Intent();
		intent.setClass(mContext, AppDetailActivity.class);
		intent.putExtra("appDetailUrl", url);

		String activityTitle = "";
		// Only "activity" messages turn the detail screen into a common web page titled with the
		// activity title. Other types open the plain app detail for the URL.
		if (msg.msgType.equals("activity") == true) {
			activityTitle = msg.activity.title;

			intent.putExtra("isCommonWeb", true);
			intent.putExtra("commonWebTitle", activityTitle);
		}

		String type = "push_msg_to_app_detail_by_operation";
		if (type != null) {
			intent.putExtra("push_msg_type", type);
		}
		intent.setAction(Intent.ACTION_VIEW);
		intent.setType("application/browserApp");
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(mContext, title, content, pendingIntent);
		// Adds the default sound to any defaults already set, and auto-cancel removes the
		// notification from the bar once it is tapped.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(ID_NOTIFICATION, notification);
	}
	
	/**
	 * Notify message for open tab
	 */
	public void notifyMessageForOpenTab(MessageInfo msg) {
		String title = msg.title;
		String content = msg.content;

		PendingIntent pendingIntent = null;
		// The four builders accept disjoint ID sets, so at most one returns non-null. For example,
		// tab ID "200" gives null from the homepage and detail builders, then a topic page intent,
		// and the topic detail builder is never called.
		pendingIntent = getPendingIntentToOpenHomepageTab(msg);
		if (pendingIntent == null) {
			pendingIntent = getPendingIntentToOpenDetailPage(msg);
		}
		if (pendingIntent == null) {
			pendingIntent = getPendingIntentToOpenTopicPage(msg);
		}
		if (pendingIntent == null) {
			pendingIntent = getPendingIntentToOpenTopicDetailPage(msg);
		}
		
		// If no builder recognised the tab ID, nothing is posted and the message is dropped except
		// for the logged line.
		if (pendingIntent != null) {
			int icon = 2130837680;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, title, when);
			notification.setLatestEventInfo(mContext, title, content, pendingIntent);
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager manager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(ID_NOTIFICATION, notification);
		}
	}
}
