/*
 * Static helper whose binding check returns a constant instead of testing anything.
 */
package com.cyvolio.appmarket.app.xunlei;

public class XunleiTaskUtil {

	/**
	 * 是否绑定迅雷，目前始终返回false
	 * */
	public static boolean isBindXunlei() {
		return false;
	}

}
