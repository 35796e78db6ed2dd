/*
 * Double patch size, URL and client version name and code.
 */
package com.cyvolio.appmarket.classify.model;

public class DoublePatchInfo {
	public long size;
	public String url;
	public String clientVersion; 
	public int clientVersionCode;
}
