/*
 * Batch delete request with a task list, a delete-files flag and a reply Handler; DeleteRunable
 * fills mDeleteTaskList with the one task it removed.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.Handler;

import java.util.ArrayList;

class DeleteTasks {
    public ArrayList mList;
    public boolean mIsDeleteFile;
    public Handler mListener;
    ArrayList mDeleteTaskList;
    final DownloadEngine engine ;

    DeleteTasks(DownloadEngine engine) {
        super();
        this.engine = engine ;
    }
}
