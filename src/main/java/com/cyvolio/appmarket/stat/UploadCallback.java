/*
 * Handles each timer tick for StatUploader. It first schedules the next tick five minutes ahead,
 * then starts a new UploadThread only when none exists or the previous one has finished, so
 * uploads never overlap.
 */
package com.cyvolio.appmarket.stat;

import android.os.Message;

import com.cyvolio.appmarket.util.MessageCallback;

class UploadCallback implements MessageCallback {

    UploadCallback(StatUploader statuploader) {
        uploader = statuploader;
    }

    public void handleMessage(Message message) {
        uploader.timer.sendEmptyMessageDelayed(0, 5 * 60 * 1000);

        if (uploader.uploadThread == null || !uploader.uploadThread.isAlive()) {
            uploader.uploadThread = new UploadThread(uploader);
            uploader.uploadThread.start();
        }
    }

    final StatUploader uploader;
}
