/*
 * Holds one cached HTTP response: its URL, content, hash and creation time.
 */
package com.cyvolio.appmarket.query;

public class CacheEntry {

	String url;
	String content;
	String contentHash;
	long generatedTime;
}
