/*
 * Bound service that owns one DownloadEngine and forwards most calls to it; callers reach the
 * engine through the binder's service reference. The engine is created in onCreate, so every
 * delegating method needs the service to be created first, or it fails on a null engine.
 * startDownloadEngine and stopDownloadEngine pair around the mInit flag under the service's lock,
 * so the engine starts at most once until it is stopped. Observers are Handlers passed straight to
 * the engine's registration methods. Screen size, device id and system info come from the
 * platform, not from the engine.
 */
package com.cyvolio.appmarket.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cyvolio.appmarket.task.DownloadRecordItem;
import com.cyvolio.appmarket.downloadengine.DownloadEngine;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
  private static final String TAG = "DownloadService";

  private DownloadEngine mDownloadEngine;
  /**
   * Created with the service, so onBind hands every client the same binder.
   */
  private XLBinder mBinder = new XLBinder();
  /**
   * Zero means not yet measured; the getters fill in both values on first use.
   */
  private int screenWidth;
  private int screenHeight;
  /**
   * True between a successful start and the next stop. It is guarded by synchronized(this).
   */
  private boolean mInit;

  public DownloadService() {
  }

  /**
   * Static, so callers need no bound service instance.
   */
  public static String calFileCid(String path) {
    return DownloadEngine.getfilecidbyPath(path);
  }

  public static String calFileGcid(String path) {
    return DownloadEngine.getfileGcidByPath(path);
  }

  private void getScreenSize() {
    DisplayMetrics screen = new DisplayMetrics();
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    display.getMetrics(screen);
    screenWidth = screen.widthPixels;
    screenHeight = screen.heightPixels;
  }

  public void addTaskListSizeChangedObserver(Handler msg_handler) {
    mDownloadEngine.addTaskListSizeChangedObserver(msg_handler);
  }

  /**
   * Adding a progress observer maps to the engine's startTaskProgressByHandler, and removing one
   * maps to stopTaskProgressByHandler.
   */
  public void addTaskProgressObserver(Handler msg_handler) {
    mDownloadEngine.startTaskProgressByHandler(msg_handler);
  }

  /**
   * Package-private, unlike the other observer methods, so only code in this package can register
   * state listeners.
   */
  void addTaskStateChangedObserver(Handler msg_handler) {
    mDownloadEngine.addTaskStateChangedListener(msg_handler);
  }

  public boolean createDownloadTaskByUrl(String url, String infohash, DownloadRecordItem recordItem, Handler msg_handler) {
    return mDownloadEngine.createDownloadTaskByUrl(url, infohash, recordItem, msg_handler);
  }

  public boolean deleteAllTasks(boolean delete_task, Handler msg_handler) {
    return mDownloadEngine.deleteAllTasks(delete_task, msg_handler);
  }

  @SuppressWarnings("rawtypes")
  public boolean deleteTasks(List taskList, boolean bDeleteTask, Handler msg_handler) {
    return mDownloadEngine.deleteTasks(taskList, bDeleteTask, msg_handler);
  }

  public ArrayList getAllPausedTasks() {
    return mDownloadEngine.getAllPausedTasks();
  }

  public boolean getAllTasks(Handler msg_handler) {
    return mDownloadEngine.getAllTasks(msg_handler);
  }

  public String getDownloadPath() {
    return mDownloadEngine.getDownloadPath();
  }

  public DownloadEngine getEngine() {
    return mDownloadEngine;
  }

  public int getFinishedTaskCount() {
    return mDownloadEngine.getFinishedTaskCount();
  }

  public String getIMEI() {
    TelephonyManager telephonyManage = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    String imei = telephonyManage.getDeviceId();
    // getDeviceId can return null, for example on devices without telephony. A fixed fallback
    // string keeps callers from receiving null.
    if (imei == null) {
      imei = "000000000000000";
    }

    return imei;
  }

  public int getRunningTaskCount() {
    return mDownloadEngine.getRunningTaskCount();
  }

  public int getScreenHeight() {
    // Measures lazily from the default display's metrics and fills in both dimensions at once.
    if (screenHeight == 0)
      getScreenSize();
    return screenHeight;
  }

  public int getScreenWidth() {
    if (screenWidth == 0)
      getScreenSize();
    return screenWidth;
  }

  public String getSystemInfo() {
    String systemInfo = "";
    // Joins SDK level, release, manufacturer and model with underscores, giving a string shaped
    // like "<sdk>_<release>_<maker>_<model>".
    systemInfo = systemInfo + android.os.Build.VERSION.SDK + "_";
    systemInfo = systemInfo + android.os.Build.VERSION.RELEASE + "_";
    systemInfo = systemInfo + Build.MANUFACTURER + "_";
    systemInfo = systemInfo + Build.MODEL;
    return systemInfo;
  }

  public ArrayList getUnfinishedTask() {
    return mDownloadEngine.getUnfinishedTask();
  }

  public int getUnfinishedTaskCount() {
    return mDownloadEngine.getUnfinishedTaskCount();
  }

  public void handleNetworkChange() {
    mDownloadEngine.handleNetworkChange();
  }

  @Override
  public IBinder onBind(Intent arg0) {
    return mBinder;
  }

  @Override
  public void onCreate() {
    CommonUtil.log(TAG, "onCreate");
    super.onCreate();

    if (mDownloadEngine == null) {
      mDownloadEngine = new DownloadEngine(this);
    }
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  public boolean pauseNetworkWaitingTask(int taskId, Handler msg_handler) {
    return mDownloadEngine.pauseNetworkWaitingTask(taskId, msg_handler);
  }

  @SuppressWarnings("rawtypes")
  public boolean pauseTasks(List tasks, Handler msg_handler) {
    return mDownloadEngine.pauseTasks(tasks, msg_handler);
  }

  /*
   * Pause a group of tasks from app side
   */
  @SuppressWarnings("rawtypes")
  public boolean pauseTasksByApp(List tasks, Handler msg_handler) {
    return mDownloadEngine.pauseTasksByApp(tasks, msg_handler);
  }

  public TaskInfo queryTaskState(String bt_url) {
    return mDownloadEngine.queryTaskState(bt_url);
  }

  public void removeTaskListSizeChangedObserver(Handler msg_handler) {
    mDownloadEngine.removeTaskListSizeChangedObserver(msg_handler);
  }

  public void removeTaskProgressObserver(Handler msg_handler) {
    mDownloadEngine.stopTaskProgressByHandler(msg_handler);
  }

  void removeTaskStateChangedObserver(Handler msg_handler) {
    mDownloadEngine.removeTaskStateChangedListener(msg_handler);
  }

  @SuppressWarnings("rawtypes")
  public boolean resumeTasks(List tasks, Handler msg_handler) {
    // Resuming maps to the engine's startTasks; the ByApp variant below maps to startTasksByApp.
    return mDownloadEngine.startTasks(tasks, msg_handler);
  }

  /*
   * Resume a group of tasks from app side
   */
  @SuppressWarnings("rawtypes")
  public boolean resumeTasksByApp(List tasks, Handler msg_handler) {
    return mDownloadEngine.startTasksByApp(tasks, msg_handler);
  }

  public void setDownloadPath(String downloadPath) {
    mDownloadEngine.setDownloadPath(downloadPath);
  }

  public int setEtmNetType(int nettype) {
    return mDownloadEngine.setEtmNetType(nettype);
  }

  public boolean startDownloadEngine(Handler msg_handler, int downloadport) {
    CommonUtil.log(TAG, "startDownloadEngine");
    boolean restart = false;
    // The check and the set of mInit happen under one lock, so two concurrent callers cannot both
    // start the engine. The start itself also runs under the lock, so a concurrent stop waits for
    // it to finish.
    synchronized (this) {
      if (!mInit) {
        mInit = true;
        restart = true;
      }
      if (restart) {
        CommonUtil.log(TAG, "startDownloadEngine: startEngine");
        mDownloadEngine.startEngine(msg_handler, downloadport);
      }
    }

    // True only for the call that actually started the engine; later calls return false until a
    // stop.
    return restart;
  }

  public void stopDownloadEngine(Handler msg_handler, int downloadport) {
    CommonUtil.log(TAG, "stopDownloadEngine");
    synchronized (this) {
      // Stopping an engine that is not started does nothing, so repeated stops have no effect.
      if (mInit) {
        CommonUtil.log(TAG, "stopDownloadEngine: stopEngine");
        mDownloadEngine.stopEngine(msg_handler, downloadport);
        // Cleared only after the stop call, so the next startDownloadEngine starts the engine
        // again.
        mInit = false;
      }
    }
    CommonUtil.log(TAG, "end of stopDownloadEngine");
  }


  public boolean verifyTask(int taskid){
    return mDownloadEngine.verifyTask(taskid);
  }

  /**
   * Local binder: clients cast the IBinder from onBind to this type and call getService for direct
   * method access. This works only within the same process.
   */
  public class XLBinder extends Binder {

    public DownloadService getService() {
      return DownloadService.this;
    }

  }

}
