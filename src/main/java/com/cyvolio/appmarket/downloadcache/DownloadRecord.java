/*
 * Holds one download row as loaded by DownloadDbHelper.loadAll, together with the helper that
 * built it.
 */
package com.cyvolio.appmarket.downloadcache;

import com.cyvolio.appmarket.classify.model.AppInfo;

public class DownloadRecord {
	public AppInfo appInfo;
	public int downloadType;
	public int verifyStatus;
	public int createNet;
	public int stopType;

	final DownloadDbHelper owner;
	
	public DownloadRecord(DownloadDbHelper owner) {
		this.owner = owner;
	}
}
