/*
 * Base download record holding the type tag, serialised info string and status fields shared by
 * app and music records. It supplies no-op encode, decode and URL-match hooks for subclasses to
 * override.
 */
package com.cyvolio.appmarket.task;

public class DownloadRecordItem {
	
	public String type;
	public String infoData; // 下载的应用信息，如AppInfo，MusicInfo等
	public int createNet; // 网络类型
	public int stopType;
	public int verifyStatus;
	
	/**
	 * 转换下载引擎状态码
	 * @param status
	 * @return
	 */
	public static int mapStatusCode(int status) {
	    // Example: 0 maps to 4, 1 to 3 and -1 to 5; any other input gives -1.
	    int resultStatus = -1;
	    if (status == 0) {
	        resultStatus = 4;
	    } else if (status == 1) {
	        resultStatus = 3;
	    } else if (status == -1) {
	        resultStatus = 5;
	    }
	    return resultStatus;
	}

	protected void encode() {
	}

	protected boolean matchesUrl(String url) {
		return false;
	}

	protected void decode() {
	}

	protected void clearData() {
		infoData = null;
	}
}
