package com.cyvolio.appmarket.classify.model;

public class PageInfo {
	/**
	 * pageData is "" when absent, and pageType falls back to 40.
	 */
	public String pageData;
	// 标题
	public String title;
	// 缩略图
	public String picUrl;
	// url路径
	public String pageUrl;
	// 类型
	public int pageType;
}
