/*
 * Mutable record for one market app, filled by AppJsonParser, with optional zip, patch and
 * double-patch parts and a helper that preloads icons for a list.
 */
package com.cyvolio.appmarket.classify.model;

import com.cyvolio.appmarket.util.ThumbnailManager;

import java.util.List;

public class AppInfo {
	public boolean isGpk;
	public String appid;
	public String title;
	public String packageName;
	public int versionCode;
	public String version;
	public String feature;
	public String publishedTime;
	public int downloadCount;
	public double grade;

	public long size;
	public String fileUrl;
	public String detailUrl;

	public String iconUrl;
	public String updateReason;

	public String cid;
	public String gcid;
	public String type;
	public String signatureMD5; // 安装包的签名
	public int isEdited;
	public int tag;
	public String tagOperate;
	public String tagSelf;
	public boolean isDoublePatch = false; // doublePatchInfo已转换为patchInfo时为true
	public ZipInfo zipInfo;
	public PatchInfo patchInfo;
	public DoublePatchInfo doublePatchInfo;
	public int minSdkVersion;

	public String reason; // 应用理由
	public int isCommonApp; // 是否为通用版应用

	/**
	 * Neither parseAppInfo nor toJson reads or writes this field.
	 */
	public int position = 0;
	
	/**
	 * A null list is ignored; each entry's iconUrl is passed to getThumbnail with a null second
	 * argument.
	 */
	public static void preloadIconList(List<AppInfo> al) {
		if(al != null) {
			for(AppInfo a : al) {
				ThumbnailManager.getThumbnail(a.iconUrl,null);
			}
		}
	}
}
