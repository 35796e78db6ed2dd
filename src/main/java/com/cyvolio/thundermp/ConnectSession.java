/*
 * Wraps an integer session reference and the remote device it belongs to. Two sessions are equal
 * and hash alike exactly when their references match, whatever their device info.
 */
package com.cyvolio.thundermp;

import java.io.Serializable;

public class ConnectSession implements Serializable {
    private static final long serialVersionUID = 1L;
    private int mConnectSessionRef;
    private RemoteDeviceInfo mRemoteInfo;

    public ConnectSession(int connref, RemoteDeviceInfo remoteinfo) {
        this.mConnectSessionRef = connref;
        this.mRemoteInfo = remoteinfo;
    }

    /**
     * Delegates to TMPSocketServer and returns its result unchanged.
     */
    public static int disConnect(ConnectSession connectSession) {
        return TMPSocketServer.disConnectSession(connectSession);
    }

    /**
     * Builds a new CommandChannel on every call, or returns null for a null session.
     */
    public static CommandChannel getCommandChannel(ConnectSession connSession) {
        return connSession != null ? new CommandChannel(connSession) : null;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ConnectSession)) {
            return false;
        }
        return this.mConnectSessionRef == ((ConnectSession) obj).mConnectSessionRef;
    }

    public int hashCode() {
        return this.mConnectSessionRef;
    }

    public RemoteDeviceInfo getRemoteDeviceInfo() {
        return this.mRemoteInfo;
    }
}
