/*
 * Removes one task through the engine. A nonzero result from destroytask_ex sends the task to
 * tryToDeleteAgain. On zero, the task's files are removed when mIsDeleteFile is set, and the
 * deletion is reported with a one-item DeleteTasks.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * 删除任务
 */
class DeleteRunable implements Runnable {
    final DownloadEngine engine ;
    public TaskInfo mTask;

    DeleteRunable(DownloadEngine engine, TaskInfo task) {
        super();
        this.engine = engine ;
        mTask = task;
    }

    @Override
    public void run() {
        boolean delFile = mTask.mIsDeleteFile;
        int ret = engine.destroytask_ex(mTask.mTaskId, delFile);
        if (ret != 0) {
            engine.tryToDeleteAgain(mTask);
        } else {
            if (delFile) {
                String filePath = mTask.getFilePath();
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }

                engine.deleteTaskFiles(mTask);
            }

            DeleteTasks tasks = new DeleteTasks(engine);
            tasks.mDeleteTaskList = new ArrayList<TaskInfo>();
            tasks.mDeleteTaskList.add(mTask);
            // The message is only obtained to carry DELETE_TASKS and the holder; it is passed
            // directly to onDeleteTasks on this thread and never sent to mUpdateHandler.
            Message msg = engine.mUpdateHandler.obtainMessage(TaskInfo.DELETE_TASKS, 0, 0, tasks);
            engine.onDeleteTasks(msg);
        }
    }
}
