package com.cyvolio.appmarket.query;

/**
 * fileName and dbDownloadUrl are set only when rtn is 0.
 */
public class KankanResult2 {
	/*
	 * Rtn 数字 返回状态码：0:请求成功 -1:错误
	 */
	public int rtn;
	/*
	 * fileName 字符串 资源包名称
	 */
	public String fileName;
	/*
	 * dbDownloadUrl 字符串 资源包下载地址
	 */
	public String dbDownloadUrl;
}
