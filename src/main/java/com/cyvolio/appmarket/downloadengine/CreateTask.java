/*
 * Carries a DownloadRecordItem and its TaskInfo; WorkMessageCallback casts the obj of message 500
 * to this type and passes it to createDownloadTask.
 */
package com.cyvolio.appmarket.downloadengine;

import com.cyvolio.appmarket.task.DownloadRecordItem;

/**
 * 创建任务
 */
public class CreateTask {
    public DownloadRecordItem downloadRecord;
    public TaskInfo taskInfo;
    final DownloadEngine engine ;

    public CreateTask(DownloadEngine engine) {
        super();
        this.engine = engine ;
    }

}
