/*
 * Singleton around PackageManager and ActivityManager for the float window. It lists
 * user-installed processes with their PSS memory, checks whether a program still runs, formats
 * byte sizes, and opens the system app details screen. The context given on the first getInstance
 * call is kept for the life of the instance.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;

import com.cyvolio.appmarket.app.optimize.speedup.processcache.RunningAppInfo;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Helper {

    private static final String SCHEME = "package";

    private static final String APP_PKG_NAME_22 = "pkg";

    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";

    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

    /**
     * Created on the first getInstance call; contexts passed on later calls are ignored.
     */
    private static Helper sHelper = null;
    private Context context;

    PackageManager pm;
    ActivityManager am;
    
    private static final String TAG = "FloatWindowHelper";

    /**
     * Out-parameter of getRunningProcess2: memory is the summed PSS in bytes, and processNum is
     * how many processes were added.
     */
    public static class ResultInfo {

        public long memory;
        public int processNum;
    }

    private Helper(Context context) {
        this.context = context;
        pm = context.getPackageManager();
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static Helper getInstance(Context context) {
        if (sHelper == null)
            sHelper = new Helper(context);
        return sHelper;
    }

    // returns true when the program no longer has a running process or service
    public boolean checkCurrentProgramRunning(Program program) {
        // Starts as true and turns false on the first match. A program with a process name is
        // looked up among running processes, and one without is looked up by package among running
        // services.
        boolean result = true;
        if (program.processName != null) {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
                if (runningAppProcessInfo.processName.equals(program.processName)) {
                    result = false;
                    break;
                }
            }
        } else {
            // 100 is the most service entries to return.
            List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {
                if (runningServiceInfo.service.getPackageName().equals(program.packageName)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Uses binary units with integer division, so the result is truncated. For example, 1572864
     * bytes gives "1M", 2048 gives "2K" and 500 gives "0K".
     */
    public String convertSizeToString(long size) {
        if (size >= 1024 * 1024 * 1024)
            return size / (1024 * 1024 * 1024) + "G";
        else if (size >= 1024 * 1024)
            return size / (1024 * 1024) + "M";
        else
            return size / 1024 + "K";
    }

    /**
     * Builds RunningAppInfo entries for user-installed processes with nonzero PSS and accumulates
     * their count and bytes into info.
     */
    @SuppressWarnings("unchecked")
    public List getRunningProcess2(ResultInfo info) {
        // Reset so the totals cover only this scan.
        info.processNum = 0;
        info.memory = 0;
        List result = new ArrayList();
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();

        int total = processList.size();
        for (int i = 0; i < total; i++) {
            ActivityManager.RunningAppProcessInfo appInfo = processList.get(i);
            String processName = appInfo.processName;
            // Skips core system processes and this app's own processes.
            if (processName.equals("system") || processName.equals("com.android.phone")
                    || processName.startsWith("android.process")
                    || processName.equals("com.android.systemui")
                    || processName.startsWith("com.cyvolio.appmarket")) {
                continue;
            }
            String aStr = "";
            try {
                int length = appInfo.pkgList.length;
                for (int j = 0; j < length; j++) {
                    aStr = appInfo.pkgList[j];
                }
                // The process name is looked up as a package name; names that are not packages
                // throw NameNotFoundException, which is caught below so the process is skipped.
                ApplicationInfo ai = pm.getApplicationInfo(processName, 0);
                RunningAppInfo rain = new RunningAppInfo();
                // Only processes whose application lacks FLAG_SYSTEM are collected.
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    int pid = appInfo.pid;
                    int uid = appInfo.uid;
                    rain.setmPid(pid);
                    rain.setmUid(uid);
                    int[] myMempid = new int[] {
                        pid
                    };
                    Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
                    // getTotalPss reports kilobytes; multiplying by 1024 gives bytes, so 20480 KB
                    // becomes 20971520.
                    long memory = memoryInfo[0].getTotalPss() * 1024;
                    // Processes reporting no PSS are left out of both the list and the totals.
                    if (memory > 0) {
                        info.processNum++;
                        info.memory += memory;
                        rain.setmPrivateDirty(memory);
                        rain.setmPkgName(ai.packageName);
                        rain.setmAppIcon(ai.loadIcon(pm));
                        rain.setmAppTitle(ai.loadLabel(pm).toString());
                        rain.setmIsSystemApp(false);
                        rain.setmProcessName(processName);
                        CommonUtil.log(TAG, "add " + processName);
                        result.add(rain);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) // 2.3（ApiLevel 9）以上，使用SDK提供的接口
        {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a URI of the form package:<packageName>, which the details settings screen
            // reads.
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
        {
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        // Started with the caller's context, not the stored one.
        context.startActivity(intent);
    }
}
