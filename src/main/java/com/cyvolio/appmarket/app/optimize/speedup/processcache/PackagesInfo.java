/*
 * Snapshots the installed applications, including those flagged as uninstalled with their data
 * kept, into a map keyed by package name. getInfo returns the first listed package still in the
 * map and removes it, so each package is handed out at most once per instance. For example, two
 * calls with the same two present packages return the first package, then the second.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyvolio.appmarket.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackagesInfo {

	private static final String TAG = "PackagesInfo";

	private Map mPackageMap;

	public PackagesInfo(Context context) {

		List<ApplicationInfo> packageList = context.getApplicationContext()
				.getPackageManager()
				.getInstalledApplications(
						PackageManager.GET_UNINSTALLED_PACKAGES);

		mPackageMap = new HashMap();
		Iterator iterator = packageList.iterator();

		while (iterator.hasNext()) {

			ApplicationInfo info = (ApplicationInfo) iterator.next();
			mPackageMap.put(info.packageName, info);

		}

	}

	/**
	 * Removes only the key equal to pkg, through the key-set iterator.
	 */
	private void removeMapData(String pkg) {
		Iterator iterator = mPackageMap.keySet().iterator();

		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if (pkg.equals(key)) {
				iterator.remove();
			}
		}
	}

	public ApplicationInfo getInfo(String[] pkgs) {

		if (pkgs != null) {
			// Array order decides which package is returned when several are present.
			for (int i = 0; i < pkgs.length; i++) {
				if (mPackageMap.containsKey(pkgs[i])) {
					CommonUtil.log(TAG, "pkgs" + pkgs[i]);
					ApplicationInfo info = (ApplicationInfo) mPackageMap
							.get(pkgs[i]);
					removeMapData(pkgs[i]);
					return info;
				}
			}
		}

		return null;

	}
}
