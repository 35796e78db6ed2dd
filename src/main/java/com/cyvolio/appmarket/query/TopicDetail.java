package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.classify.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One topic as TopicDetailQuery fills it from data.topicAttr (logo, apkCount, viewCount,
 * publishedTime go to logoUrl, appCount, browseCount, time) and data.appInfoList (appInfos).
 */
public class TopicDetail {
	public int returnCode;
	public String topicId;
	public String logoUrl;
	public String description;
	public int appCount;
	public int browseCount;
	public int downloadCount;
	public String time;
	public List<AppInfo> appInfos = new ArrayList<AppInfo>();
}
