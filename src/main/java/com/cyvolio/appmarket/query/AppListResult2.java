package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.classify.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of queryKeywordApp, as KeywordQuery2 fills it. isRecommend is 1 when the keyword found
 * nothing and apps holds recommended apps instead.
 */
public class AppListResult2 {
	public int rtn;
	public String keyword;
	public String category;
	public int listOffset;
	public int listCount;
	public int isEnd;
	public int isRecommend;
	public List<AppInfo> apps = new ArrayList<AppInfo>();
}
