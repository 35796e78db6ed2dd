/*
 * Inputs for a version check: a source tag plus peer, channel and version values read from
 * CommonUtil at construction.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class VersionParams {

	// PARAM:
	// A. request params
	public String from = "mobile";
	public String peerId = CommonUtil.getPeerId();
	public String channelId = CommonUtil.getChannelId();
	public String version = CommonUtil.getVersion();
	public int versionCode = CommonUtil.getVersionCode();
}
