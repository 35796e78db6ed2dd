/*
 * Parsed recommendation reply: the return code, the bar and a list of PageInfo entries in server
 * order.
 */
package com.cyvolio.appmarket.query;

import java.util.ArrayList;
import java.util.List;

public class RecommendResult {
	public int returnCode;
	public String bar;
	public List recommendInfoList = new ArrayList();
}
