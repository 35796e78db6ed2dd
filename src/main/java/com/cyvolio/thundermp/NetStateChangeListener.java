/*
 * On each broadcast, reads the network state and passes it with the local IP to TMPSocketServer.
 * The IP is looked up only when the state is 0 or 1, and is sent as 0 otherwise.
 */
package com.cyvolio.thundermp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.thundermp.util.AndroidUtil;
import com.cyvolio.thundermp.util.Util;

public class NetStateChangeListener extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        int netState = AndroidUtil.getNetState(context);
        int localIp = 0;
        if (netState == 0 || netState == 1) {
            localIp = Util.getlocalIpInt(context);
        }
        TMPSocketServer.notifyJniNetChange(netState, localIp);
    }
}
