/*
 * Queues stat strings into StatDbHelper and drives periodic uploads. The constructor posts a first
 * timer message after 12 seconds; UploadCallback then reposts every five minutes and starts an
 * UploadThread that sends a batch to uploadUrl.
 */
package com.cyvolio.appmarket.stat;

import android.content.Context;

import com.cyvolio.appmarket.query.ServerUrls;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

public class StatUploader {
    private MessageCallback callback = new UploadCallback(this);
    private Context context = null;
    WeakMessageHandler timer = new WeakMessageHandler(callback);
    StatDbHelper statDb = null;
    UploadThread uploadThread = null;

    /**
     * Built once when the class loads, from ServerUrls.getStatBaseUrl plus the batch path.
     */
    static final String uploadUrl = ServerUrls.getStatBaseUrl()
            + "/cgi-bin/pgv_batch";

    public StatUploader(Context c) {
        context = c;
        statDb = new StatDbHelper(context);
        timer.sendEmptyMessageDelayed(0, 6 * 2 * 1000);
    }

    public StatUploader(Context c, String dbName) {
        context = c;
        statDb = new StatDbHelper(context, dbName);
        timer.sendEmptyMessageDelayed(0, 6 * 2 * 1000);
    }

    public void enqueue(String msg) {
        statDb.insertStat(msg);
    }
}
