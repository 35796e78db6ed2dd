/*
 * Holds the query parameters for AppListQuery.buildUrl. from, version, peerId and channelId are
 * filled from CommonUtil when the object is built, and the caller sets the rest.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class AppListRequest {
	// 来源
	public String from = "mobile";

	// 版本
	public String version = CommonUtil.getVersionName();

	// peerId
	public String peerId = CommonUtil.getPeerId();

	public String channelId = CommonUtil.getChannelId();

	// 文件类型
	public int fileType;

	// 当前增量包版本
	public int zipInfoVersion;

	// 当前差异包版本
	public int patchInfoVersion;

	// 列表类型
	public String category;

	// 排行榜类型
	public String tab;

	// 请求列表起始位置
	public int listOffset;

	// 请求数量
	public int listCount;
}
