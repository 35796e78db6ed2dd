/*
 * Builds and carries the per-app display state for a recommended-app list row: size, download
 * count, status text and icon resource, page type, and version and saving-size strings. Each
 * getStateData overload first sets defaults. It then asks PackageHelper how the installed copy
 * compares with the listed app, and asks DownloadServiceHelper for a task on the app's file URL,
 * and overwrites fields according to the case it finds. copy moves the fields onto an existing
 * instance, and toContentValues flattens them under column keys for storage.
 */
package com.cyvolio.appmarket.app.tab.homepage;

import android.content.ContentValues;
import android.content.Context;

import com.cyvolio.appmarket.app.tab.manager.MyInstalledAppInfo;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.io.Serializable;

/**
 * 每个推荐应用的页面状态
 */
public class InfoStateData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key built as title followed by versionCode, so title "Foo" with versionCode 12 gives
	 * "Foo12"; StateCacheManager builds its map keys the same way.
	 */
	public String InfoID;

	public String mSize;
	public String mDownloadTime;
	/**
	 * Status text, with the icon resource id in the next field; these two values are what
	 * StateCacheManager stores per app.
	 */
	public String mState;
	public int mStateDrawableResource;
	/** 页面类型，取值见下面的常量 */
	public int type;
	/**
	 * The HOMEPAGE_* and DOWNLOADING values are chosen when AppInfo.type is null or empty, and the
	 * SUPPORT_* values when it has text; later branches may replace the *_NORMAL default with an
	 * update or downloading value.
	 */
	public static final int HOMEPAGE_NORMAL = 0;
	public static final int HOMEPAGE_UPDATE = 1;
	public static final int SUPPORT_PAGE_NORMAL = 2;
	public static final int SUPPORT_PAGE_UPDATE = 3;
	public static final int DOWNLOADING = 4;
	public static final int SUPPORT_DOWLOADING = 5;
	/** 显示版本，更新信息，节省流量，下载量等文字 */
	public String oldVersionStr;
	public String newVersionStr;
	/**
	 * Set as a fixed prefix followed by the formatted difference of appinfo.size minus
	 * zipInfo.size, so a 10 MB full package and a 3 MB zip show the formatted 7 MB.
	 */
	public String saveSizeStr;
	/**
	 * Formatted zip size, filled only in the version-state-3 branch when isZip is true.
	 */
	public String downloaSizeStr;
	/**
	 * True when AppInfo carries a zipInfo with a non-null url.
	 */
	public boolean isZip;
	/** 是否有另一个正在下载中的文件 */
	public int downloadingType;

	/**
	 * 获取每个应用的状态，已安装，未安装，提示更新，下载量，大小等
	 */
	public static InfoStateData getStateData(AppInfo appinfo, Context c) {
		// versionState selects the switch branch below; values other than 2 to 5 keep the defaults
		// set before the switch.
		int versionState = PackageHelper.compareInstalledVersion(c, appinfo);
		InfoStateData data = new InfoStateData();

		data.InfoID = appinfo.title + appinfo.versionCode;
		data.mDownloadTime = CommonUtil.formatDownloadCount(appinfo.downloadCount);
		data.mSize = CommonUtil.formatSize(appinfo.size);
		// Default icon; together with the default status string set after the type, it stands
		// unless a branch below replaces it.
		data.mStateDrawableResource = 2130837585;

		// Any non-empty type string marks the app as belonging to a support page, so its page type
		// comes from the SUPPORT_* constants.
		if (appinfo.type != null && !appinfo.type.equals("")) {
			data.type = SUPPORT_PAGE_NORMAL;
		} else {
			data.type = HOMEPAGE_NORMAL;
		}
		data.mState = CommonUtil.getString(2131165224);

		// task is null when the download service has no task for this URL.
		TaskInfo task = DownloadServiceHelper.getInstance(c).queryTaskState(appinfo.fileUrl);

		if (appinfo.zipInfo != null && appinfo.zipInfo.url != null) {
			data.isZip = true;
		}

		// When a task is returned, its mUrl must be non-null, since equalsIgnoreCase is called on
		// it.
		if (task != null && !task.mUrl.equalsIgnoreCase(appinfo.fileUrl)) {
			data.downloadingType = 1;
		} else {
			data.downloadingType = 0;
		}

		switch (versionState) {
		// With a task present, state 6 picks one icon and text pair and any other state picks a
		// second; without a task the defaults remain, and the saving string is not set.
		case 2:
			if (task != null) {
				if (task.mTaskState == 6) {
					data.mStateDrawableResource = 2130837618;
					data.mState = CommonUtil.getString(2131165227);

				} else {
					data.mStateDrawableResource = 2130837526;
					data.mState = CommonUtil.getString(2131165225);
				}
				if (data.isZip) {
					data.saveSizeStr = CommonUtil.getString(2131165237)
							+ CommonUtil.formatSize(appinfo.size - appinfo.zipInfo.size);
				}
			}
			break;
		// Besides the status, this branch switches the page type to the update variant and builds
		// the old and new version strings from the installed copy.
		case 3:
			if (task != null) {
				if (task.mTaskState == 6) {
					data.mStateDrawableResource = 2130837618;
					data.mState = CommonUtil.getString(2131165227);
				} else {
					data.mStateDrawableResource = 2130837526;
					data.mState = CommonUtil.getString(2131165226);
				}
			} else {
				data.mStateDrawableResource = 2130837778;
				data.mState = CommonUtil.getString(2131165230);
			}
			if (appinfo.type != null && !appinfo.type.equals("")) {
				data.type = SUPPORT_PAGE_UPDATE;
			} else {
				data.type = HOMEPAGE_UPDATE;
			}

			// This branch relies on getInstalledAppInfo returning a record whose clientAppInfo is
			// set, as both are dereferenced without checks.
			MyInstalledAppInfo installedApp = PackageHelper.getInstalledAppInfo(appinfo);
			// A null, empty or "0" installed versionName shows a fixed string. Otherwise the
			// versionCode is appended only when the installed and listed names match ignoring
			// case, so two builds both named "2.1" show as "2.1(40)" and "2.1(41)".
			if (installedApp.clientAppInfo.versionName == null || installedApp.clientAppInfo.versionName.equals("")
					|| installedApp.clientAppInfo.versionName.equals("0")) {
				data.oldVersionStr = CommonUtil.getString(2131165235);
			} else {
				if (appinfo.version == null || !installedApp.clientAppInfo.versionName.equalsIgnoreCase(appinfo.version)) {
					data.oldVersionStr = installedApp.clientAppInfo.versionName;
				} else {
					data.oldVersionStr = installedApp.clientAppInfo.versionName + "(" + installedApp.clientAppInfo.versionCode + ")";
				}
			}

			// The new version string follows the same rule: a fixed prefix plus the listed
			// version, with versionCode added only when the names match; a null or empty listed
			// version gives "".
			if (appinfo.version == null || appinfo.version.equals("")) {
				data.newVersionStr = "";
			} else {
				if (installedApp.clientAppInfo.versionName == null || !installedApp.clientAppInfo.versionName.equalsIgnoreCase(appinfo.version)) {
					data.newVersionStr = CommonUtil.getString(2131165236) + appinfo.version;
				} else {
					data.newVersionStr = CommonUtil.getString(2131165236) + appinfo.version + "(" + appinfo.versionCode + ")";
				}
			}

			// In the zip case the download size is the zip size and the saving is the full size
			// minus the zip size.
			if (data.isZip) {
				data.downloaSizeStr = CommonUtil.formatSize(appinfo.zipInfo.size);
				data.saveSizeStr = CommonUtil.getString(2131165237) + CommonUtil.formatSize(appinfo.size - appinfo.zipInfo.size);
			}
			break;
		case 4:
		// States 4 and 5 share one icon and status text.
		case 5:
			data.mStateDrawableResource = 2130837685;
			data.mState = CommonUtil.getString(2131165228);
			if (data.isZip) {
				data.saveSizeStr = CommonUtil.getString(2131165237) + CommonUtil.formatSize(appinfo.size - appinfo.zipInfo.size);
			}
			break;
		default:
			break;
		}

		return data;
	}
	
	/**
	 * 获取每个支持页应用的状态，已安装，未安装，提示更新，下载量，大小等
	 * 
	 * @param hasFriends 为true时才查询下载任务的状态
	 */
	public static InfoStateData getStateData(AppInfo appinfo, Context c, boolean hasFriends) {
		// Differs from the other overload: the defaults are the icon and text that overload uses
		// for task state 6, the task is only queried when hasFriends is true, and the downloading
		// page types can be set.
		int versionState = PackageHelper.compareInstalledVersion(c, appinfo);
		InfoStateData data = new InfoStateData();

		data.InfoID = appinfo.title + appinfo.versionCode;
		data.mDownloadTime = CommonUtil.formatDownloadCount(appinfo.downloadCount);
		data.mSize = CommonUtil.formatSize(appinfo.size);

		if (appinfo.type != null && !appinfo.type.equals("")) {
			data.type = SUPPORT_PAGE_NORMAL;
		} else {
			data.type = HOMEPAGE_NORMAL;
		}
		data.mStateDrawableResource = 2130837618;
		data.mState = CommonUtil.getString(2131165227);

		// Without hasFriends, task stays null, so downloadingType is 0 and each branch takes its
		// no-task path.
		TaskInfo task = null;
		if (hasFriends) {
			task = DownloadServiceHelper.getInstance(c).queryTaskState(appinfo.fileUrl);
		}

		if (appinfo.zipInfo != null && appinfo.zipInfo.url != null) {
			data.isZip = true;
		}

		if (task != null && !task.mUrl.equalsIgnoreCase(appinfo.fileUrl)) {
			data.downloadingType = 1;
		} else {
			data.downloadingType = 0;
		}

		switch (versionState) {
		case 2:
			if (task != null) {
				// A task in state 2 with paused type 11 is shown the same as state 6. Any other
				// task state shows the downloading text and switches the type to DOWNLOADING or
				// SUPPORT_DOWLOADING.
				if (task.mTaskState == 6 || (task.mTaskState == 2 && task.mPausedType == 11)) {
					data.mStateDrawableResource = 2130837618;
					data.mState = CommonUtil.getString(2131165227);
				} else {
					data.mStateDrawableResource = 2130837526;
					data.mState = CommonUtil.getString(2131165286);
					if (appinfo.type != null && !appinfo.type.equals("")) {
						data.type = SUPPORT_DOWLOADING;
					} else {
						data.type = DOWNLOADING;
					}
				}
				if (data.isZip) {
					data.saveSizeStr = CommonUtil.getString(2131165237) + CommonUtil.formatSize(appinfo.size - appinfo.zipInfo.size);
				}
			}
			break;
		case 3:

			// Here both the state-6-like task and the no-task case lead to the update icon, text
			// and type; only another task state gives the downloading ones.
			if (task != null) {
				if (task.mTaskState == 6 || (task.mTaskState == 2 && task.mPausedType == 11)) {

					data.mStateDrawableResource = 2130837778;
					data.mState = CommonUtil.getString(2131165230);
					if (appinfo.type != null && !appinfo.type.equals("")) {
						data.type = SUPPORT_PAGE_UPDATE;
					} else {
						data.type = HOMEPAGE_UPDATE;
					}
				} else {
					data.mStateDrawableResource = 2130837526;
					data.mState = CommonUtil.getString(2131165286);

					if (appinfo.type != null && !appinfo.type.equals("")) {
						data.type = SUPPORT_DOWLOADING;
					} else {
						data.type = DOWNLOADING;
					}
				}
			} else {
				data.mStateDrawableResource = 2130837778;
				data.mState = CommonUtil.getString(2131165230);
				if (appinfo.type != null && !appinfo.type.equals("")) {
					data.type = SUPPORT_PAGE_UPDATE;
				} else {
					data.type = HOMEPAGE_UPDATE;
				}
			}

			MyInstalledAppInfo installedApp = PackageHelper.getInstalledAppInfo(appinfo);
			if (installedApp.clientAppInfo.versionName == null || installedApp.clientAppInfo.versionName.equals("")
					|| installedApp.clientAppInfo.versionName.equals("0")) {
				data.oldVersionStr = CommonUtil.getString(2131165235);
			} else {
				if (appinfo.version == null || !installedApp.clientAppInfo.versionName.equalsIgnoreCase(appinfo.version)) {
					data.oldVersionStr = installedApp.clientAppInfo.versionName;
				} else {
					data.oldVersionStr = installedApp.clientAppInfo.versionName + "(" + installedApp.clientAppInfo.versionCode + ")";
				}
			}

			if (appinfo.version == null || appinfo.version.equals("")) {
				data.newVersionStr = "";
			} else {
				if (installedApp.clientAppInfo.versionName == null || !installedApp.clientAppInfo.versionName.equalsIgnoreCase(appinfo.version)) {
					data.newVersionStr = CommonUtil.getString(2131165236) + appinfo.version;
				} else {
					data.newVersionStr = CommonUtil.getString(2131165236) + appinfo.version + "(" + appinfo.versionCode + ")";
				}
			}

			if (data.isZip) {
				data.downloaSizeStr = CommonUtil.formatSize(appinfo.zipInfo.size);
				data.saveSizeStr = CommonUtil.getString(2131165237) + CommonUtil.formatSize(appinfo.size - appinfo.zipInfo.size);
			}
			break;
		case 4:
		// Unlike the other overload, no saving string is set for these states.
		case 5:
			data.mStateDrawableResource = 2130837685;
			data.mState = CommonUtil.getString(2131165228);
			break;
		default:
			break;
		}

		return data;
	}
	

	/**
	 * Copies every field except InfoID, so the target keeps its own key.
	 */
	public void copy(InfoStateData data) {
		this.mSize = data.mSize;
		this.mDownloadTime = data.mDownloadTime;
		this.mState = data.mState;
		this.mStateDrawableResource = data.mStateDrawableResource;

		this.type = data.type;
		this.oldVersionStr = data.oldVersionStr;
		this.newVersionStr = data.newVersionStr;
		this.saveSizeStr = data.saveSizeStr;
		this.downloaSizeStr = data.downloaSizeStr;
		this.isZip = data.isZip;
		this.downloadingType = data.downloadingType;
	}

	/**
	 * Each field is put under a short column key; downloadingType is not included.
	 */
	public ContentValues toContentValues() {

		ContentValues contentValues = new ContentValues();

		contentValues.put("s_s", mSize);
		contentValues.put("s_d", mDownloadTime);
		contentValues.put("s_state", mState);
		contentValues.put("s_stateImage", mStateDrawableResource);

		contentValues.put("s_type", type);

		contentValues.put("s_oldv", oldVersionStr);
		contentValues.put("s_newv", newVersionStr);

		contentValues.put("s_ds", downloaSizeStr);
		contentValues.put("s_ss", saveSizeStr);

		contentValues.put("s_iszip", isZip);

		contentValues.put("s_ID", InfoID);

		return contentValues;

	}

}
