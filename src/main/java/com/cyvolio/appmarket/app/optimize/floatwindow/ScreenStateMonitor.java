/*
 * Turns the system's screen-on and screen-off broadcasts into calls on registered listeners.
 * createInstance builds a single instance, which registers a receiver on its context when
 * constructed. The receiver forwards each broadcast to callback, which notifies the listeners in
 * the order they were added. The listener list is guarded by the instance's monitor, so adding and
 * removing from other threads don't race with delivery.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ScreenStateMonitor {
    private static final String TAG = "ScreenStateMonitor";

    private ArrayList screenStateListeners = new ArrayList();
    /**
     * getInstance returns null until createInstance has run.
     */
    private static volatile ScreenStateMonitor sInstance;
    private Context context;

    private ScreenStateMonitor(Context context) {
        this.context = context;
        registerReceiver();
    }

    /**
     * Asks PowerManager directly and doesn't depend on the broadcasts received.
     */
    public boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Runs on the thread that delivers the broadcast, and each listener is called while the lock
     * is held.
     */
    final void callback(boolean screenOn) {
        synchronized (this) {
            Iterator iterator = screenStateListeners.iterator();
            while (iterator.hasNext()) {
                ScreenStateListener listener = (ScreenStateListener) iterator
                        .next();
                listener.screenStateChanged(screenOn);
            }
        }
    }

    public static synchronized void createInstance(Context context) {
        // Later calls do nothing and keep the first context.
        if (sInstance == null) {
            sInstance = new ScreenStateMonitor(context);
        }
    }

    public static synchronized ScreenStateMonitor getInstance() {
        return sInstance;
    }

    public void addListener(ScreenStateListener listener) {
        synchronized (this) {
            screenStateListeners.add(listener);
        }
    }

    /**
     * Called by the constructor. Each call registers a new receiver for both actions.
     */
    public void registerReceiver() {
        if (context != null) {
            ScreenStateReceiver receiver = new ScreenStateReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(receiver, filter);
        }
    }

    public void removeListener(ScreenStateListener listener) {
        synchronized (this) {
            screenStateListeners.remove(listener);
        }
    }

    public interface ScreenStateListener {
        void screenStateChanged(boolean screenOn);
    }

    static class ScreenStateReceiver extends BroadcastReceiver {

        final ScreenStateMonitor screenStateMonitor;

        ScreenStateReceiver(ScreenStateMonitor screenStateMonitor) {
            this.screenStateMonitor = screenStateMonitor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action is ignored.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                CommonUtil.log("ScreenStateMonitor", "screen off");
                screenStateMonitor.callback(false);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                CommonUtil.log("ScreenStateMonitor", "screen on");
                screenStateMonitor.callback(true);
            }
        }
    }
}
