/*
 * Start request holding a raw task list and the Handler to reply to.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.Handler;

import java.util.ArrayList;

class StartTasks {
    public ArrayList mList;
    public Handler mListener;
    final DownloadEngine engine ;

    StartTasks(DownloadEngine engine) {
        super();
        this.engine = engine ;
    }
}
