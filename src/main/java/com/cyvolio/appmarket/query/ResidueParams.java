package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class ResidueParams {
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
	 * All three values come from CommonUtil at construction. The fields are public and can be
	 * changed before the query is built.
	 */
	public ResidueParams() {
		this.version = CommonUtil.getVersion();
		this.peerId = CommonUtil.getPeerId();
		this.channelId = CommonUtil.getChannelId();
	}
}
