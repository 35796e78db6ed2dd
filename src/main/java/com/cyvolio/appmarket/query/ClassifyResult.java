package com.cyvolio.appmarket.query;

import java.util.ArrayList;
import java.util.List;

import com.cyvolio.appmarket.classify.model.CategoryInfo;

public class ClassifyResult {
	/*
	 * Rtn 数字 返回状态码：0:请求成功 -1:错误
	 */
	public int rtn;

	/*
	 * topcategoryInfo 字典 一级分类
	 */
	public CategoryInfo topCategory;

	/*
	 * specialcategoryInfo 字典 特殊分类
	 */
	public CategoryInfo specialCategory;

	/**
	 * Holds the parsed CategoryInfo objects in server order. It starts empty, so an error result
	 * carries an empty list.
	 */
	public List list = new ArrayList();
}
