package com.cyvolio.appmarket.util;

/**
 * CommonUtil under its older name, as the push-update classes call it.
 */
public class Util extends CommonUtil {

	public static boolean isPackageOnTop(String packageName) {
		return packageName.equals(getRunningTaskTopPackage(getAppContext()));
	}
}
