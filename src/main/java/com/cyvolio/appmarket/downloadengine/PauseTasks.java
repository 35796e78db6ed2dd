/*
 * Pause request holding a raw task list and the Handler to reply to.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.Handler;

import java.util.ArrayList;

class PauseTasks {
    public ArrayList mList;
    public Handler mListener;
    final DownloadEngine engine ;
    PauseTasks(DownloadEngine engine) {
        super();
        this.engine = engine ;
    }
}
