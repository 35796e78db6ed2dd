/*
 * Search suggestion result; mItemList is created by the decoder, so a directly constructed
 * instance holds null.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

import java.util.List;

/**
 * 快看视频搜索联想结果信息
 *
 */
public class KankanSearchAssociationInfo {
	public String mAPIVersion;
	public List<KankanSearchAssociationInfo$KankanSearchAssociationItemInfo> mItemList;
}
