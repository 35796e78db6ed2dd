package com.cyvolio.thundermp;

/**
 * Told by TMPSocketServer when a PC session opens or closes.
 */
public interface TMPSocketServer$ConnListener {
    void connectSuccess(ConnectSession session);

    void connectClose(int closeReason);
}
