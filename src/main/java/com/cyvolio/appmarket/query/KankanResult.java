/*
 * Kankan version info parsed by KankanQuery; returnCode 0 means the other fields were filled.
 */
package com.cyvolio.appmarket.query;

public class KankanResult {
	public int returnCode;
	public String version;
	public int versionCode;
	public int size;
	public String url;
}
