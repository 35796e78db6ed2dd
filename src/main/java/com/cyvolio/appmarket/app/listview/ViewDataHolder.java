/*
 * Holds the display data for one list row as public, mutable fields. ListViewItemForUpdate copies
 * these fields into its views and keeps a reference to the holder. Setting isDataChanged makes
 * that row refresh its operation button on its next onDataCacheChanged call.
 */
package com.cyvolio.appmarket.app.listview;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;

public class ViewDataHolder {
	
	/** 位于listview视图中的位置 */
	public int position;

	public boolean isDownloadTypeSave = false;

	/** ListView中item的视图类型 */
	public int itemTypeId;

	/** 应用图标 */
	public String appIcon;
	/** 应用名字 */
	public String appName;
	/** 应用文件大小 */
	public String appSize;
	/** 应用下载次数 */
	public String appDlCount;
	/** 应用版本 */
	public String appVersion;
	/** 应用新版本 */
	public String appNewVersion;
	/** 应用描述 */
	public String appDescription;
	/** 应用评分 */
	public float appRating;

	/** 更新：下载到的大小 */
	public String downloadedSize;
	/** 更新：下载速度 */
	public String downloadSpeed;
	/** 更新：预计节省大小 */
	public String saveSize;
	/** 更新：预计节省大小（数值） */
	public long lSaveSize;
	/** 更新：实际需要下载大小 */
	public String needDownloadSize;
	/** 更新：下载进度 */
	public int downloadProgress;
	/** 更新：节省进度 */
	public int saveProgress;
	/** 下载任务信息 */
	public TaskInfo taskInfo;
	/** 该条记录的AppInfo */
	public AppInfo appInfo;
	
	/** appOpt按钮被点击时所触发的操作类型 */
	public int appOptType;
	/** 应用操作显示文字 */
	public String appOptText;
	/** 应用操作显示的图片资源ID */
	public int appOptDrawableId;

	/** 显示本ViewDataHolder的视图（或其子视图）是否需要立刻更新 */
	public boolean isDataChanged = false;

	/**
	 * A value of 0 hides the recommendation in ListViewItemForUpdate. A value of 2 selects the
	 * tuijian4 background and any other value selects tuijian2.
	 */
	public int recommendType;
	
	/**
	 * Shown as the recommendation text only when recommendType is nonzero.
	 */
	public String recommendWord = null;
}
