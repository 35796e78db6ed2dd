/*
 * Holds per-app data for the manager lists: package details, install time, uninstall suggestion,
 * common-app flag and the optional update offer. setAppName trims the display name, drops a
 * leading marker character that matches one of two string resources, and derives upper-case pinyin
 * initials. The first initial becomes the alphabetical section tag, or "#" when it is not A to Z;
 * ManagerView may later overwrite the tag with a group label.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.graphics.drawable.Drawable;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.PinyinInitials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * 应用程序的包信息
 */
public class MyInstalledAppInfo {
	private static final String[] LETTERS = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	/**
	 * Lookup list for the section tag; only these 26 upper-case letters count as a letter section.
	 */
	private static ArrayList letters = new ArrayList(Arrays.asList(LETTERS));
	private String appName = "";
	public String suggestToUninstallReason; // 卸载理由
	public int suggestToUninstallIdx;	//卸载建议， 0表示最建议卸载， 数值越大， 越不建议卸载。
	private String pinying = ""; // 应用名称的拼音
	private Drawable appIcon = null;
	
	public String installdPath = "";
	public long lastUpdateTime;		//最后更新时间， 对过安装的应用来说， 就是真正的安装时间
	public long apkSize = 0;
	public boolean isSystemApp = false;

	public ClientAppInfo clientAppInfo = new ClientAppInfo();
	/**
	 * Default section for apps whose name never sets a tag.
	 */
	public String sectionTag = "#";
	private AppInfo updateAppInfo = null;
	public AppInfoCache cache = null;
	/**
	 * 是否常用应用
	 */
	public boolean isCommonApp = false;
	public boolean isOneClickUpdate = false;
	public boolean isSuggestToUninstall = false;

	/**
	 * Loads lazily: when no icon is set it calls AppManager.loadAppIcon and then returns the
	 * field, so the result stays null unless that call stores an icon.
	 */
	public Drawable getAppIcon() {
		if (appIcon == null) {
			AppManager.loadAppIcon(CommonUtil.getContext(), this);
		}
		return appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public String getPinyingOfAppName() {
		if (pinying == null) {
			setAppName(appName);
		}
		return pinying;
	}

	public AppInfo getUpdateAppInfo() {
		return updateAppInfo;
	}

	public void setAppIcon(Drawable icon) {
		appIcon = icon;
	}

	public void setAppName(String appName) {
		setAppName(appName, true);
	}

	/**
	 * Null names, and names that are empty after trimming, are ignored and leave the previous name
	 * and tag in place. With bCalcPinying false only the name is stored, so pinying and sectionTag
	 * keep their old values.
	 */
	public void setAppName(String appName, boolean bCalcPinying) {
		if (appName != null) {
			appName = appName.trim();
			if (appName.length() >= 1) {
				this.appName = appName;
				if (bCalcPinying) {
					// The marker check runs on the trimmed name, and the pinyin is computed after
					// the marker is dropped, so the marker never decides the section.
					String firstChar = this.appName.substring(0, 1);
					if (firstChar.equals(CommonUtil.getString(R.string.local_par))
							|| firstChar.equals(CommonUtil.getString(R.string.remote_par))) {
						this.appName = this.appName.substring(1);
					}
					pinying = PinyinInitials.toPinyinInitials(this.appName).toUpperCase();
					String firstLetter = pinying.substring(0, 1);
					if (letters.contains(firstLetter)) {
						sectionTag = firstLetter;
					} else {
						sectionTag = "#";
					}
				}
			}
		}
	}


	public void setSectionTag(String partition) {
		sectionTag = partition;
	}

	/**
	 * Storing an offer this way also rebuilds the derived cache from it.
	 * setUpdateAppInfoWithoutCache below leaves any earlier cache untouched.
	 */
	public void setUpdateAppInfo(AppInfo info) {
		updateAppInfo = info;
		cache = new AppInfoCache();
		cache.calculateCache(info);
	}

	public void setUpdateAppInfoWithoutCache(AppInfo info) {
		updateAppInfo = info;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("appName:");
		sb.append(appName);
		sb.append(" pinying:");
		sb.append(pinying);
		sb.append(" installdPath:");
		sb.append(installdPath);
		sb.append(" apkSize:");
		sb.append(apkSize);
		sb.append(" lastUpdateTime=");
		sb.append(new Date(lastUpdateTime).toLocaleString());
		sb.append(" packageName:");
		sb.append(clientAppInfo.packageName);
		sb.append(" version:");
		sb.append(clientAppInfo.versionName);
		sb.append(" versionCode=");
		sb.append(clientAppInfo.versionCode);
		sb.append(" gcid=");
		sb.append(clientAppInfo.gcid);
		return sb.toString();
	}
}
