/*
 * Parameters sent by KankanQuery, all filled from CommonUtil or a constant when the object is
 * built.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class KankanRequest {
	//来源
	public String from = "mobile";
	
	//版本
	public String version = CommonUtil.getVersionName();

	//peerId
	public String peerId = CommonUtil.getPeerId();
	
	public String channelId = CommonUtil.getChannelId();
}
