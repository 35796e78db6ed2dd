package com.cyvolio.appmarket.query;

import java.util.ArrayList;
import java.util.List;

public class AppListPage {
	public int returnCode;
	public String category;
	public int tab;
	public int listOffset;
	public int listCount;
	public List items = new ArrayList();
}
