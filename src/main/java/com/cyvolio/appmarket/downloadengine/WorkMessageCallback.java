/*
 * Dispatches messages to DownloadEngine methods by what code and writes a start and an end line,
 * each at both info and debug level, around every call. It covers engine start and release, task
 * creation, query, start, pause and delete requests, state and verify updates, delete retries and
 * network changes. Request objects travel in msg.obj and small integers in arg1 and arg2; an obj
 * of the wrong type throws ClassCastException. Codes 516 and 20110809, the task-state notification
 * and the add-task results lead to the same engine calls in UiMessageCallback, while 1000 means
 * something different there.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;

/**
 * 引擎后台线程消息循环
 */
class WorkMessageCallback implements MessageCallback {
    /**
     * Tag for every log line this dispatcher writes.
     */
    private static final String TAG = "WorkHandler";

    final DownloadEngine engine ;

    WorkMessageCallback(DownloadEngine engine) {
        super();
        this.engine = engine ;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Starts the engine with the stored mInitHandler and mInitWhat; MessageThread queues
            // this code when mShouldStartEngine is set.
            case 1000:
                CommonUtil.info(TAG, "start :" + "DOWNLOAD_ENGINE_INIT  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "DOWNLOAD_ENGINE_INIT  " + msg.toString());
                engine.engineStart(engine.mInitHandler, engine.mInitWhat);
                CommonUtil.info(TAG, "end :" + "DOWNLOAD_ENGINE_INIT  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "DOWNLOAD_ENGINE_INIT  " + msg.toString());
                break;

            case 1002:
                CommonUtil.info(TAG, "start :" + "DOWNLOAD_ENGINE_START_FINISH  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "DOWNLOAD_ENGINE_START_FINISH  " + msg.toString());

                // mInitHandler is notified once with what = mInitWhat and then cleared, so a
                // repeated 1002 sends nothing more.
                if (engine.mInitHandler != null) {
                    engine.mInitHandler.obtainMessage(engine.mInitWhat).sendToTarget();
                    engine.mInitHandler = null;
                }
                CommonUtil.info(TAG, "end :" + "DOWNLOAD_ENGINE_START_FINISH  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "DOWNLOAD_ENGINE_START_FINISH  " + msg.toString());
                break;

            case 1001:
                CommonUtil.info(TAG, "start :" + "DOWNLOAD_ENGINE_RELEASE  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "DOWNLOAD_ENGINE_RELEASE  " + msg.toString());
                // engineStop runs before the reply, so a caller that puts a Handler in msg.obj is
                // told only after the stop returns; it receives an empty message whose what is
                // arg1.
                engine.engineStop();
                if (msg.obj != null) {
                    Handler handler = (Handler) msg.obj;
                    handler.obtainMessage(msg.arg1).sendToTarget();
                }
                CommonUtil.info(TAG, "end :" + "DOWNLOAD_ENGINE_RELEASE  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "DOWNLOAD_ENGINE_RELEASE  " + msg.toString());
                break;

            // ADD_TASK_SUCCESS and ADD_TASK_FAILED both pass the whole message to onCreateTask,
            // which receives msg.what along with it.
            case TaskInfo.ADD_TASK_SUCCESS:
                CommonUtil.info(TAG, "start :" + "ADD_TASK_SUCCESS  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "ADD_TASK_SUCCESS  " + msg.toString());
                engine.onCreateTask(msg);
                CommonUtil.info(TAG, "end :" + "ADD_TASK_SUCCESS  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "ADD_TASK_SUCCESS  " + msg.toString());
                break;

            case TaskInfo.ADD_TASK_FAILED:
                CommonUtil.info(TAG, "start :" + "ADD_TASK_FAILED  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "ADD_TASK_FAILED  " + msg.toString());
                engine.onCreateTask(msg);
                CommonUtil.info(TAG, "end :" + "ADD_TASK_FAILED  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "ADD_TASK_FAILED  " + msg.toString());
                break;

            case TaskInfo.TASK_STATE_CHANGED_NOTIFY:
                CommonUtil.info(TAG, "start :" + "TASK_STATE_CHANGED_NOTIFY  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "TASK_STATE_CHANGED_NOTIFY  " + msg.toString());
                //taskid/state/userdata
                long info = (Long) msg.obj;
                engine.handleTaskStateChange(msg.arg1, msg.arg2, info, false);
                CommonUtil.info(TAG, "end :" + "TASK_STATE_CHANGED_NOTIFY  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "TASK_STATE_CHANGED_NOTIFY  " + msg.toString());
                break;

            case 20110809:
                CommonUtil.info(TAG, "start :" + "JNI_BRIDGE  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "JNI_BRIDGE  " + msg.toString());
                Bundle bundle=msg.getData();
                // Bundle.getInt yields 0 for a missing key, so absent "callBack" or "userData"
                // entries reach sendMessageHandler as 0.
                int callBack=bundle.getInt("callBack");
                int taskId=bundle.getInt("userData");
                engine.sendMessageHandler(callBack, taskId);
                CommonUtil.info(TAG, "end :" + "JNI_BRIDGE  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "JNI_BRIDGE  " + msg.toString());
                break;

            case 515:
                CommonUtil.info(TAG, "start :" + "UPDATE_TASK_VERIFY_STATUS  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "UPDATE_TASK_VERIFY_STATUS  " + msg.toString());
                // arg1 and arg2 are passed to updateTaskVerifyStatus in that order; no obj is
                // read.
                engine.updateTaskVerifyStatus(msg.arg1, msg.arg2);
                CommonUtil.info(TAG, "end :" + "UPDATE_TASK_VERIFY_STATUS  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "UPDATE_TASK_VERIFY_STATUS  " + msg.toString());
                break;

            case 500:
                CommonUtil.info(TAG, "start :" + "CREATE_DOWNLOAD_TASK_BY_URL  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "CREATE_DOWNLOAD_TASK_BY_URL  " + msg.toString());
                // msg.obj must be a CreateTask; the second argument is always true when the call
                // comes from this path.
                engine.createDownloadTask((CreateTask) msg.obj, true);
                CommonUtil.info(TAG, "end :" + "CREATE_DOWNLOAD_TASK_BY_URL  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "CREATE_DOWNLOAD_TASK_BY_URL  " + msg.toString());
                break;

            case 504:
                CommonUtil.info(TAG, "start :" + "QUERY_TASKINFO_BY_URL  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "QUERY_TASKINFO_BY_URL  " + msg.toString());
                // Codes 504, 501, 503, 502, 508 and 506 each pass the whole message on, so the
                // engine method reads obj and the args itself.
                engine.queryTasks(msg);
                CommonUtil.info(TAG, "end :" + "QUERY_TASKINFO_BY_URL  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "QUERY_TASKINFO_BY_URL  " + msg.toString());
                break;

            case 501:
                CommonUtil.info(TAG, "start :" + "DELETE_DOWNLOAD_TASKS  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "DELETE_DOWNLOAD_TASKS  " + msg.toString());
                engine.nDeleteTasks(msg);
                CommonUtil.info(TAG, "end :" + "DELETE_DOWNLOAD_TASKS  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "DELETE_DOWNLOAD_TASKS  " + msg.toString());
                break;

            case 503:
                CommonUtil.info(TAG, "start :" + "START_DOWNLOAD_TASKS  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "START_DOWNLOAD_TASKS  " + msg.toString());
                engine.nStartTasks(msg);
                CommonUtil.info(TAG, "end :" + "START_DOWNLOAD_TASKS  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "START_DOWNLOAD_TASKS  " + msg.toString());
                break;

            case 502:
                CommonUtil.info(TAG, "start :" + "PAUSE_DOWNLOAD_TASKS  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "PAUSE_DOWNLOAD_TASKS  " + msg.toString());
                engine.nPauseTasks(msg);
                CommonUtil.info(TAG, "end :" + "PAUSE_DOWNLOAD_TASKS  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "PAUSE_DOWNLOAD_TASKS  " + msg.toString());
                break;

            case 508:
                CommonUtil.info(TAG, "start :" + "DELETE_ALL_TASKS  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "DELETE_ALL_TASKS  " + msg.toString());
                // nDeleteAllTasks handles this request; the separate code DELTE_ALL_TASKS (113)
                // goes to onDeleteAllTasks in UiMessageCallback instead.
                engine.nDeleteAllTasks(msg);
                CommonUtil.info(TAG, "end :" + "DELETE_ALL_TASKS  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "DELETE_ALL_TASKS  " + msg.toString());
                break;

            case 506:
                CommonUtil.info(TAG, "start :" + "GET_ALL_TASKS  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "GET_ALL_TASKS  " + msg.toString());
                engine.uiGetAllTasks(msg);
                CommonUtil.info(TAG, "end :" + "GET_ALL_TASKS  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "GET_ALL_TASKS  " + msg.toString());
                break;

            case 514:
                CommonUtil.info(TAG, "start :" + "DELETE_TASK_LATER  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "DELETE_TASK_LATER  " + msg.toString());
                // This is the same retry that DeleteRunable calls when destroytask_ex returns
                // nonzero; msg.obj must be the TaskInfo to delete.
                engine.tryToDeleteAgain((TaskInfo) msg.obj);
                CommonUtil.info(TAG, "end :" + "DELETE_TASK_LATER  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "DELETE_TASK_LATER  " + msg.toString());
                break;

            case 517:
                CommonUtil.info(TAG, "start :" + "HANDLE_NETWORK_CHANGE  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "HANDLE_NETWORK_CHANGE  " + msg.toString());
                // Carries no payload; only the what code matters.
                engine.onNetworkChange();
                CommonUtil.info(TAG, "end :" + "HANDLE_NETWORK_CHANGE  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "HANDLE_NETWORK_CHANGE  " + msg.toString());
                break;

            case 516:
                CommonUtil.info(TAG, "start :" + "INVOKE_TASK_STATE_CHANGE  " + msg.toString());
                CommonUtil.debug(TAG, "start :" + "INVOKE_TASK_STATE_CHANGE  " + msg.toString());
                // arg1, arg2 and the TaskInfo in msg.obj go to invokeTaskStateChange, exactly as
                // UiMessageCallback does for 516.
                engine.invokeTaskStateChange(msg.arg1, msg.arg2, (TaskInfo) msg.obj);
                CommonUtil.info(TAG, "end :" + "INVOKE_TASK_STATE_CHANGE  " + msg.toString());
                CommonUtil.debug(TAG, "end :" + "INVOKE_TASK_STATE_CHANGE  " + msg.toString());
                break;

            default:
                // Unknown codes are only logged and otherwise dropped.
                CommonUtil.info(TAG, "start: " + msg.toString());
                CommonUtil.debug(TAG, "start: " + msg.toString());
                CommonUtil.info(TAG, "end : " + msg.toString());
                CommonUtil.debug(TAG, "end : " + msg.toString());
                break;
        }
    }
}
