/*
 * Parsed page of a list reply; appInfoList holds AppInfo entries carrying one-based positions.
 */
package com.cyvolio.appmarket.query;

import java.util.ArrayList;
import java.util.List;

public class MuzhiwanResult {
	public int returnCode;
	public String tab;
	public int listOffset;
	public int listCount;
	public int isEnd;
	public List appInfoList = new ArrayList();
}
