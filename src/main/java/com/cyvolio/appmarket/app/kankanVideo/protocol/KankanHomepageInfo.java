/*
 * Decoded homepage: apiVersion plus lists of KankanItemInfo slides and KankanSectionInfo channels,
 * filled by decodeHomepageInfo and created empty here.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

import java.util.ArrayList;
import java.util.List;

/*
 * 请求首页JSON
 */
public class KankanHomepageInfo {

	public String mAPIVersion; // APIVersion
	
	public List mScrollImageInfos;
	
	public List mSectionInfos;
	
	public KankanHomepageInfo() {
		mAPIVersion = "";
		
		mScrollImageInfos = new ArrayList();
		mSectionInfos = new ArrayList();
	}
	
}
