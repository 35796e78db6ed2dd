/*
 * Holds the title of an activity message, filled from messageData.
 */
package com.cyvolio.appmarket.query;

public class MessageInfo$Activity {
	public String title = "";
}
