package com.cyvolio.thundermp;

import android.content.Context;

/**
 * The socket server that PC clients connect to. The work is done by the native library
 * "tmpserver"; it reports session changes through the private notify methods below.
 */
public class TMPSocketServer {
    private static TMPSocketServer$ConnListener mConnListener = null;

    static {
        System.loadLibrary("tmpserver");
    }

    public static void attachConnectSessionChangeEvent(TMPSocketServer$ConnListener listener) {
        mConnListener = listener;
    }

    /**
     * Starts listening; returns 0 on success.
     */
    public static int initSocketServer(AndroidDeviceInfo deviceInfo, Context context) {
        return startServer(deviceInfo.getmVersion(), deviceInfo.getmDeviceID(), deviceInfo.getmKey(),
                deviceInfo.getmFriendName(), deviceInfo.getmBrand(), deviceInfo.getmModel(),
                AndroidDeviceInfo.getMdevicetype());
    }

    private static native int startServer(int version, String deviceId, String key, String friendName,
            String brand, String model, int deviceType);

    public static native void stopServer();

    public static native int disConnectSession(ConnectSession connectSession);

    public static native void notifyJniNetChange(int netState, int localIp);

    /**
     * Called from native code when a PC has connected and introduced itself.
     */
    private static void connectSuccessNotify(int connRef, int version, String peerid) {
        if (mConnListener != null) {
            mConnListener.connectSuccess(new ConnectSession(connRef, new RemoteDeviceInfo(version, peerid)));
        }
    }

    /**
     * Called from native code when a PC session has closed.
     */
    private static void connectCloseNotify(int closeReason) {
        if (mConnListener != null) {
            mConnListener.connectClose(closeReason);
        }
    }
}
