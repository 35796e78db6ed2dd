/*
 * Holds one download record's columns as public fields, together with the DownloadRecordDatabase
 * instance that built the row.
 */
package com.cyvolio.appmarket.task;

/**
 * 下载记录表的一行 (DownloadRecordTbl), as DownloadRecordDatabase.loadAllRecords reads it.
 */
public class DownloadRecordRow {
    public int id;
    public int taskId;
    public String type;
    public String infoData;
    public int createNet;
    public int stopType;
    public int verifyStatus;
    final DownloadRecordDatabase database ;

    public DownloadRecordRow(DownloadRecordDatabase database) {
        super();
        this.database = database ;
    }
}
