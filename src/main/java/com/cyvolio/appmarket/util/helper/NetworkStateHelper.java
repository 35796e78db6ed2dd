package com.cyvolio.appmarket.util.helper;

import android.content.Context;

/**
 * How long (ms) to wait for a page of images, by network: the slower the network, the longer.
 */
public class NetworkStateHelper {

	public static int getDelayTime(Context context) {
		switch (NetworkUtil.getDetailedNetworkType(context)) {
		case 1:
		case 4:
			return 100;
		case 3:
			return 200;
		default:
			return 300;
		}
	}
}
