package com.cyvolio.appmarket.query;

/**
 * Answer of queryUpdateVersion, as VersionQuery fills it: rtn, then data's version/versionCode
 * (the client's own) and, when hasUpdate is 1, the new version's name, code, size, URL, notes and
 * isForbidden (1: this version may no longer be used, the update is forced).
 */
public class UpdateCheckResult {
	public int returnCode;
	public String version;
	public int versionCode;
	public int hasUpdate;
	public String updateVersion;
	public int updateVersionCode;
	public int updateSize;
	public String updateUrl;
	public String updateMsg;
	public int isForbidden;
}
