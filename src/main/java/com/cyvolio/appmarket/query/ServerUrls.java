/*
 * Returns fixed base addresses for the API, stat and search servers; the query classes append
 * their paths to them.
 */
package com.cyvolio.appmarket.query;

public class ServerUrls {
	
	public static String getApiBaseUrl() {
		return "http://a.appmarket.example";
	}
	
	public static String getStatBaseUrl() {
		return "http://stat.appmarket.example:9001";
	}
	
	public static String getSearchBaseUrl() {
		return "http://so.a.appmarket.example";
	}

}
