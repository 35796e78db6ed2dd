/*
 * A plain data holder with public fields and no behaviour, filled in for one installed package.
 */
package com.cyvolio.appmarket.app.tab.manager;

/**
 * 已安装应用上报给服务器的信息（queryUpdateApp/queryUninstallApp的clientAppInfoList一项）
 */
public class ClientAppInfo {
	public String packageName;
	public String versionName;
	public int versionCode;
	/** 安装包是否可读（上报为apkExist），1可读，0不可读 */
	public int readable;
	public String gcid;
	/** gcid是否已算出，1已算出，0未算出 */
	public int gcidStatus;
}
