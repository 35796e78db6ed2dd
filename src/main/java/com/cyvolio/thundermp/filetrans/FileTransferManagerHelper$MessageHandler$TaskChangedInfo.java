/*
 * Carries a task's progress, its finished size and speed, from the handler's posting method to
 * handleMessage as the message object.
 */
package com.cyvolio.thundermp.filetrans;

public class FileTransferManagerHelper$MessageHandler$TaskChangedInfo {
    long finishSize;
    int speed;
    int taskId;
    final FileTransferManagerHelper$MessageHandler handler;

    public FileTransferManagerHelper$MessageHandler$TaskChangedInfo(FileTransferManagerHelper$MessageHandler handler) {
        this.handler = handler;
    }
}
