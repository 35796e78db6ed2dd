/*
 * Forwards messages to a MessageCallback held through a WeakReference, so the handler does not
 * keep that callback alive.
 */
package com.cyvolio.appmarket.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {
	
	WeakReference ref;

	public WeakMessageHandler(Looper looper, MessageCallback callback) {
		super(looper);
		ref = new WeakReference(callback);
		
	}
	

	/**
	 * Binds to the Looper of the calling thread, which must have one.
	 */
	public WeakMessageHandler(MessageCallback callback) {
		ref = new WeakReference(callback);
	}
	
	@Override
	public void handleMessage(Message msg) {
		MessageCallback callback = (MessageCallback) ref.get();
		// Once the callback has been collected, messages are dropped, so callers must keep their
		// own strong reference for as long as they want messages.
		if(callback != null)
			callback.handleMessage(msg);
	}

}
