/*
 * Holds one page of an app list with the same fields as AppListResult.
 */
package com.cyvolio.appmarket.query;

import java.util.ArrayList;
import java.util.List;

public class AppListPage {
	public int returnCode;
	public String category;
	public String tab;
	public int listOffset;
	public int listCount;
	public int isEnd;
	public List items = new ArrayList();
}
