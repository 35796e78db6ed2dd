package com.cyvolio.appmarket.query;

/**
 * Answer of queryClientStartFigure, as StartFigureQuery fills it. startTime and endTime are in
 * seconds.
 */
public class QueryResult {
	public int rtn;
	public String picUrl;
	public long startTime;
	public long endTime;
	public String title;
	public String titleColor;
	public String description;
	public String desColor;
}
