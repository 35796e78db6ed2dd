/*
 * Holds one task add-or-delete record: an operation type, either OPERATION_TYPE_ADD (0) or
 * OPERATION_TYPE_DELETE (1), the affected TaskInfo and the owning engine.
 */
package com.cyvolio.appmarket.downloadengine;

/**
 * 任务添加/删除记录
 */
public class AddDeleteRecord {
    public int operationType; //操作类型
    public static final int OPERATION_TYPE_ADD = 0;
    public static final int OPERATION_TYPE_DELETE = 1;
    public TaskInfo taskInfo;
    final DownloadEngine engine ;

    public AddDeleteRecord(DownloadEngine engine) {
        super();
        this.engine = engine ;
    }
}
