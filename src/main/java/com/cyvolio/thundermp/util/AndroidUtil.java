/*
 * Sorts the active network into three codes for the socket server; a network that is present but
 * not connected counts as none.
 */
package com.cyvolio.thundermp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the socket server: 0 wifi, 1 another connected network, 2 none.
 */
public class AndroidUtil {
    public static final int NET_WIFI = 0;
    public static final int NET_OTHER = 1;
    public static final int NET_NONE = 2;

    public static int getNetState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Every connected non-WiFi type, mobile included, maps to NET_OTHER.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_OTHER;
    }
}
