package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class ClassifyParams {

	/*
	 * From 字符串 mobile
	 */
	public String from;
	
	/*
	 * Ver 字符串 版本号
	 */
	public String version;

	/*
	 * PeerID 字符串 唯一标示客户端的ID
	 */
	public String peerId;
	
	/*
	 * channelId 字符串 渠道号
	 */
	public String channelId;
	
	
	/**
	 * from is always "mobile". The other values come from CommonUtil at construction.
	 */
	public ClassifyParams() {
		this.from = "mobile";
		this.version = CommonUtil.getVersion();
		this.peerId = CommonUtil.getPeerId();
		this.channelId = CommonUtil.getChannelId();
	}
	
}
