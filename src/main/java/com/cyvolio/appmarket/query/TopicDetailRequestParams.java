/*
 * Settings for a topic request: topicId serves as the URL base, and zipInfo and patchInfo default
 * to 1.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class TopicDetailRequestParams {
	public String from = "mobile";
	public String version = CommonUtil.getVersion();
	public String peerId = CommonUtil.getPeerId();
	public String channelId = CommonUtil.getChannelId();
	public String topicId;
	public int zipInfo = 1;
	public int patchInfo = 1;
}
