/*
 * Uninstall record filled by parseUninstallInfo; versionCode is the only optional field.
 */
package com.cyvolio.appmarket.classify.model;

public class UninstallInfo {
	public String packageName;
	public String version;
	public int versionCode;
	public String gcid;
	public String uninstallReason;
}
