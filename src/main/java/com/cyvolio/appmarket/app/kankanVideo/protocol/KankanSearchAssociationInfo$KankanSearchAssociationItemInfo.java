/*
 * One search suggestion: video id, type and title, all required by the decoder.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

public class KankanSearchAssociationInfo$KankanSearchAssociationItemInfo {
	public int mID;	// 视频ID
	public int mType; // 视频类型
	public String mTitle; // 电影标题
}
