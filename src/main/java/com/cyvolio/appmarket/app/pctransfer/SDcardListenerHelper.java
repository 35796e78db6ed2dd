/*
 * getInstance lazily creates one shared receiver, and registSDcardReceiver registers it once on
 * the application context. It passes each media broadcast on to a listener list guarded by the
 * instance lock. Callers may register the receiver and add listeners in either order. A listener
 * only hears broadcasts that arrive after both have happened.
 */
package com.cyvolio.appmarket.app.pctransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvolio.appmarket.XLMarketApplication;

import java.util.ArrayList;

/**
 * Listens for the sdcard's state broadcasts and hands each on to the registered listeners. The
 * card is ready once the media scanner has finished after a mount.
 */
public class SDcardListenerHelper extends BroadcastReceiver {
    private static SDcardListenerHelper mInstance = null;
    private final ArrayList<SDcardListenerCallbackListener> mListeners = new ArrayList<SDcardListenerCallbackListener>();
    /**
     * Set once the receiver is registered, so later calls to registSDcardReceiver do nothing.
     */
    private boolean mRegistered = false;

    public interface SDcardListenerCallbackListener {
        void onSDcardMounted();

        void onSDcardReady();

        void onSDcardRemoved();

        void onSDcardShared();

        void onSDcardUnmounted();
    }

    public static synchronized SDcardListenerHelper getInstance() {
        if (mInstance == null) {
            mInstance = new SDcardListenerHelper();
        }
        return mInstance;
    }

    public synchronized void registSDcardReceiver() {
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addAction(Intent.ACTION_MEDIA_SHARED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // Media broadcasts carry a file: uri for the volume, and a filter without this data
            // scheme matches none of them.
            filter.addDataScheme("file");
            XLMarketApplication.getInstance().getApplicationContext().registerReceiver(this, filter);
            mRegistered = true;
        }
    }

    public synchronized void addSDcardListenerCallbackListener(SDcardListenerCallbackListener listener) {
        // Duplicates are ignored, so a listener is called at most once per broadcast.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeSDcardListenerCallbackListener(SDcardListenerCallbackListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ArrayList<SDcardListenerCallbackListener> listeners;
        // Copies the list under the lock and calls listeners outside it, so a callback may add or
        // remove listeners without a ConcurrentModificationException and without holding the lock.
        synchronized (this) {
            listeners = new ArrayList<SDcardListenerCallbackListener>(mListeners);
        }
        for (SDcardListenerCallbackListener l : listeners) {
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                l.onSDcardMounted();
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                l.onSDcardReady();
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action) || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                l.onSDcardRemoved();
            } else if (Intent.ACTION_MEDIA_SHARED.equals(action)) {
                l.onSDcardShared();
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                l.onSDcardUnmounted();
            }
        }
    }
}
