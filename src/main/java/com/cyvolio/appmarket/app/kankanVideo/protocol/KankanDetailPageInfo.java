/*
 * Plain data holder for one video's detail page, filled by MessageDecodeUtil.decoDetailPageInfo;
 * that decoder never sets the area, episode counts, type, display type, version or download
 * fields, so they keep Java defaults.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

/*
 * 请求详情页JSON
 */
public class KankanDetailPageInfo {

	public int mId; // ID
	
	public String mTagStr; // "tags"
	
	public String mTitleStr; // "title"
	
	public String mDirectorNameStr; // "directorName"
	
	public String mDirectorsStr;
	
	public String mActorNameStr;
	
	public String mActorsStr;
	
	public String mYearStr; // "year"
	
	public String mAreaStr; // 地区
	
	public int mEpisodeCount;
	
	public int mTotalEpisodeCount;
	
	public String mIntroStr;
	
	public float mScoreF;
	
	public int mType;
	
	public String mPosterStr; // 图标
	
	public int mDisplayType;
	
	public String mVersionInfoStr;
	
	public Boolean mDownloadableBoolean;
	
}
