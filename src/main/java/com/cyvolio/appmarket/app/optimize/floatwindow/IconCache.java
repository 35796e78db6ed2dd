/*
 * Keeps each package's icon and label, keyed by package name, in a static MemoryCache shared by
 * all callers. A lookup loads and stores them only on a miss, so repeated lookups skip loadIcon
 * and loadLabel.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyvolio.appmarket.util.helper.MemoryCache;

public class IconCache {

	private static MemoryCache  cache = new MemoryCache(100);
	
	public static Loader.ResInfo getResInfo(ApplicationInfo info ,PackageManager pm){
		
		Loader.ResInfo rc = (Loader.ResInfo)cache.get(info.packageName);
		if(rc == null){
			rc  = new Loader.ResInfo();
			rc.appIcon = info.loadIcon(pm);
			rc.appName = info.loadLabel(pm).toString();
			cache.put(info.packageName, rc);
		}
		return rc;
		
	}
}
