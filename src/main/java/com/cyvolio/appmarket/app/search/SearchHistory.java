package com.cyvolio.appmarket.app.search;

import com.cyvolio.appmarket.classify.model.AppInfo;

/**
 * 搜索历史对象
 * 
 */
public class SearchHistory extends AppInfo{
	/* @title 搜索关键字
	 */
}
