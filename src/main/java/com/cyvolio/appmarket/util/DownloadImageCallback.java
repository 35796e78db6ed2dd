/*
 * Receives the outcome of one DownloadImageThread request through DownloadImageHandler; the Bitmap
 * is null when the download failed.
 */
package com.cyvolio.appmarket.util;

import android.graphics.Bitmap;

public interface DownloadImageCallback {
	/*
	 * 此接口返回请求的网络图片 参数说明：ID为请求ID，此ID大于0
	 * 参数isSuccess表示下载是否成功true/false，true即本地文件已成功生成 URL为图片地址
	 * SaveFilePathName为下载图片保存路径 Bitmap为下载图像
	 */
	public void onGetImage(int ID, boolean isSuccess, String URL,
			String SaveFilePathName, Bitmap Bitmap);

}
