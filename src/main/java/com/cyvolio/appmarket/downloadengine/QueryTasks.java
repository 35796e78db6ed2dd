/*
 * List of URLs to query plus a reply Handler; the private constructor allows instances to be
 * created only inside this class.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.Handler;

import java.util.List;

class QueryTasks {
    public List mUrlList;
    public Handler mListener;
    final DownloadEngine engine ;

    private QueryTasks(DownloadEngine engine) {
        super();
        this.engine = engine ;
    }
}
