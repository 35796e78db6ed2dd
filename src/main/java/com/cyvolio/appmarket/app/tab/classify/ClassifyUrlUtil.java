/*
 * Static URLs for classify features, each with a getter and a setter. The values are shared by the
 * whole process. The topic and list URLs start with built-in values; the others start empty.
 */
package com.cyvolio.appmarket.app.tab.classify;

public class ClassifyUrlUtil {

	private static String sTopicUrl = "http://a.appstore.example/topic/list";
	private static String sEvaluateUrl = "";
	private static String sMuzhiwanGpkUrl = "http://a.appstore.example/queryMuzhiwanList";
	private static String sSupportUrl = "";
	private static String sTtpodUrl = "";

	public static String getEvaluateUrl() {
		return sEvaluateUrl;
	}

	public static String getMuzhiwanGpkUrl() {
		return sMuzhiwanGpkUrl;
	}

	public static String getSupportUrl() {
		return sSupportUrl;
	}

	public static String getTopicUrl() {
		return sTopicUrl;
	}

	public static String getTtpodUrl() {
		return sTtpodUrl;
	}

	/**
	 * Every setter ignores null and empty input. Once a URL holds a value, these setters cannot
	 * clear it back to empty.
	 */
	public static void setEvaluateUrl(String url) {
		if (url != null && !url.equals("")) {
			sEvaluateUrl = url;
		}
	}

	public static void setMuzhiwanGpkUrl(String url) {
		if (url != null && !url.equals("")) {
			sMuzhiwanGpkUrl = url;
		}
	}

	public static void setSupportUrl(String url) {
		if (url != null && !url.equals("")) {
			sSupportUrl = url;
		}
	}

	public static void setTopicUrl(String url) {
		if (url != null && !url.equals("")) {
			sTopicUrl = url;
		}
	}

	public static void setTtpodUrl(String url) {
		if (url != null && !url.equals("")) {
			sTtpodUrl = url;
		}
	}

}
