/*
 * Loads the xl_uninstall_monitor native library and passes init2 the app's data directory and a
 * page address. The address's query string carries the app version, version code, channel,
 * manufacturer, brand and model. The caller's flag and the SDK level follow. Manufacturer, brand
 * and model are URL-encoded; the version fields and channel are appended as they are.
 */
package com.cyvolio.appmarket.util.helper;

import com.cyvolio.appmarket.util.CommonUtil;

import java.net.URLEncoder;

public class UninstallMonitor {
    private static native void init2(String str, String str2, boolean z, int i);

    static {
        System.loadLibrary("xl_uninstall_monitor");
    }

    public static synchronized void startMonitor(boolean z) {
        init2("/data/data/com.cyvolio.appmarket", new StringBuilder(String.valueOf(((((((((("http://a.market.example/static/html/uninstall.html" + "?version=") + CommonUtil.getVersionName()) + "&versionCode=") + CommonUtil.getVersionCode()) + "&channelId=") + CommonUtil.getChannelId()) + "&manufacturer=") + URLEncoder.encode(CommonUtil.getManufacturer())) + "&brand=") + URLEncoder.encode(CommonUtil.getBrand()))).append("&model=").append(URLEncoder.encode(CommonUtil.getModel())).toString(), z, CommonUtil.getSdkVersion());
    }
}
