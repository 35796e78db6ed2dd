package com.cyvolio.appmarket.query;

/**
 * The queries' name for SignUtil.signUrl.
 */
public class UrlSigner {

	public static String signUrl(String url) {
		return SignUtil.signUrl(url);
	}
}
