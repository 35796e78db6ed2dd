/*
 * Dispatches messages to engine methods by what code; codes it does not list are dropped.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.Bundle;
import android.os.Message;

import com.cyvolio.appmarket.util.MessageCallback;

import java.util.List;

/**
 * 引擎UI线程消息循环
 */
class UiMessageCallback implements MessageCallback {

    final DownloadEngine engine ;

    UiMessageCallback(DownloadEngine engine) {
        super();
        this.engine = engine ;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TaskInfo.ADD_TASK_SUCCESS:
            case TaskInfo.ADD_TASK_FAILED:
                engine.onCreateTask(msg);
                break;

            case TaskInfo.TASK_STATE_CHANGED_NOTIFY:
                //taskid/state/userdata
                long info = (Long) msg.obj;
                engine.handleTaskStateChange(msg.arg1, msg.arg2, info, false);
                break;

            // Here code 1000 carries the loaded List<TaskInfo>, whereas in WorkMessageCallback
            // 1000 starts the engine. The list is appended before invokeTasksLoadCompleted runs,
            // so the list is already filled when that call is made.
            case 1000:
                List<TaskInfo> allTasks = (List<TaskInfo>) msg.obj;
                engine.mDownloadTaskList.addAll(allTasks);
                engine.invokeTasksLoadCompleted();
                break;

            case 516:
                engine.invokeTaskStateChange(msg.arg1, msg.arg2, (TaskInfo)msg.obj);
                break;

            case TaskInfo.DELTE_ALL_TASKS:
                engine.onDeleteAllTasks(msg);
                break;

            case 20110809:
                Bundle bundle=msg.getData();
                // Bundle.getInt returns 0 for a missing key, so an absent "callBack" or "userData"
                // reaches sendMessageHandler as 0.
                int callBack=bundle.getInt("callBack");
                int taskId=bundle.getInt("userData");
                engine.sendMessageHandler(callBack, taskId);
                break;

            default:
                break;
        }
    }
}
