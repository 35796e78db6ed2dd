/*
 * Defines the string key and values placed as an extra on notification intents, so the opened
 * screen can tell which kind of push launched it.
 */
package com.cyvolio.appmarket.app.pushupdatemessage;

public class PushMessageTypeDef {

	/**
	 * Extra key under which a notification intent carries one of the type values below.
	 */
	public static final String PUSH_MSG_TYPE = "push_msg_type";

	/**
	 * 运营推送消息其中,通过PUSH_MSG_TYPE标志区分
	 */
	public static final String PUSH_MSG_TO_APP_DETAIL_BY_OPERATION = "push_msg_to_app_detail_by_operation";
	public static final String PUSH_MSG_TO_TOPIC_DETAIL_BY_OPERATION = "push_msg_to_topic_detail_by_operation";
	public static final String PUSH_MSG_TO_EVALUATE_DETAIL_BY_OPERATION = "push_msg_to_evaluate_by_operation";
	public static final String PUSH_MSG_TO_TOPIC_HOMPAGE_BY_OPERATION = "push_msg_to_topic_homepage_by_operation";
	public static final String PUSH_MSG_TO_EVALUATE_HOMEPAGE_BY_OPERATION = "push_msg_to_evaluate_homepage_by_operation";

	/**
	 * 升级推送消息
	 */
	public static final String PUSH_MSG_TO_MANAGE_UPDATE_BY_UPDATE = "push_msg_to_manager_update_by_update";
	/**
	 * PushUpdateMessageNotification puts this on the app-detail intent, and
	 * PUSH_MSG_TO_MANAGE_UPDATE_BY_UPDATE on the MainActivity intent.
	 */
	public static final String PUSH_MSG_TO_APP_DETAIL_BY_UPDATE = "push_msg_to_appdetail_by_update";

}
