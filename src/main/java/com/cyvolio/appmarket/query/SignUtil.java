/*
 * Produces MD5 signatures. A fixed key string is hashed once into uppercase hex and cached, then
 * appended to the data being signed, which is hashed the same way. signUrl signs the query part of
 * a URL and appends it as a sign parameter; getContentSign signs the package names of a list of
 * apps.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.app.tab.manager.ClientAppInfo;
import com.cyvolio.appmarket.util.CommonUtil;
import java.security.MessageDigest;
import java.util.List;

public class SignUtil {

	private static String signKey = null;

	/**
	 * Computes the key on first use and caches it. If hashing fails, it stays null and is tried
	 * again on the next call.
	 */
	private static String getSignKey() {
		if (null == signKey) {
			try {
				final String KEY = "YOUR_SIGN_KEY";
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				signKey = toHex(md5.digest(KEY.getBytes("utf-8")));
			} catch (Exception e) {
				CommonUtil.log("SignUtil", "get key, error!");
			}
		}

		return signKey;
	}

	public static String signUrl(String url) {
		int pos = url.indexOf("?");
		if (pos == -1 || pos == url.length()) {
			CommonUtil.log("SignUtil",
					"signUrl, invalid url, can not find '?'!");
			return url;
		}

		// result url
		String result = url;

		// Only the text after the first '?' is signed: for a?x=1 it hashes "x=1" plus the key and
		// returns a?x=1&sign=<hex>. On a digest error the URL comes back unsigned.
		String tmp = url.substring(++pos);
		tmp += getSignKey(); // concat key

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			String sign = toHex(md5.digest(tmp.getBytes("utf-8")));
			result += ("&sign=" + sign);
			CommonUtil.log("SignUtil", "signUrl, success!");
		} catch (Exception e) {
			CommonUtil.log("SignUtil", "signUrl, error!");
		}

		return result;
	}

	/**
	 * Package names are joined in list order with no separator, so the order changes the sign; an
	 * empty list signs the key alone. The list must hold ClientAppInfo items or the cast throws.
	 */
	public static String getContentSign(List apps) {
		StringBuffer tmp = new StringBuffer();

		// get apps
		for (int i = 0; i < apps.size(); i++) {
			ClientAppInfo ai = (ClientAppInfo) apps.get(i);
			tmp.append(ai.packageName);
		}

		tmp.append(getSignKey()); // concat key

		// result sign
		String result = "";

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			result = toHex(md5.digest(tmp.toString().getBytes("utf-8")));
			CommonUtil.log("SignUtil", "getContentSign, success!");
		} catch (Exception e) {
			CommonUtil.log("SignUtil", "getContentSign, error!");
		}

		return result;
	}

	private static String toHex(byte[] buffer) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < buffer.length; i++) {
			// Masking with 0xff keeps the byte non-negative, and single digits are zero-padded, so
			// 0x0a becomes "0A" and each byte yields two characters.
			String s = Integer.toHexString(buffer[i] & 0xff);
			if (s.length() == 1) {
				sb.append("0").append(s);
			} else {
				sb.append(s);
			}
		}

		return sb.toString().toUpperCase();
	}

}
