/*
 * Plain data holder for a link entry; all fields are public and mutable.
 */
package com.cyvolio.appmarket.classify.model;

/* 信息链接 */
public class LinkInfo {
	// 连接类型
	public int type;
	// 该接口地址
	public String extra;

	public String title;
	public int count;
	public String iconUrl;
}
