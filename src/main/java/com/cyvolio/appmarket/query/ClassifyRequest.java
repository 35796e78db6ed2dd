package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class ClassifyRequest {
	public int listOffset = 0;
	public int zipInfo = 0;
	public int fileType = 0;
	public int patchInfo = 0;
	public int listCount = 0;
	public String tab = null;
	
	/**
	 * Identity fields are read once, when the object is constructed, not at send time.
	 */
	public String from = "mobile";
	public String version = CommonUtil.getVersion();
	public String peerId = CommonUtil.getPeerId();
	public String channelId = CommonUtil.getChannelId();
	public String queryUrl = null;
}
