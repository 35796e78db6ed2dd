/*
 * Connection that XLMarketApplication passes to bindService and unbindService for its HTTP server
 * service. Both callbacks are empty, so the binding only ties the service's lifetime to the app
 * and gives callers no binder.
 */
package com.cyvolio.appmarket;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AppServiceConnection implements ServiceConnection {

    final XLMarketApplication application;

    AppServiceConnection(XLMarketApplication baseApplication) {
        application = baseApplication;
    }

    /**
     * The IBinder is dropped here, so this connection gives no handle to the service.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder ibinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
    }
}
