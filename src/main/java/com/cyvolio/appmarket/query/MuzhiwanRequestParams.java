/*
 * Settings for a list query: the first four fields default from CommonUtil at construction, and
 * the caller sets the rest, whose ints default to 0.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class MuzhiwanRequestParams {
	public String from = "mobile";
	public String version = CommonUtil.getVersion();
	public String peerId = CommonUtil.getPeerId();
	public String channelId = CommonUtil.getChannelId();
	public String query;
	public int fileType;
	public int zipInfo;
	public int patchInfo;
	public String tab;
	public int listOffset;
	public int listCount;
}
