/*
 * Turns the app's installed-package records into flat InstalledAppInfo values and icon data for
 * serving. The list methods copy every entry of an application-wide map into the caller's list and
 * report a status code instead of throwing. A null map means BUSY. Icons are rendered to PNG,
 * either in memory or into a file named per package and version, and an existing file is reused.
 * File writes go to a thread-specific temporary name, which is then renamed into place under a
 * shared lock, so concurrent requests never write into the same file.
 */
package com.cyvolio.appmarket.app.httpserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.commonapp.CommonAppUtil;
import com.cyvolio.appmarket.app.tab.manager.AppInfoPreferenceCache;
import com.cyvolio.appmarket.app.tab.manager.MyInstalledAppInfo;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 安装的应用信息提供工具
 *
 */
public class InstalledAppInfoUtil {
    /**
     * Serializes the final rename of icon files written by different threads.
     */
    private static Object sRenameLocker = new Object();

    public static final int GET_APP_LIST_STATUS_SUCCESS = 0;
    public static final int GET_APP_LIST_STATUS_FAILED = 1;
    /**
     * Returned when the application map is null.
     */
    public static final int GET_APP_LIST_STATUS_BUSY = 2;


    /**
     * 安装的应用信息实体定义
     */
    public static class InstalledAppInfo {
        public String title; // 应用名称
        public String packageName; // 包名
        public String version; // 显示的版本
        public int versionCode; // 用于版本判断的版本号
        public long size; //字节
        public int isSystemApp; //0=>用户安装,1=>手机自带
        public int isInSDCard;  //0=>安装在手机上,1=>安装在SD卡上
        /**
         * Copied from the record's lastUpdateTime.
         */
        public long lastModified;
        /**
         * Never null when built here; a missing value becomes "".
         */
        public String gcid;
        /**
         * Read from CommonAppUtil for the package.
         */
        public int runCount; // 运行次数
        public String signatureMD5;
    }

    /** 构造对外应用结构 */
    private static InstalledAppInfo formatInstalledAppInfo(MyInstalledAppInfo appinfo) {
        // An unknown package yields null here, and getAppInfo passes that straight back.
        if (appinfo == null) {
            return null;
        }

        InstalledAppInfo iai = new InstalledAppInfo();
        {
            iai.title = appinfo.getAppName();
            iai.packageName = appinfo.clientAppInfo.packageName;
            iai.version = appinfo.clientAppInfo.versionName;
            iai.versionCode = appinfo.clientAppInfo.versionCode;
            iai.size = appinfo.apkSize;
            iai.isSystemApp = appinfo.isSystemApp ? 1 : 0;

            iai.lastModified = appinfo.lastUpdateTime;

            // Only these two prefixes count as internal storage. For example,
            // "/mnt/asec/pkg-1/pkg.apk" gives isInSDCard = 1.
            if (appinfo.installdPath.startsWith("/system/app/") || appinfo.installdPath.startsWith("/data/app/")) {
                iai.isInSDCard = 0;
            } else {
                iai.isInSDCard = 1;
            }

            iai.gcid = appinfo.clientAppInfo.gcid;
            if (iai.gcid == null) {
                iai.gcid = "";
            }
            
            iai.runCount = CommonAppUtil.getInstance().getAppRunCount(iai.packageName);
            iai.signatureMD5 = AppInfoPreferenceCache.getSignMD5ByAppInfo(CommonUtil.getContext(), appinfo);
        }

        return iai;
    }

    
    public static int getAppListWithoutGcid(List<InstalledAppInfo> list) {
        // The map is checked before the list, so a null list while the map is unavailable reports
        // BUSY, not FAILED.
        HashMap<String, MyInstalledAppInfo> appinfomap = XLMarketApplication.getInstance().getClientAppsMapWithoutGcid();
        if (appinfomap == null) {
            return GET_APP_LIST_STATUS_BUSY;
        }
        
        if (list == null) {
            return GET_APP_LIST_STATUS_FAILED;
        }
        
        // The caller's list is emptied only after both checks pass. On BUSY or FAILED its contents
        // stay as they were.
        list.clear();
        
        Set<Map.Entry<String, MyInstalledAppInfo>> entryset = appinfomap.entrySet();
        // HashMap iteration order is unspecified, so the list order can differ between calls. Each
        // entry adds one element.
        for (Map.Entry<String, MyInstalledAppInfo> entry : entryset) {
            list.add(formatInstalledAppInfo(entry.getValue()));
        }
        return GET_APP_LIST_STATUS_SUCCESS;
    }
    
