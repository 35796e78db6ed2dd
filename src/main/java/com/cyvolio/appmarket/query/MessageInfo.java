package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.classify.model.AppInfo;

/**
 * Answer of queryMessage, as MessageQuery fills it. messageId 0 means no new message; the message
 * fields are then left at their defaults. appUpdate is filled for appRecommend/appUpdate messages,
 * activity for activity messages and openTab for openTab messages, from the messageData JSON.
 */
public class MessageInfo {
	public int resultCode;
	public int messageId;
	public String msgType = "";
	public String messageData = "";
	public String title = "";
	public String content = "";
	public String iconUrl = "";
	public String url = "";
	public AppInfo appUpdate = new AppInfo();
	public MessageInfo$Activity activity = new MessageInfo$Activity();
	public MessageInfo$OpenTab openTab = new MessageInfo$OpenTab();
	public int interval;
}
