/*
 * Registers a receiver for package-added broadcasts and keeps the set of package names to watch.
 * PackageAddedReceiver reads that set and removes each name once its install has been handled.
 */
package com.cyvolio.appmarket.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.HashSet;

public class InstallWatcher {

    Context context = null;
    HashSet watchedPackages = new HashSet();

    public InstallWatcher(Context c) {
        this.context = c;
        registerReceiver();
    }

    private void registerReceiver() {
        // With a null context no receiver is registered, so watched names are never reported.
        if (context != null) {
            BroadcastReceiver br = new PackageAddedReceiver(this);
            IntentFilter filter = new IntentFilter(
                    "android.intent.action.PACKAGE_ADDED");
            filter.addDataScheme("package");
            context.registerReceiver(br, filter);
        }
    }

    public void watchPackage(String packageName) {
        watchedPackages.add(packageName);
    }
}
