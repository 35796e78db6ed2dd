/*
 * Receives the button choices forwarded by DialogDownloadListener and DialogCancelListener.
 */
package com.cyvolio.appmarket.util;

public interface DialogClickCallback
{
	/**
	 * 点击确定按钮时的回调方法
	 */
	public void onDownloadClick();

	/**
	 * 点击取消按钮时的回调方法
	 */
	public void onCancelClick();
}
