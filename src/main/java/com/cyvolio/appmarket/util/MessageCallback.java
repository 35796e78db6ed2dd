/*
 * Target to which WeakMessageHandler forwards each message while the callback is still reachable.
 */
package com.cyvolio.appmarket.util;

import android.os.Message;

public interface MessageCallback
{

	public void handleMessage(Message msg);

}
