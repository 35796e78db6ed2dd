/*
 * Handles a package-added broadcast. When the installed package is in the watcher's set, it reads
 * the app's label, version name and APK size, reports an install through StatReporter, and then
 * drops the name from the set.
 */
package com.cyvolio.appmarket.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;

class PackageAddedReceiver extends BroadcastReceiver {
    final InstallWatcher owner;

    PackageAddedReceiver(InstallWatcher installwatcher) {
        super();
        owner = installwatcher;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            // strip the "package:" prefix of the data URI
            String packageName = intent.getDataString().substring(8);
            if (owner.watchedPackages.contains(packageName)) {
                try {
                    PackageManager pm = owner.context.getPackageManager();
                    // Flag value 1 is PackageManager.GET_ACTIVITIES. Only packageName,
                    // applicationInfo and versionName are read from the result.
                    PackageInfo packageinfo = pm.getPackageInfo(packageName, 1);
                    ApplicationInfo ai = pm.getApplicationInfo(
                            packageinfo.packageName,
                            PackageManager.GET_META_DATA);
                    CharSequence label = pm.getApplicationLabel(ai);
                    // The size stays 0 when the source path is empty, when the file can't be read,
                    // or when it has zero length.
                    long size = 0;
                    String path = packageinfo.applicationInfo.publicSourceDir;
                    if (CommonUtil.isNotEmpty(path)) {
                        File file = new File(path);
                        if (file.canRead() && file.length() > 0) {
                            size = file.length();
                        }
                    }
                    String appname = label.toString();
                    String versionName = packageinfo.versionName;
                    // The label is passed as the key and the package name as the app id. The last
                    // two arguments are fixed at 0.
                    StatReporter.getInstance().reportInstallApp(appname, packageName, versionName, size, 0, 0);
                } catch (Exception e) {
                }

                // This runs even when a lookup or the report throws, because the catch above
                // swallows the exception. Each call to watchPackage therefore leads to at most one
                // report attempt.
                owner.watchedPackages.remove(packageName);
            }
        }
    }
}
