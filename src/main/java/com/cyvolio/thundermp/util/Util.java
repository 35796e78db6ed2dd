package com.cyvolio.thundermp.util;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Logging and the local address for the thundermp classes.
 */
public class Util {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The first non-loopback IPv4 address of this device as an int, lowest byte first (the
     * order WifiManager uses); 0 when there is none.
     */
    public static int getlocalIpInt(Context context) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        byte[] b = addr.getAddress();
                        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
                    }
                }
            }
        } catch (Exception e) {
            log("Util", "getlocalIpInt: " + e.getMessage());
        }
        return 0;
    }
}
