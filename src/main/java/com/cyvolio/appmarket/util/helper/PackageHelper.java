/*
 * Static helpers that decide whether an offered app is installed and at which version, start
 * installs and uninstalls, and read archive metadata. Installed-version checks use the
 * application's cached client apps map and fall back to the PackageManager when that map is null.
 * Install requests go through SignatureManager first. While its dialog is showing, paths are
 * parked in PendingQueue, and a signature mismatch shows the dialog instead of installing. Archive
 * labels and icons come from ApkInfo objects that are built by reflection and cached by path
 * behind soft references.
 */
package com.cyvolio.appmarket.util.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.tab.manager.MyInstalledAppInfo;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.root.InstallTask;
import com.cyvolio.appmarket.util.root.RootInstallHelper;
import com.cyvolio.appmarket.util.root.RootInstallManager;
import com.cyvolio.appmarket.util.root.SilentInstallCallback;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageHelper {

    /**
     * Matches a run of digits with at most one dot-and-digits part, so only a major.minor prefix
     * survives.
     */
    private static Pattern versionPattern;
    /**
     * Maps an archive path to a SoftReference of its ApkInfo. Entries stay after their referent is
     * cleared and are reloaded on the next lookup.
     */
    private static Map apkInfoCache;

    static {
        versionPattern = Pattern.compile("\\d+(\\.\\d+)?");
        apkInfoCache = new HashMap();
    }

    /**
     * Returns 2 when the package is not installed, 3 when the installed versionCode is lower than
     * appInfo's, 4 when they are equal and 5 when it is higher. For example, installed 12 against
     * offered 15 gives 3. appInfo must not be null on the cached-map path.
     */
    public static int compareInstalledVersion(Context context, AppInfo appInfo) {
        int clientAppsMap;
        HashMap<String, Object> clientAppsMap2;
        String mAppPackage;
        MyInstalledAppInfo myInstalledAppInfo;
        clientAppsMap2 = XLMarketApplication.getInstance().getClientAppsMap();
        if (clientAppsMap2 == null) {
            clientAppsMap = compareWithPackageManager(context, appInfo);
        }else{
             mAppPackage = CommonUtil.getPackageName(context);
            // The market's own package is always checked through the package manager.
            if (appInfo.packageName.equals(mAppPackage)) {
                clientAppsMap = compareWithPackageManager(context, appInfo);
            } else {
                myInstalledAppInfo = (MyInstalledAppInfo) clientAppsMap2.get(appInfo.packageName);
                if (myInstalledAppInfo == null) {
                    clientAppsMap = 2;
                } else if (myInstalledAppInfo.clientAppInfo.versionCode > appInfo.versionCode) {
                    clientAppsMap = 5;
                } else if (myInstalledAppInfo.clientAppInfo.versionCode < appInfo.versionCode) {
                    clientAppsMap = 3;
                } else {
                    clientAppsMap = 4;
                }
            }
        }
        return clientAppsMap;

    }

    public static MyInstalledAppInfo getInstalledAppInfo(AppInfo appInfo) {
        if (appInfo == null) {
            return null;
        } else {
            return getInstalledAppInfoByPackage(appInfo.packageName);
        }
    }

    /**
     * A null name gives null; when the cached map is null, AppManager supplies the entry instead.
     */
    public static MyInstalledAppInfo getInstalledAppInfoByPackage(String str) {
        HashMap clientAppsMap = XLMarketApplication.getInstance().getClientAppsMap();
        if (str == null) {
            return null;
        } else if (clientAppsMap == null) {
            return AppManager.getPkgMyAppInfo(XLMarketApplication.getInstance().getApplicationContext(), str);
        } else {
            return (MyInstalledAppInfo) clientAppsMap.get(str);
        }
    }

    /**
     * 0 means no minimum; otherwise the device SDK must reach the given level, e.g. 14 on SDK 10
     * gives false.
     */
    public static boolean isSdkVersionSupported(int i) {
        return i == 0 || CommonUtil.getSdkVersion() >= i;
    }

    /**
     * Returns true only when the system installer was opened. The path is queued in PendingQueue
     * when installing is not possible now, when no install UI is available, or when a signature
     * dialog is already up. A signature mismatch instead shows a new dialog on the top activity
     * and returns false.
     */
    public static boolean installApk(Context context, String str) {
        boolean z = true;
        if (!CommonUtil.canInstallNow(context)) {
            z = false;
            PendingQueue.getInstance().addPending(str);
        } else if (!CommonUtil.isInstallUiAvailable(context)) {
            z = false;
            PendingQueue.getInstance().addPending(str);
        } else if (SignatureManager.getInstance().isDialogShowing()) {
            z = false;
            PendingQueue.getInstance().addPending(str);
        } else {
            if (SignatureManager.getInstance().isSignatureMismatch(str)) {
                z = false;
            } else {
                openApkInstaller(context, str);
            }
            if (!z) {
                SignatureManager.getInstance().showSignatureDialog(BaseActivity.getTopActivity(), str);
            }
        }
        return z;
    }

    /**
     * Queries the PackageManager directly; an unknown or null package gives false.
     */
    public static boolean isPackageInstalledWithVersion(Context context, String str, int i) {
        boolean z = false;
        PackageManager packageManager = context.getPackageManager();
        if (str != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(str, 0);
                if (packageInfo != null && packageInfo.versionCode == i) {
                    z = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return z;
    }

    /**
     * When the file is missing, shows a dialog that offers to install later (just dismiss) or now
     * (re-download through InstallClickListener), and returns false. Otherwise returns the result
     * of installApk. appInfo is read only when the file is missing.
     */
    public static boolean installApkWithDialog(Context context, String str, AppInfo appInfo) {
        if (!new File(str).exists()) {
            XLDialog xLDialog = new XLDialog(context);
            xLDialog.setTitle(CommonUtil.getString(R.string.tip));
            xLDialog.setMessage(String.format(CommonUtil.getString(R.string.xl_download_file_not_exists), new Object[]{appInfo.title}));
            xLDialog.setLeftBtnText(CommonUtil.getString(R.string.later_install));
            xLDialog.setLeftBtnListener(new DismissClickListener());
            xLDialog.setRightBtnText(CommonUtil.getString(R.string.install_now));
            xLDialog.setRightBtnListener(new InstallClickListener(appInfo, context));
            xLDialog.show();
            return false;
        } else if (!installApk(context, str)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Bit 1 (FLAG_SYSTEM) must be set. Packages under /system/app/ and names matched by
     * isSystemPackage count at once. Other system apps count only when the first install and last
     * update times are equal and positive: 1000 and 1000 gives true, while 1000 and 2000 (updated)
     * gives false.
     */
    public static boolean isSystemAppNotUpdated(PackageInfo packageInfo) {
        if ((packageInfo.applicationInfo.flags & 1) == 0) {
            return false;
        }
        String str = packageInfo.applicationInfo.sourceDir;
        if (str.startsWith("/system/app/") || isSystemPackage(packageInfo.packageName)) {
            return true;
        }
        long j = packageInfo.firstInstallTime;
        long j2;
        // lastUpdateTime exists from API 9. On older platforms the file's modification time is
        // used instead, or the install time itself when the file is gone, which then counts as not
        // updated.
        if (Build.VERSION.SDK_INT > 8) {
            j2 = packageInfo.lastUpdateTime;
        } else {
            File file = new File(str);
            if (file.exists()) {
                j2 = file.lastModified();
            } else {
                j2 = j;
            }
        }
        if (j <= 0 || j2 <= 0 || j != j2) {
            return false;
        }
        return true;
    }

    /**
     * Same result codes as compareInstalledVersion, read straight from the PackageManager; a null
     * appInfo or an unknown package gives 2.
     */
    public static int compareWithPackageManager(Context context, AppInfo appInfo) {
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        if (appInfo != null) {
            try {
                packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
                if (packageInfo == null) {
                    return 2;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return 2;
            }
            if (packageInfo.versionCode > appInfo.versionCode) {
                return 5;
            }
            if (packageInfo.versionCode < appInfo.versionCode) {
                return 3;
            }
            return 4;
        }
        return 2;
    }

    public static String extractVersionNumber(String str) {
        if (str == null) {
            return "0";
        }
        // find() takes the first match anywhere, e.g. "build 7" gives "7", and "beta" with no
        // digits gives "0".
        Matcher matcher = versionPattern.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return "0";
    }

    /**
     * Returns false, with a toast, when RootInstallManager already holds an install task of type 0
     * for this path. Otherwise it reports the install to StatReporter when the archive parses, and
     * returns true even when there is no top activity to start the installer from.
     */
    public static boolean openApkInstaller(Context context, String str) {
        boolean z = false;
        if (RootInstallManager.getInstance().containsTask(0, str)) {
            CustomToast.makeText(BaseActivity.getTopActivity(), CommonUtil.getString(2131165463), 0).show();
        } else {
            // Flag 1 is GET_ACTIVITIES; only the package name is read.
            PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(str, 1);
            if (packageArchiveInfo != null) {
                String packageName = packageArchiveInfo.packageName;
                StatReporter.getInstance().reportInstall(packageName);
            }
            Activity topActivity = BaseActivity.getTopActivity();
            if (topActivity != null) {
                // ACTION_VIEW with the package-archive MIME type on a file URI hands the file to
                // the system installer.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(new File(str)), "application/vnd.android.package-archive");
                topActivity.startActivity(intent);
            }
            z = true;
        }
        return z;
    }

    /**
     * Same check as isPackageInstalledWithVersion, but against the cached client apps map when it
     * exists; a package missing from the map gives false.
     */
    public static boolean isSameVersionInstalled(Context context, String str, int i) {
        boolean isPackageInstalledWithVersion;
        HashMap hashMap = XLMarketApplication.getInstance().getClientAppsMap();
        if (hashMap == null) {
            isPackageInstalledWithVersion = isPackageInstalledWithVersion(context, str, i);
            return isPackageInstalledWithVersion;
        }
        MyInstalledAppInfo myInstalledAppInfo = (MyInstalledAppInfo) hashMap.get(str);
        if (myInstalledAppInfo == null) {
            isPackageInstalledWithVersion = false;
            return isPackageInstalledWithVersion;
        } else if (myInstalledAppInfo.clientAppInfo.versionCode == i) {
            isPackageInstalledWithVersion = true;
            return isPackageInstalledWithVersion;
        } else {
            isPackageInstalledWithVersion = false;
            return isPackageInstalledWithVersion;
        }
    }

    /**
     * Unlike installApk, it skips the can-install and install-UI checks. Returns false when the
     * path is queued behind a showing dialog or when a mismatch shows one; otherwise true. On a
     * rooted device with the root-install setting on, a silent install task is queued, and the
     * installer opens only if RootInstallManager rejects that task.
     */
    public static boolean installWithSignatureCheck(final Context context, final String filePath) {
        if (SignatureManager.getInstance().isDialogShowing()) {
            PendingQueue.getInstance().addPending(filePath);
            return false;
        } else {
            if (SignatureManager.getInstance().isSignatureMismatch(filePath)) {
                SignatureManager.getInstance().showSignatureDialog(BaseActivity.getTopActivity(), filePath);
                return false;
            }
            if (RootInstallHelper.isDeviceRooted() && SettingController.getInstance().getRootDownloadedInstallFlag(context)) {
                if (!RootInstallManager.getInstance().addTask(new InstallTask(0, filePath, new SilentInstallCallback(filePath)))) {
                    openApkInstaller(context, filePath);
                }
            } else {
                openApkInstaller(context, filePath);
            }
        }
        return true;
    }

    /**
     * A null name throws NullPointerException. The prefixes include the dot, so "android.foo"
     * matches but "androidx.foo" does not.
     */
    public static boolean isSystemPackage(String str) {
        return str.equals("system") || str.equals("android") || str.startsWith("android.") || str.startsWith("com.android.") || str.startsWith("com.sec.android.");
    }

    public static void uninstallPackage(Context context, String str) {
        // Opens the system uninstall screen; a failure to start it, e.g. no activity handling
        // ACTION_DELETE, is printed and ignored.
        Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + str));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the archive parses and a package with the same name is already installed. Any
     * exception, including NameNotFoundException for an absent package, gives false.
     */
    public static boolean isValidApkFile(Context context, String str) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(str, 1);
            if (packageArchiveInfo == null) {
                return false;
            }
            return packageManager.getPackageInfo(packageArchiveInfo.applicationInfo.packageName, 1) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static ApkInfo loadApkInfo(Context context, String str) {
        // Flags 5 combine GET_ACTIVITIES (1) and GET_SERVICES (4).
        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(str, 5);
        if (packageArchiveInfo == null || packageArchiveInfo.applicationInfo == null) {
            return null;
        }
        Resources resources = null;
        // Builds an AssetManager by reflection, adds the archive path to it, and wraps it in
        // Resources with the host's display metrics and configuration. Resource lookups then
        // resolve against the archive for the current screen and locale. Any reflection failure
        // leaves resources null, so the method returns null.
        try {
            Class cls = Class.forName("android.content.res.AssetManager");
            Object newInstance = cls.getConstructor(new Class[0]).newInstance(new Object[0]);
            cls.getDeclaredMethod("addAssetPath", new Class[]{String.class}).invoke(newInstance, new Object[]{str});
            Resources hostResources = context.getResources();
            resources = (Resources) Resources.class.getConstructor(new Class[]{cls, DisplayMetrics.class, Configuration.class}).newInstance(new Object[]{newInstance, hostResources.getDisplayMetrics(), hostResources.getConfiguration()});
        } catch (Exception e) {
        }
        if (resources != null) {
            return new ApkInfo(packageArchiveInfo, resources);
        }
        return null;
    }

    /**
     * A missing entry or a cleared soft reference triggers a reload. Failed loads are not cached,
     * so an unparsable path is parsed again on every call.
     */
    public static ApkInfo getCachedApkInfo(Context context, String str) {
        ApkInfo apkInfo;
        if (apkInfoCache.get(str) == null) {
            apkInfo = loadAndCacheApkInfo(context, str);
        } else {
            SoftReference softReference = (SoftReference) apkInfoCache.get(str);
            if (softReference.get() == null) {
                apkInfo = loadAndCacheApkInfo(context, str);
            } else {
                apkInfo = (ApkInfo) softReference.get();
            }
        }
        return apkInfo;
    }

    public static boolean isPackageInstalled(Context context, String str) {
        boolean z = false;
        PackageManager packageManager = context.getPackageManager();
        if (str != null) {
            try {
                if (packageManager.getPackageInfo(str, 0) != null) {
                    z = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return z;
    }

    public static boolean launchApp(Context context, String str) {
        boolean z = false;
        // Null when the package is not installed or has no launcher entry; then nothing starts and
        // false is returned.
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(str);
        if (launchIntentForPackage != null) {
            z = true;
            context.startActivity(launchIntentForPackage);
        }
        return z;
    }

    /**
     * Flag 1 is GET_ACTIVITIES; an unknown package gives false.
     */
    public static boolean isSystemAppNotUpdatedByName(Context context, String str) {
        try {
            return isSystemAppNotUpdated(context.getPackageManager().getPackageInfo(str, 1));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Only successful loads are stored, replacing any cleared entry for the same path.
     */
    private static ApkInfo loadAndCacheApkInfo(Context context, String str) {
        ApkInfo loadApkInfo = loadApkInfo(context, str);
        if (loadApkInfo == null) {
            return null;
        }
        apkInfoCache.put(str, new SoftReference(loadApkInfo));
        return loadApkInfo;
    }

    // The names other screens call these helpers by.
    public static int getAppState(Context context, AppInfo appInfo) {
        return compareInstalledVersion(context, appInfo);
    }

    public static boolean isSdkSupported(int i) {
        return isSdkVersionSupported(i);
    }

    public static boolean installApp(Context context, String str, AppInfo appInfo) {
        return installApkWithDialog(context, str, appInfo);
    }

    public static void uninstallApp(Context context, String str) {
        uninstallPackage(context, str);
    }

    public static boolean isFilteredSystemPackage(String str) {
        return isSystemPackage(str);
    }

    public static boolean isSystemApp(PackageInfo packageInfo) {
        return isSystemAppNotUpdated(packageInfo);
    }
}
