/*
 * Moves file transfer events onto the thread of this handler's Looper. Each onFileTransferTask
 * method packs its arguments into an info object and posts a message; handleMessage later casts
 * msg.obj back and calls every registered FileTransferCallback. It reads the owning helper's
 * callback list and finished-task list, and on task end also adds the task to the finished list.
 * The message codes 0, 1 and 2 must match between the posting methods and the switch.
 */
package com.cyvolio.thundermp.filetrans;

import android.os.Handler;
import android.os.Message;

import com.cyvolio.thundermp.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

class FileTransferManagerHelper$MessageHandler extends Handler
{
  private static final int MSG_TASKCREATE = 0;
  private static final int MSG_TASKEND = 2;
  private static final int MSG_TASKPROGRESSCHANGED = 1;
  final FileTransferManagerHelper helper;

  FileTransferManagerHelper$MessageHandler(FileTransferManagerHelper helper)
  {
    this.helper = helper;
  }

  public void handleMessage(Message msg)
  {
    synchronized (this)
    {
      switch (msg.what)
      {
      case 0:
      {
        // Iterates a copy of the callback list, so a callback that adds or removes callbacks while
        // being notified does not cause ConcurrentModificationException.
        Iterator it = new ArrayList(this.helper.fileTransferCallbacks).iterator();
        while (it.hasNext())
        {
          FileTransferCallback fileTransferCallback = (FileTransferCallback)it.next();
          // The same info object is read for every callback, so all callbacks see identical
          // values.
          FileTransferManagerHelper$MessageHandler$TaskCreateInfo taskCreateInfo = (FileTransferManagerHelper$MessageHandler$TaskCreateInfo)msg.obj;
          fileTransferCallback.onFileTransferTaskCreate(taskCreateInfo.taskId, taskCreateInfo.fileSize, taskCreateInfo.srcFilePath, taskCreateInfo.destFilePath);
        }
        break;
      }
      case 1:
      {
        FileTransferManagerHelper$MessageHandler$TaskChangedInfo taskChangedInfo = (FileTransferManagerHelper$MessageHandler$TaskChangedInfo)msg.obj;
        Iterator it = new ArrayList(this.helper.fileTransferCallbacks).iterator();
        while (it.hasNext())
        {
          FileTransferCallback fileTransferCallback = (FileTransferCallback)it.next();
          fileTransferCallback.onFileTransferTaskProgressChanged(taskChangedInfo.taskId, taskChangedInfo.finishSize, taskChangedInfo.speed);
        }
        break;
      }
      case 2:
      {
        Util.log("Xlog", "FileTransferManagerHelper MSG_TASKEND " + this.helper.fileTransferCallbacks.size());
        FileTransferManagerHelper$MessageHandler$TaskEndInfo taskEndInfo = (FileTransferManagerHelper$MessageHandler$TaskEndInfo)msg.obj;
        // Looks the task up in native code. When no task is found, the finished list is left
        // alone, but callbacks are still told the task ended.
        FileTransferTask task = this.helper.getTransTask(taskEndInfo.taskId);
        if (task != null)
        {
          // The file name is the part of the destination path after the last slash; for example,
          // /sdcard/dl/a.apk gives a.apk.
          task.mFileName = FileTransferManagerHelper.getFileNameFromPath(task.mDestPath);
          // add the finished task only once
          boolean exist = false;
          // Finished tasks are matched by mTaskId, so a second end message for task 7 finds the
          // earlier entry and adds nothing.
          Iterator it = this.helper.finishedTransTasks.iterator();
          while (it.hasNext())
          {
            if (((FileTransferTask)it.next()).mTaskId == task.mTaskId)
            {
              exist = true;
              break;
            }
          }
          if (!exist)
            this.helper.finishedTransTasks.add(task);
        }
        Iterator it = new ArrayList(this.helper.fileTransferCallbacks).iterator();
        while (it.hasNext())
        {
          FileTransferCallback fileTransferCallback = (FileTransferCallback)it.next();
          Util.log("Xlog", "FileTransferManagerHelper MSG_TASKEND cb");
          fileTransferCallback.onFileTransferTaskEnd(taskEndInfo.taskId, taskEndInfo.errCode);
        }
        break;
      }
      default:
        break;
      }
    }
  }

  /**
   * Only builds the info object and queues message 0, so it can run on any thread while the
   * callbacks run later on the handler's thread.
   */
  public void onFileTransferTaskCreate(int taskId, long fileSize, String srcFilePath, String destFilePath)
  {
    FileTransferManagerHelper$MessageHandler$TaskCreateInfo taskCreateInfo = new FileTransferManagerHelper$MessageHandler$TaskCreateInfo(this);
    taskCreateInfo.taskId = taskId;
    taskCreateInfo.fileSize = fileSize;
    taskCreateInfo.srcFilePath = srcFilePath;
    taskCreateInfo.destFilePath = destFilePath;
    obtainMessage(0, taskCreateInfo).sendToTarget();
  }

  /**
   * Queues message 2; the task lookup and the finished-list update happen in handleMessage, not
   * here.
   */
  public void onFileTransferTaskEnd(int taskId, int errCode)
  {
    FileTransferManagerHelper$MessageHandler$TaskEndInfo taskEndInfo = new FileTransferManagerHelper$MessageHandler$TaskEndInfo(this);
    taskEndInfo.taskId = taskId;
    taskEndInfo.errCode = errCode;
    obtainMessage(2, taskEndInfo).sendToTarget();
  }

  public void onFileTransferTaskProgressChanged(int taskId, long finishSize, int speed)
  {
    FileTransferManagerHelper$MessageHandler$TaskChangedInfo taskChangedInfo = new FileTransferManagerHelper$MessageHandler$TaskChangedInfo(this);
    taskChangedInfo.taskId = taskId;
    taskChangedInfo.finishSize = finishSize;
    taskChangedInfo.speed = speed;
    obtainMessage(1, taskChangedInfo).sendToTarget();
  }
}
