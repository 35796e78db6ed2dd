/*
 * Carries a new task's id, file size, and source and destination paths from the handler's posting
 * method to handleMessage.
 */
package com.cyvolio.thundermp.filetrans;

public class FileTransferManagerHelper$MessageHandler$TaskCreateInfo
{
  String destFilePath;
  long fileSize;
  String srcFilePath;
  int taskId;
  final FileTransferManagerHelper$MessageHandler handler;

  public FileTransferManagerHelper$MessageHandler$TaskCreateInfo(FileTransferManagerHelper$MessageHandler handler)
  {
    this.handler = handler;
  }
}
