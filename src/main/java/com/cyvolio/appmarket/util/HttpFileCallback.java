/*
 * Receives the result of one HttpFileThread download through HttpFileHandler; a download stopped
 * by cancel is not reported.
 */
package com.cyvolio.appmarket.util;

public interface HttpFileCallback {
	/*
	 * 此接口返回请求的网络文件 参数说明：ID为请求ID，此ID大于0
	 * 参数isSuccess表示下载是否成功true/false，true即本地文件已成功生成 URL为文件地址
	 * SaveFilePathName为下载文件保存路径
	 */
	public void onGetHttpFile(int ID, boolean isSuccess, String URL,
			String SaveFilePathName);

}