    /** 赋值数据到list.注意：时间消耗大
     * @param list
     * @return
     */
    public static int getAppList(List<InstalledAppInfo> list) {
        // Same flow as getAppListWithoutGcid, but built from the full client map.
        HashMap<String, MyInstalledAppInfo> appinfomap = XLMarketApplication.getInstance().getClientAppsMap();
        if (appinfomap == null) {
            return GET_APP_LIST_STATUS_BUSY;
        }
        
        if (list == null) {
            return GET_APP_LIST_STATUS_FAILED;
        }
        
        list.clear();
        
        Set<Map.Entry<String, MyInstalledAppInfo>> entryset = appinfomap.entrySet();
        for (Map.Entry<String, MyInstalledAppInfo> entry : entryset) {
            list.add(formatInstalledAppInfo(entry.getValue()));
        }
        return GET_APP_LIST_STATUS_SUCCESS;
    }

    /** 获取应用图标保存路径
     * @param packagename 包名
     * @return 图标文件路径
     */
    public static String getAppIcon(String packagename) {
        String retvalue = null;
        // Returns null when the package is not found.
        MyInstalledAppInfo appinfo = PackageHelper.getInstalledAppInfoByPackage(packagename);
        if (appinfo == null) {
            return retvalue;
        }

        String savedpath = getSavedPath(appinfo);
        // The cached file is reused. Because the name includes versionCode, an upgrade from 41 to
        // 42 produces a new file instead of serving the old icon.
        if (new File(savedpath).exists()) {
            return savedpath;
        }

        try {
            BitmapDrawable iconbd = toBitmapDrawable(appinfo.getAppIcon());

            // Thread 37, for example, writes to savedpath + ".37.tmp". Writers therefore never
            // share a temporary file.
            String tempfilename = savedpath + "." + Thread.currentThread().getId() + ".tmp";
            File tempfile = new File(tempfilename);
            // Removes a leftover temporary file from an earlier failed write by a thread with the
            // same id.
            if (tempfile.exists()) {
                tempfile.delete();
            }
            BufferedOutputStream bufferedWriter = new BufferedOutputStream(new FileOutputStream(tempfilename));
            try {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                iconbd.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bufferedWriter);
                bufferedWriter.flush();
            } finally {
                // Closing in finally releases the file handle even if compress throws.
                bufferedWriter.close();
            }

            synchronized (sRenameLocker) {
                File savedfile = new File(savedpath);
                tempfile = new File(tempfilename);
                // Done under sRenameLocker, so only one thread at a time moves a finished file
                // onto the final name.
                tempfile.renameTo(savedfile);
            }
            retvalue = savedpath;
        } catch (Exception e) {
            // 失败时返回null
            e.printStackTrace();
        }

        return retvalue;
    }

    /** 图标不是位图时（如Android 8起的自适应图标）画到位图上 */
    private static BitmapDrawable toBitmapDrawable(Drawable icon) {
        // Bitmap icons are used as they are; any other drawable is painted onto a new bitmap.
        if (icon instanceof BitmapDrawable) {
            return (BitmapDrawable) icon;
        }
        // Intrinsic size is -1 for drawables without one, and createBitmap rejects sizes below 1.
        // The clamp turns -1 into a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1), Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole bitmap so the drawable fills it when drawn.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return new BitmapDrawable(bitmap);
    }

    /**
     * Encodes the icon to PNG bytes in memory with no disk cache. Returns null for an unknown
     * package or a failed encode.
     */
    public static byte[] getAppIconBuffer(String packagename) {
        byte[] retvalue = null;
        MyInstalledAppInfo appinfo = PackageHelper.getInstalledAppInfoByPackage(packagename);
        if (appinfo == null) {
            return retvalue;
        }

        try {
            BitmapDrawable iconbd = toBitmapDrawable(appinfo.getAppIcon());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            iconbd.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            retvalue = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retvalue;
    }

    /*
     * 获取APP 信息 注意：时间消耗大
     */
    public static InstalledAppInfo getAppInfo(String packagename) {

        // Returns null for an unknown package.
        return formatInstalledAppInfo(PackageHelper.getInstalledAppInfoByPackage(packagename));

    }

    private static String getSavedPath(MyInstalledAppInfo appinfo) {
        // The key joins package and version, e.g. "com.example.app_42". ThumbnailManager turns
        // that key into the full path.
        String localPath = ThumbnailManager.getSavePath(appinfo.clientAppInfo.packageName + "_" + appinfo.clientAppInfo.versionCode);
        return localPath;
    }
}
