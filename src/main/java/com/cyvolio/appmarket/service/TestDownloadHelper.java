/*
 * Hooks into the download service helper to log each task event it receives, and can queue one
 * music download after a delay. The constructor registers one handler as the task-list, state and
 * progress observer. Each message reaches the callback, which logs it by message code and ignores
 * unknown codes. testDownloadMusic posts a delayed message, and handling that message builds the
 * task.
 */
package com.cyvolio.appmarket.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.app.tab.classify.ttpod.MusicInfo;
import com.cyvolio.appmarket.downloadengine.DownloadEngine.AddDeleteRecord;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.List;

public class TestDownloadHelper {

  public static final String TAG = "TestDownloadHelper";
  Context context;
  /**
   * Must stay declared before mDownloadHandler. Field initializers run in textual order, so moving
   * it below would hand the handler a null callback.
   */
  private MessageCallback mDownloadMsgListener = new MessageCallback() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // Code 100 is logged as an add success and 101 as a failure; both carry a TaskInfo in obj.
      case 100:
        CommonUtil.log(TAG, "ADD_TASK_SUCCESS, url = " + ((TaskInfo)msg.obj).mUrl);
        break;
      case 101:
        CommonUtil.log(TAG, "ADD_TASK_FAILED, url = " + ((TaskInfo)msg.obj).mUrl);
        break;
      case 510:{
        AddDeleteRecord addDeleteRecord = (AddDeleteRecord)msg.obj;
        // operationType 0 is logged as an add and 1 as a delete; any other value logs nothing.
        if (addDeleteRecord.operationType == 0) {
          CommonUtil.log(TAG, "TASK_LIST_SIZE_CHANGE -> ADD, url = " + addDeleteRecord.taskInfo.mUrl);
        } else if (addDeleteRecord.operationType == 1) {
          CommonUtil.log(TAG, "TASK_LIST_SIZE_CHANGE -> DELETE, url = " + addDeleteRecord.taskInfo.mUrl);
        }
        break;
      }
      case 511:{
        TaskInfo taskInfo = (TaskInfo)msg.obj;
        String state = "";
        // States 0 to 8 map to the names logged; an unknown state logs an empty name.
        if (taskInfo.mTaskState == 0) {
          state = "STATE_WAITING";
        } else if (taskInfo.mTaskState == 1) {
          state = "STATE_RUNNING";
        } else if (taskInfo.mTaskState == 2) {
          state = "STATE_PAUSED";
        } else if (taskInfo.mTaskState == 3) {
          state = "STATE_SUCCESS";
        } else if (taskInfo.mTaskState == 4) {
          state = "STATE_FAILED";
        } else if (taskInfo.mTaskState == 5) {
          state = "STATE_DELETED";
        } else if (taskInfo.mTaskState == 6) {
          state = "STATE_VERIFY_SUCCESS";
        } else if (taskInfo.mTaskState == 7) {
          state = "STATE_VERIFY_FAILED";
        } else if (taskInfo.mTaskState == 8) {
          state = "STATE_VERIFYING";
        }
        CommonUtil.log(TAG, "TASK_STATE_CHANGE -> " + state + ", url = " + taskInfo.mUrl);
        break;
      }
      case 10001:
        @SuppressWarnings("unchecked")
        List<TaskInfo> taskList = (List<TaskInfo>)msg.obj;
        // Only tasks in state 1, named STATE_RUNNING above, have their downloaded size logged.
        for (TaskInfo taskInfo : taskList) {
          if (taskInfo.mTaskState == 1) {
            CommonUtil.log(TAG, String.format("UPDATE_ALL_RUNNING_TASK, download size = %d, url = %s", taskInfo.mDownloadedSize, taskInfo.mUrl));
          }
        }
        break;
      default:
        break;
      }
    }
  };
  WeakMessageHandler mDownloadHandler = new WeakMessageHandler(mDownloadMsgListener);

  public TestDownloadHelper(Context context) {
    this.context = context;
    // The same handler is registered for all three event kinds, so one callback receives list,
    // state and progress messages.
    DownloadServiceHelper.getInstance(this.context).addTaskListSizeChangedObserver(mDownloadHandler);
    DownloadServiceHelper.getInstance(this.context).addTaskStateChangedObserver(mDownloadHandler);
    DownloadServiceHelper.getInstance(this.context).addTaskProgressObserver(mDownloadHandler);
  }

  public void testDownloadMusic() {
    // The no-argument Handler binds to the calling thread's Looper, so this method must run on a
    // thread that has one, such as the main thread.
    Handler handler = new Handler() {
      @Override
      public void handleMessage(android.os.Message msg) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.from = "ttpod";
        musicInfo.url = "http://hiphotos.baidu.com/wisegame/pic/item/fa25bc315c6034a8c13b17a3ca13495409237633.jpg";
        musicInfo.singer = "陈奕迅";
        musicInfo.songName = "十年之后";
        musicInfo.songAlbum = "经典专辑";
        musicInfo.songDuration = 1800;
        musicInfo.songSize = 12799L;
        musicInfo.songQuality = 0;
        DownloadServiceHelper.getInstance(context).createMusicDownloadTaskByUrl("http://hiphotos.baidu.com/wisegame/pic/item/fa25bc315c6034a8c13b17a3ca13495409237633.jpg", musicInfo, mDownloadHandler);
      }
    };
    
    // Delays task creation by 10000 ms, which is ten seconds after the call; the message content
    // is ignored.
    handler.sendEmptyMessageDelayed(0, 10000);
  }
  
}
