/*
 * Inputs for an update query: identity fields from CommonUtil, three integer flags sent as f_type,
 * f_zipInfo and f_patchInfo, and the caller's app list.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;
import java.util.ArrayList;
import java.util.List;

public class UpdateAppParams {

	// PARAM:
	// A. request params
	public String from = "mobile";
	public String version = CommonUtil.getVersion();
	public String peerId = CommonUtil.getPeerId();
	public String channelId = CommonUtil.getChannelId();
	public int fileType;
	public int zipInfo;
	public int patchInfo;

	// B. reset params
	public List apps = new ArrayList();
}
