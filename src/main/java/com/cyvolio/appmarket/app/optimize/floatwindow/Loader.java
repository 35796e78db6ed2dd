/*
 * Collects running apps that are not system apps on a background thread and hands them to a
 * listener as Program entries. loadData walks running processes first, then running services, and
 * skips names in a fixed exclusion set. A map keyed by package name keeps each package to one
 * entry. getAppInfo resolves each package, drops system apps and appends to a shared result list,
 * and it sends a copy of the first four entries early. The listener is read and written under one
 * lock, so it can be set from another thread while loading runs.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Loader {
    private static final String TAG = "Loader";

    private Context context;
    private PackageManager packageManager;
    /**
     * Queried from the worker thread for running processes and services.
     */
    ActivityManager activityManager;

    /**
     * Guards listener so that setLoaderListener and the worker thread's callbacks don't race.
     */
    Object lock = new Object();

    LoaderListener listener;

    public Loader(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void cancelData() {

    }

    /**
     * Each call starts a new thread. onFirstPage (at most once per call) and onDone are invoked on
     * that worker thread, not on the UI thread.
     */
    public void loadData() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // An entry marks a package as handled, so later processes or services that share
                // it add nothing.
                Map<String, RunningInfo> packages = new HashMap<String, RunningInfo>();
                List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

                List<Program> packagesList = new ArrayList<Program>();
                // Processes are scanned before services, so a package found in both is reported
                // once, with its process name.
                outer: for (RunningAppProcessInfo process : processes) {
                    String processName = process.processName;

                    if (processName.equals("system")
                        || processName.equals("com.android.phone")
                        || processName.startsWith("android.process")
                        || processName.equals("com.android.systemui")
                        || processName.startsWith("com.cyvolio.appmarket")) {
                        continue outer;
                    }

                    int pid = process.pid;
                    String pkgList[] = process.pkgList;
                    // A process can host several packages, and each one is checked separately.
                    for (int i = 0; i < pkgList.length; i++) {
                        String pkg = pkgList[i];

                        // Only processName is set here, which makes getAppInfo record the entry as
                        // a process.
                        RunningInfo info = new RunningInfo();
                        info.processName = process.processName;
                        if (packages.get(pkg) == null) {
                            packages.put(pkg, info);
                            getAppInfo(pkg, info, packagesList);
                        }
                    }
                }

                // At most 100 running services are examined.
                List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(100);
                outer: for (ActivityManager.RunningServiceInfo service : services) {
                    String pkgName = service.service.getPackageName();
                    if (pkgName.equals("system")
                        || pkgName.equals("com.android.phone")
                        || pkgName.startsWith("android.process")
                        || pkgName.equals("com.android.systemui")
                        || pkgName.startsWith("com.cyvolio.appmarket")) {
                        continue outer;
                    }
                    // processName stays null here, so getAppInfo takes its service branch and
                    // copies serviceName.
                    RunningInfo info = new RunningInfo();
                    info.serviceName = service.service.getClassName();
                    Log.d(TAG, "s --------------------:" + pkgName);
                    // The package is marked even if getAppInfo then skips it as unknown or as a
                    // system app, so it is never retried.
                    if (packages.get(pkgName) == null) {
                        packages.put(pkgName, info);
                        getAppInfo(pkgName, info, packagesList);
                    }
                }

                // Called once after both passes, with the full list, including the four entries
                // already sent to onFirstPage.
                synchronized (lock) {
                    if (listener != null) {
                        listener.onDone(packagesList);
                    }
                }
            }
        };

        thread.start();
    }

    public void setLoaderListener(LoaderListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    /**
     * Unknown packages are logged and skipped. A non-system app becomes a Program with its label
     * and icon from IconCache, plus the process name or the service name taken from info.
     */
    final void getAppInfo(String packageName, RunningInfo info, List addList) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            Program program = new Program();
            ResInfo resInfo = IconCache.getResInfo(applicationInfo, packageManager);
            program.appName = resInfo.appName;
            program.appIcon = resInfo.appIcon;
            program.packageName = applicationInfo.packageName;

            if (info.processName != null) {
                program.processName = info.processName;
                Log.d(TAG, "p:" + applicationInfo.packageName);
            } else {
                Log.d(TAG, "s:" + applicationInfo.packageName);
                program.serviceName = info.serviceName;
            }
            addList.add(program);

            // True only when the fourth entry is added. A new list holding the first four is sent,
            // so later additions to addList don't change what the listener received.
            if (addList.size() == 4) {
                List smallList = new ArrayList();
                smallList.addAll(addList.subList(0, 4));
                synchronized (lock) {
                    if (listener != null) {
                        listener.onFirstPage(smallList);
                    }
                }
            }
        }
    }

    public interface LoaderListener {
        void onDone(List data);

        void onFirstPage(List data);
    }

    public static class ResInfo {
        public Drawable appIcon;
        public String appName;
    }

    /**
     * Only one name is filled: processName when the package was found through a process,
     * serviceName when it was found through a service.
     */
    public static class RunningInfo {
        public String processName;
        public String serviceName;
    }
}
