/*
 * One homepage channel: title and type strings with its KankanItemInfo entries, starting empty and
 * filled in JSON order by decodeHomepageInfo.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

import java.util.ArrayList;
import java.util.List;

/*
 * "channels"
 */
public class KankanSectionInfo {

	public String mSectionTitleStr;
	
	public String mSectionTypeStr;
	
	public List<KankanItemInfo> mSectionInfos;
	
	public KankanSectionInfo() {
		mSectionTitleStr = "";
		mSectionTypeStr = "";
		
		mSectionInfos = new ArrayList();
	}
	
}
