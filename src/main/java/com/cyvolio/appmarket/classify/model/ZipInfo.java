/*
 * Zip package size and URL, kept by parseAppInfo only when both are set.
 */
package com.cyvolio.appmarket.classify.model;

public class ZipInfo {
	public long size;
	public String url;
}
