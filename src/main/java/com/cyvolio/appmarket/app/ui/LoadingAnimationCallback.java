/*
 * On message 100, while its FlushDataView is loading, sets the progress image level to the next
 * value in 0–3 and posts message 100 again after 200 ms.
 */
package com.cyvolio.appmarket.app.ui;

import android.os.Message;

import com.cyvolio.appmarket.util.MessageCallback;

class LoadingAnimationCallback implements MessageCallback {
	final FlushDataView flushDataView;

	LoadingAnimationCallback(FlushDataView data) {
		flushDataView = data;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			if (flushDataView.isLoading) {
				flushDataView.mProgressBar
						.setImageLevel(++flushDataView.level % 4);
				flushDataView.mHandler.sendEmptyMessageDelayed(100, 200);
			}
			break;
		}
	}
}
