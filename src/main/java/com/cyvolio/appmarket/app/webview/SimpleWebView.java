package com.cyvolio.appmarket.app.webview;

import android.content.Context;

import com.cyvolio.appmarket.app.detail.AppDetailActivity;

/**
 * Opens a plain web page with a title; the common-web mode of AppDetailActivity shows it.
 */
public class SimpleWebView {

	public static void startActvity(Context context, String url, String title) {
		AppDetailActivity.startActvityForCommonWeb(context, url, title);
	}
}
