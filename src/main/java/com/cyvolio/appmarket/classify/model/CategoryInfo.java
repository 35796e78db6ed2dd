/*
 * Category with title, icon, query URL and a raw list of accepted subcategories.
 */
package com.cyvolio.appmarket.classify.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryInfo {
	public String title;
	public String iconUrl;
	public String queryUrl;
	public List subCategoryInfoList = new ArrayList();
}
