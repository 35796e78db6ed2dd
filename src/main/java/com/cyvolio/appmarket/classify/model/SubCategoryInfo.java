/*
 * Subcategory entry whose two predicates decide whether parseCategoryInfo keeps it: it is kept
 * only when both return true.
 */
package com.cyvolio.appmarket.classify.model;

public class SubCategoryInfo {
	public String title;
	public String iconUrl;
	public String queryUrl;
	public String topType;
	public String topParam;
	public String specialType;
	public String specialParam;
	
	/**
	 * True for a null or empty topType or one of two listed names.
	 */
	public boolean isTopTypeHidden() {
		return topType == null || topType.equals("") || topType.equals("topic")
				|| topType.equals("evaluate");
	}
	
	/**
	 * True for a null or empty specialType or one of six listed names; comparisons are
	 * case-sensitive.
	 */
	public boolean isSpecialTypeHidden() {
		return specialType == null || specialType.equals("") || specialType.equals("muzhiwanGpk")
				|| specialType.equals("support") || specialType.equals("common") || specialType.equals("ttpod")
				|| specialType.equals("video") || specialType.equals("read");
	}
}
