/*
 * Carries a finished task's id and error code from the handler's posting method to handleMessage.
 */
package com.cyvolio.thundermp.filetrans;

public class FileTransferManagerHelper$MessageHandler$TaskEndInfo
{
  int errCode;
  int taskId;
  final FileTransferManagerHelper$MessageHandler handler;

  public FileTransferManagerHelper$MessageHandler$TaskEndInfo(FileTransferManagerHelper$MessageHandler handler)
  {
    this.handler = handler;
  }
}
