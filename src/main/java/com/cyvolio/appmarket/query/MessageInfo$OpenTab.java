/*
 * Target of an openTab message: tab id, title and parameter.
 */
package com.cyvolio.appmarket.query;

public class MessageInfo$OpenTab {
	public String title = "";
	public String tabId = "";
	public String param = "";
}
