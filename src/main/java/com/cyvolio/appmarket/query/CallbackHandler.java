/*
 * Relays the owning request's id, response code and body to its listener, if set, on the looper's
 * thread whenever any message arrives.
 */
package com.cyvolio.appmarket.query;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CallbackHandler extends Handler {

	final HttpRequest2 owner;

	CallbackHandler(HttpRequest2 httpRequest, Looper looper) {
		super(looper);

		owner = httpRequest;
	}

	@Override
	public void handleMessage(Message message) {
		if (null != owner.listener) {
			owner.listener
					.OnResponse(owner.requestId, owner.responseCode, owner.responseBody);
		}
	}
};
