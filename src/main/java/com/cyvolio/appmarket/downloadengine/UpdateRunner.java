/*
 * Calls downloadTaskListUpdate on the work handler about every 950 ms for as long as
 * engine.mUpdateRunner is non-null.
 */
package com.cyvolio.appmarket.downloadengine;

public class UpdateRunner implements Runnable {
    final DownloadEngine engine ;
    public UpdateRunner(DownloadEngine engine) {
        super();
        this.engine = engine ;
    }

    @Override
    public void run() {
        try {
            engine.downloadTaskListUpdate();
        } catch (Exception e) {
        }
        if (engine.mUpdateRunner != null) {
            // Exceptions from the update are ignored so that polling continues, and pending posts
            // are cleared first so that only one run stays scheduled.
            engine.mWorkHandler.removeCallbacks(engine.mUpdateRunner);
            engine.mWorkHandler.postDelayed(this, 950);
        }
    }
}
