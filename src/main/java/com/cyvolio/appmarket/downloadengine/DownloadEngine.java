/*
 * Wraps a native download library behind message queues: public calls such as
 * createDownloadTaskByUrl, pauseTasks, startTasks and deleteTasks only post requests to
 * mWorkHandler, and the package-private n*, on* and create methods carry them out against
 * mDownloadTaskList and the native task functions. Native callbacks such as
 * onTaskStateChangedNotify, addTaskItem and the login and network notifies feed back into this
 * object. handleTaskStateChange keeps mRunningTaskList in step, reports statistics and sends
 * copies of TaskInfo to the registered Handler listeners. When a task reaches state 3, the live
 * TaskInfo goes to the build thread, where checkAndBuildApkIfNecessary or rebuildApk turns a zip
 * or patch download into an apk and posts the outcome back through the work handler. engineStart
 * initialises the native engine, loads the stored tasks and restores their paused or verified
 * states before announcing them.
 */
package com.cyvolio.appmarket.downloadengine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import com.cyvolio.appmarket.task.DownloadRecordItem;
import com.cyvolio.appmarket.task.MusicDownloadRecord;
import com.cyvolio.appmarket.app.config.AppPathUtil;
import com.cyvolio.appmarket.app.member.login.LoginHelper;
import com.cyvolio.appmarket.app.tab.download.DefaultTaskHandler;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.Bsdiff;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.helper.SignatureManager;
import com.cyvolio.appmarket.util.stat.StatEvents;
import com.cyvolio.appmarket.util.xylbzip2jni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadEngine {
	/**
	 * Error codes the native create and task calls can return; this class compares only
	 * CE_TASK_ALREADY_EXIST2, in createDownloadTask, where the failure reply still carries the
	 * existing task's id.
	 */
	public static final int CE_CONFIG_FILE_DAMAGED = 102419;

	public static final int CE_CREATE_FILE_FAILED = 107;

	public static final int CE_ETM_DISK_SPACE_NOT_ENOUGH = 3173;

	public static final int CE_ET_DISK_SPACE_NOT_ENOUGH = 112;

	public static final int CE_FILE_ALREADY_EXIST = 4222;

	public static final int CE_ILEAGLE_FILENAME = 4202;

	public static final int CE_ILEAGLE_URL = 4200;

	public static final int CE_INVALID_URL = 102439;

	public static final int CE_SDCARD_RW_ERROR = 3674;

	public static final int CE_TASK_ALREADY_EXIST = 4216;

	public static final int CE_TASK_ALREADY_EXIST2 = 102409;

	public static final int CE_WRITE_FILE_FAILED = 108;

	/**
	 * Message codes for the work and build handlers; the private ones are posted only from inside
	 * this class, while the public *_RESULT and *_CHANGE codes are the what values that listeners
	 * receive.
	 */
	private static final int CHECK_DOWNLOADTYPE = 512;

	private static final int CREATE_DOWNLOAD_TASK_BY_URL = 500;

	private static final int DELETE_ALL_TASKS = 508;

	public static final int DELETE_ALL_TASKS_RESULT = 509;

	private static final int DELETE_DOWNLOAD_TASKS = 501;

	private static final int DELETE_TASK_LATER = 514;

	private static final int DOWNLOAD_ENGINE_INIT = 1000;

	private static final int DOWNLOAD_ENGINE_RELEASE = 1001;

	private static final int DOWNLOAD_ENGINE_START_FINISH = 1002;

	/**
	 * Network flags passed to etmSetNetType by setEtmNetType: type 1 maps to ETM_NT_WLAN, type 0
	 * to ETM_NT_3G, and any other type to 0.
	 */
	private static final int ETM_NT_3G = 0x00040000;

	private static final int ETM_NT_WLAN = 0x00080000;

	private static final int ETM_UNKNOWN_NET = 0;

	private static final int GET_ALL_TASKS = 506;

	public static final int GET_ALL_TASKS_RESULT = 507;

	private static final int HANDLE_NETWORK_CHANGE = 517;

	private static final int INVOKE_TASK_STATE_CHANGE = 516;

	/**
	 * The what value of every message sendMessage forwards for the native side; the callback id
	 * and user data travel in the message Bundle instead of arg1 and arg2.
	 */
	private static final int JNI_BRIDGE = 20110809;

	public static final int LOGIN_CANCEL_EVENT = 5;// 取消登录事件

	public static final int LOGIN_FAILED_EVENT = 1;// 登录失败事件

	public static final int LOGIN_LOGINED_EVENT = 0;// 完成注册登陆事件

	public static final int MEMBER_LOGOUT_EVENT = 8;// 注销事件

	public static final int MEMBER_PING_EVENT = 7;// 心跳设置事件

	public static final int MEMBER_REFRESH_EVENT = 6;// 刷新事件

	private static final int PAUSE_DOWNLOAD_TASKS = 502;

	private static final int QUERY_TASKINFO_BY_URL = 504;

	public static final int QUERY_TASKINFO_BY_URL_RESULT = 505;

	private static final int REBUILD_APK = 513;

	private static final int START_DOWNLOAD_TASKS = 503;

	private static final String TAG = "DownloadEngine";

	public static final int TASK_LIST_SIZE_CHANGE = 510;

	public static final int TASK_STATE_CHANGE = 511;

	/**
	 * Preference file and key holding a running total of bytes saved by downloading a zip or patch
	 * instead of the full apk; only checkAndBuildApkIfNecessary adds to it.
	 */
	public static final String TOTAL_SAVED_KEY = "TOTAL_SAVED_KEY";

	public static final String TOTAL_SAVED_PREFERENCE = "TOTAL_SAVED_PREFERENCE";

	private static final int UPDATE_TASK_VERIFY_STATUS = 515;

	private static final long UPDATE_TASK_TIMER = 950;

	public static final int UPDATE_PICTURE_EVENT = 2;// 更新头象事件

	public native String decodeBase64(String base64string);

	public static native int unionLogin(String session, long customer_id);

	public static native int userCancelLogin();

	public static native int userLogin(String name, String passwd);

	public static native int userLogout();

	public static native int userPing();

	public static native int userRefresh(String session, String port);

	/**
	 * Returns an empty string instead of null when the native cid lookup gives nothing, so
	 * handleTaskStateChange can pass the result straight to LoginHelper.
	 */
	public static String getfilecidbyPath(String localpath) {
		String cid = getfilecid(localpath);
		return cid == null ? "" : cid;
	}

	public static String getfileGcidByPath(String localpath) {
		String gcid = getfilegcid(localpath);
		return gcid == null ? "" : gcid;
	}

	// 获取文件的gcid
	private static native String getfilegcid(String pszLocalFile);

	// 获取文件的cid
	private static native String getfilecid(String pszLocalFile);

	public static native int reportDownloadfile(long dwLength, String cid,
			String url, int Start_time);

	private static native void initIDs();

	static {

		// The three native libraries are loaded once, when the class is initialised, and initIDs
		// runs only after all of them; a library that cannot be loaded throws UnsatisfiedLinkError
		// here, before any native method of this class can be used.
		System.loadLibrary("xldpcommon");
		System.loadLibrary("xldpengine");
		System.loadLibrary("xlandroidmarket");
		initIDs();
	}

	static native void sendMessageHandler(int t, int t2);

	/**
	 * The task add/delete record under the name its readers use (DownloadEngine.AddDeleteRecord).
	 */
	public static class AddDeleteRecord extends com.cyvolio.appmarket.downloadengine.AddDeleteRecord {
		AddDeleteRecord(DownloadEngine engine) {
			super(engine);
		}
	}

	/**
	 * Receives every create result (what 100 or 101) and each failed-state message, in addition to
	 * any per-task listener.
	 */
	private DefaultTaskHandler mDefaultHandler = new DefaultTaskHandler();

	private String mDownloadPath;

	private double mDownloadingAverProgress;

	private long mDownloadingTotalSpeed;

	private String mFileName;

	/**
	 * Stored by startEngine together with mInitWhat while it holds the mWorkHandlerTag lock.
	 */
	Handler mInitHandler;

	int mInitWhat;

	MessageCallback mWorkListener = new WorkMessageCallback(this);

	/**
	 * Handlers registered through startTaskProgressByHandler; invokeTaskUpdate sends each of them
	 * the same progress list with what 10001.
	 */
	private List mTaskUpdateListeners = new ArrayList();

	/**
	 * Handlers that receive TASK_STATE_CHANGE from invokeTaskStateChange; every access
	 * synchronizes on the list itself.
	 */
	private List mTaskStateChangedListeners = new ArrayList();

	/**
	 * Handlers that receive TASK_LIST_SIZE_CHANGE with an AddDeleteRecord whenever a task is
	 * announced as added (0) or removed (1).
	 */
	private List mTaskListSizeChangeListeners = new ArrayList();

	private MessageCallback mUpdateListener = new UiMessageCallback(this);

	WeakMessageHandler mUpdateHandler = new WeakMessageHandler(mUpdateListener);

	/**
	 * Read right after the native create call as the new task's id and passed to gettaskinfo; its
	 * initial value is 0.
	 */
	private int mTaskId = 0;

	/**
	 * Shared buffer that callers read right after gettaskinfo returns 0, copying the name, size
	 * and downloaded bytes into their own TaskInfo.
	 */
	public TaskInfo mTaskInfo = new TaskInfo();

	private int mNetType = -1;

	private Context mContext;

	/**
	 * Collects the TaskInfo objects that addTaskItem builds; engineStart appends them to
	 * mDownloadTaskList after the native load and then sets this field to null.
	 */
	private List mTempDownloadTaskList = new ArrayList();

	/**
	 * Every known task, newest first because created tasks are inserted at index 0; lookups scan
	 * it linearly by mTaskId.
	 */
	List mDownloadTaskList = new ArrayList();

	/**
	 * Entries of mDownloadTaskList whose last reported state is 1; handleTaskStateChange adds and
	 * removes them, and downloadTaskListUpdate polls only these.
	 */
	private List mRunningTaskList = new ArrayList();

	private String mSystemPath;

	/**
	 * Bound to the build thread's looper, so building apks from zip or patch files runs on that
	 * thread rather than the work thread.
	 */
	private WeakMessageHandler mBuildHandler;

	private MessageCallback mBuildListener = new BuildMessageCallback(this);

	private BuildThread mBuildThread;

	private MessageThread mMessageThread;

	WeakMessageHandler mWorkHandler;

	/**
	 * Lock object for startEngine; as a string literal it is interned, so every DownloadEngine
	 * instance locks the same object.
	 */
	String mWorkHandlerTag = "mWorkHandlerTag";

	/**
	 * Lock around the check-and-set of state 8 in both build methods, so a second build call for
	 * the same TaskInfo sees state 8 and returns; being an interned literal, it is shared by all
	 * instances.
	 */
	private final String VERIFY_TAG = "VERIFY_TAG";

	/**
	 * Set by startEngine when mWorkHandler is still null, recording that a start was requested.
	 */
	Boolean mShouldStartEngine = false;

	Runnable mUpdateRunner;

	/**
	 * Counts the delayed delete retries that tryToDeleteAgain has scheduled; no retry is scheduled
	 * once it reaches 100.
	 */
	private int deleteRetryCount = 0;

	/**
	 * @param context
	 *            必须是DownloadService的实例
	 */
	public DownloadEngine(DownloadService context) {
		// The build thread is started before mBuildHandler is created, because that handler is
		// made from the build thread's looper.
		mContext = context;
		mMessageThread = new MessageThread(this);
		mMessageThread.start();
		mBuildThread = new BuildThread(this);
		mBuildThread.start();
		mBuildHandler = new WeakMessageHandler(mBuildThread.getLooper(),
				mBuildListener);
		// mSystemPath is the work folder later handed to the native init; setDownloadPath also
		// saves the download path through CommonUtil.
		mSystemPath = AppPathUtil.getDownloadLibWorkPath(mContext);
		setDownloadPath(AppPathUtil.getDownloadPath(mContext));

	}

	/**
	 * Takes a task in state 3 or 7, moves it to state 8 and produces the final file according to
	 * the record's download type. It then posts state 6 or 7 through INVOKE_TASK_STATE_CHANGE and
	 * the build result through UPDATE_TASK_VERIFY_STATUS: 6 for success, 7 for failure, 8 when
	 * nothing was built. Zip and patch downloads also add their saved bytes to the TOTAL_SAVED
	 * preference.
	 */
	final void checkAndBuildApkIfNecessary(TaskInfo taskinfo) {
		CommonUtil.logDebug(TAG, "checkAndBuildApkIfNecessary begin");
		// Drops the calling thread to the lowest priority; the setting stays on that thread after
		// this method returns.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		synchronized (VERIFY_TAG) {
			// Only states 3 and 7 may start a build; the state is set to 8 inside the lock, and a
			// copy is posted so the state-8 broadcast does not share this object.
			if (taskinfo.mTaskState != 3
					&& taskinfo.mTaskState != 7) {
				return;
			}
			taskinfo.mTaskState = 8;
			TaskInfo info = new TaskInfo(taskinfo);
			mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
					8, 0, info).sendToTarget();
		}

		// 修改文件权限
		if (!taskinfo.mFilePath.toLowerCase().contains("sdcard")) {
			// Outside paths containing "sdcard", a shell chmod sets mode 644 on the downloaded
			// file; sdcard paths are left as they are.
			String path = taskinfo.mFilePath + taskinfo.mFileName;

			String args[] = { "chmod", "644", path };
			CommonUtil.execCommand(args);
		}

		DownloadRecordItem downloadRecord = DownloadRecordHelper.getInstance()
				.getRecord(taskinfo.mTaskId);
		// Without a stored record nothing more happens and no verify status is posted, so the task
		// stays in state 8.
		if (downloadRecord != null) {
			if (downloadRecord.type.equals("app")) {
				int buildResult = 0;
				AppDownloadRecord appDownloadRecord = (AppDownloadRecord) downloadRecord;
				AppInfo appInfo = appDownloadRecord.appInfo;
				int downloadType = appDownloadRecord.downloadType;
				// Type 0 means the download itself is the final file: nothing is built, and the
				// task goes straight to state 6.
				if (downloadType == 0) {
					CommonUtil.logDebug(TAG, "DOWNLOAD_TYPE_ORIGINAL");
					// 如果是原应用文件，直接返回成功
					taskinfo.mTaskState = 6;
					// If the task was deleted while waiting for the build thread, return before
					// posting any state or verify status.
					if (getTaskIndexByTaskId(taskinfo.mTaskId) == -1) {
						// 下载已经删除了，推出校验。
						return;
					}

					buildResult = 6;
					// 发送给更新列表
					TaskInfo copy = new TaskInfo(taskinfo);
					// 添加签名信息
					SignatureManager.getInstance()
							.addSignatureToDBIfNecessary(copy.getFilePath());

					mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
							6, 0, copy).sendToTarget();

				} else if (downloadType == 1) {
					CommonUtil.logDebug(TAG, "DOWNLOAD_TYPE_ZIP");
					CommonUtil.logDebug("check", "set sharedPreference begin");
					SharedPreferences totalSaveSf = mContext
							.getSharedPreferences(TOTAL_SAVED_PREFERENCE,
									Context.MODE_PRIVATE);
					long totalSave = totalSaveSf.getLong(TOTAL_SAVED_KEY, 0);
					// The saved total grows only by a positive difference: an app of 10,000,000
					// bytes shipped as a 6,000,000-byte zip adds 4,000,000, while a zip that is
					// not smaller adds nothing.
					long temp = appInfo.size - appInfo.zipInfo.size;
					if (temp > 0) {
						totalSaveSf.edit()
								.putLong(TOTAL_SAVED_KEY, totalSave + temp)
								.commit();
					}
					CommonUtil.logDebug("check", "set sharedPreference end");

					// The output apk is named from the app title in the download folder; an
					// existing file there is deleted first, so the uncompress step writes a fresh
					// one.
					xylbzip2jni xylbzip2jni = new xylbzip2jni();
					String destFilePath = taskinfo.mFilePath
							+ CommonUtil.toFileName(appInfo.title);
					CommonUtil.logDebug("check", "delete file begin:" + destFilePath);
					File apkFile = new File(destFilePath);
					if (apkFile.exists()) {
						apkFile.delete();
					}
					CommonUtil.logDebug("check", "delete file end:" + destFilePath);
					CommonUtil.logDebug("check", "uncompress begin:"
							+ taskinfo.mFilePath + taskinfo.mFileName
							+ "newPath:" + destFilePath);

					// In this branch any result of 0 or more counts as success, whereas the patch
					// branch below needs exactly 0.
					buildResult = xylbzip2jni.uncompress(taskinfo.mFilePath
							+ taskinfo.mFileName, destFilePath);

					CommonUtil.logDebug("check", "uncompress end:"
							+ taskinfo.mFilePath + taskinfo.mFileName
							+ "newPath:" + destFilePath);

					// 修改文件权限
					if (!destFilePath.toLowerCase().contains("sdcard")) {
						String args[] = { "chmod", "644", destFilePath };
						CommonUtil.execCommand(args);
					}

					// Checked again after the slow uncompress step, because the task may have been
					// deleted in the meantime.
					if (getTaskIndexByTaskId(taskinfo.mTaskId) == -1) {
						// 下载已经删除了，推出生成apk。
						return;
					}

					if (buildResult >= 0) {
						CommonUtil.logDebug("check", "buildApp begin");
						// Build statistics pass kind 1 for zip and 2 for patch, and 0 or 1 as the
						// last argument for success or failure.
						StatReporter.getInstance().reportBuildResult(appInfo.title,
								appInfo.packageName, appInfo.version,
								taskinfo.mFileSize, 1, 0);
						CommonUtil.logDebug("check", "buildApp end");
						buildResult = 6;
						taskinfo.mTaskState = 6;
						TaskInfo copy = new TaskInfo(taskinfo);
						SignatureManager.getInstance()
								.addSignatureToDBIfNecessary(copy.getFilePath());
						mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
								6, 0, copy)
								.sendToTarget();
					} else {
						StatReporter.getInstance().reportBuildResult(appInfo.title,
								appInfo.packageName, appInfo.version,
								taskinfo.mFileSize, 1, 1);
						// On failure the task moves to state 7 with arg2 -1, and buildResult takes
						// the same value so the verify status posted afterwards is 7.
						buildResult = 7;
						taskinfo.mTaskState = 7;
						TaskInfo copy = new TaskInfo(taskinfo);
						mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
								7, -1, copy).sendToTarget();
					}

				} else if (downloadType == 2
						|| downloadType == 3) {
					// Types 2 and 3 rebuild the apk by patching the apk currently installed for
					// appInfo.packageName, after first crediting the saved bytes.
					CommonUtil.logDebug(TAG,
							"DOWNLOAD_TYPE_PATCH || DOWNLOAD_TYPE_DOUBLE_PATCH");

					SharedPreferences totalSaveSf = mContext
							.getSharedPreferences(TOTAL_SAVED_PREFERENCE,
									Context.MODE_PRIVATE);
					long totalSave = totalSaveSf.getLong(TOTAL_SAVED_KEY, 0);
					long temp = appInfo.size - appInfo.patchInfo.size;
					if (temp > 0) {
						totalSaveSf.edit()
								.putLong(TOTAL_SAVED_KEY, totalSave + temp)
								.commit();
					}

					// Without an installed apk there is nothing to patch: the task fails with
					// state 7, but the verify status posted is 8.
					String oldPath = AppManager.getAppApkPath(mContext,
							appInfo.packageName);
					if (oldPath == null) {
						taskinfo.mTaskState = 7;
						TaskInfo copy = new TaskInfo(taskinfo);
						mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
								7, -1, copy).sendToTarget();
						buildResult = 8;
					} else {
						Bsdiff bsDiff = new Bsdiff();

						String destFilePath = taskinfo.mFilePath
								+ CommonUtil.toFileName(appInfo.title);
						File apkFile = new File(destFilePath);
						if (apkFile.exists()) {
							apkFile.delete();
						}

						boolean doublePatch = downloadType == 3;

						if (!doublePatch) {// 普通差分包
							buildResult = bsDiff.bspatch(oldPath, destFilePath,
									taskinfo.mFilePath + taskinfo.mFileName);
						} else {// 双向差分包
							buildResult = bsDiff.bspatch2(oldPath, destFilePath,
									taskinfo.mFilePath + taskinfo.mFileName);
						}

						// 修改文件权限
						if (!destFilePath.toLowerCase().contains("sdcard")) {
							String args[] = { "chmod", "644", destFilePath };
							CommonUtil.execCommand(args);
						}

						if (getTaskIndexByTaskId(taskinfo.mTaskId) == -1) {
							// 下载已经删除了，推出生成apk。
							return;
						}

						// A patch counts as successful only when the result is exactly 0; any
						// other value fails the task with state 7.
						if (buildResult != 0) {
							StatReporter.getInstance().reportBuildResult(appInfo.title,
									appInfo.packageName, appInfo.version,
									taskinfo.mFileSize, 2, 1);
							buildResult = 7;
							taskinfo.mTaskState = 7;
							TaskInfo copy = new TaskInfo(taskinfo);
							mWorkHandler.obtainMessage(
									INVOKE_TASK_STATE_CHANGE,
									7, -1, copy)
									.sendToTarget();
						} else {
							StatReporter.getInstance().reportBuildResult(appInfo.title,
									appInfo.packageName, appInfo.version,
									taskinfo.mFileSize, 2, 0);
							buildResult = 6;
							taskinfo.mTaskState = 6;
							TaskInfo copy = new TaskInfo(taskinfo);
							// 添加签名信息
							SignatureManager.getInstance()
									.addSignatureToDBIfNecessary(
											copy.getFilePath());
							mWorkHandler.obtainMessage(
									INVOKE_TASK_STATE_CHANGE,
									6, 0, copy)
									.sendToTarget();

						}
					}

				} else {
					// An unknown download type builds nothing, leaves the task in state 8 and
					// records verify status 8.
					buildResult = 8;
				}
				// 更新任务校验状态
				mWorkHandler.obtainMessage(UPDATE_TASK_VERIFY_STATUS,
						taskinfo.mTaskId, buildResult).sendToTarget();

			} else if (downloadRecord.type
					.equals("music")) {
				// Music downloads need no build step: they go straight to state 6 and verify
				// status 6.
				CommonUtil.logDebug(TAG, "DOWNLOAD_MUSIC");
				taskinfo.mTaskState = 6;
				if (getTaskIndexByTaskId(taskinfo.mTaskId) == -1) {
					// 下载已经删除了，推出生成apk。
					return;
				}

				// 发送给更新列表
				TaskInfo copy = new TaskInfo(taskinfo);

				mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
						6, 0, copy).sendToTarget();
				// 更新任务校验状态
				mWorkHandler.obtainMessage(UPDATE_TASK_VERIFY_STATUS,
						taskinfo.mTaskId, 6)
						.sendToTarget();

			}

		}

	}

	/**
	 * Creates the native task for a CreateTask request, such as the one createDownloadTaskByUrl
	 * posts. With flag true it calls the native create from the trimmed URL; with flag false no
	 * native call is made and errCode stays 0. The reply is what 100 with the new task id in arg1,
	 * or what 101 with the native error code. Only on success is the task inserted into
	 * mDownloadTaskList, its record stored and list-size listeners told.
	 */
	final void createDownloadTask(CreateTask ctrlTask, boolean flag) {
		int errCode = 0;

		TaskInfo createTaskInfo = ctrlTask.taskInfo;

		// P2P mode is always set here, so the last native argument, bIsOriginal, is always false.
		createTaskInfo.mIsP2PMode = true;
		int netWorkType = NetworkUtil.getNetworkType(mContext);

		if (flag) {
			// Spaces are escaped only for the native call, so "a b.apk" is sent as "a%20b.apk",
			// while mUrl keeps the trimmed but unescaped form that queryTasks later compares.
			createTaskInfo.mUrl = createTaskInfo.mUrl.trim();
			String url = createTaskInfo.mUrl;
			String urlWithSpace = url.replace(" ", "%20");
			// True when the caller gave no file name; it is passed as the seventh argument of the
			// native create.
			boolean isGenerateFileName = false;
			if (createTaskInfo.mFileName == null
					|| createTaskInfo.mFileName.equals("")) {
				isGenerateFileName = true;
			}

			// The two calls differ only in createResourceFile: true when NetworkUtil reports no
			// network (-1), false otherwise.
			if (netWorkType == -1) {
				CommonUtil.logDebug(TAG, "CreateTask:" + createTaskInfo.mFileName);
				errCode = createtaskbyurl_ex(urlWithSpace, mDownloadPath,
						createTaskInfo.mFileName, createTaskInfo.mRefUrl, null,
						false, isGenerateFileName, 0, true,
						!createTaskInfo.mIsP2PMode);
			} else {
				CommonUtil.logDebug(TAG, "CreateTask:" + createTaskInfo.mFileName);
				errCode = createtaskbyurl_ex(urlWithSpace, mDownloadPath,
						createTaskInfo.mFileName, createTaskInfo.mRefUrl, null,
						false, isGenerateFileName, 0, false,
						!createTaskInfo.mIsP2PMode);
			}

		}

		TaskInfo taskInfo = new TaskInfo();
		taskInfo.mListener = createTaskInfo.mListener;
		// A task created offline starts with paused type 10, the type the rest of the class uses
		// for no network.
		if (netWorkType == -1) {
			taskInfo.mPausedType = 10;
		}
		taskInfo.mTaskType = 0;
		// Starts from the mFileName field and is replaced by the name in mTaskInfo when
		// gettaskinfo returns 0.
		taskInfo.mFileName = mFileName;
		taskInfo.mUrl = createTaskInfo.mUrl;
		taskInfo.mFilePath = mDownloadPath;
		taskInfo.mIsP2PMode = createTaskInfo.mIsP2PMode;
		int what;
		if (errCode != 0) {
			// 创建失败
			what = 101;
			// An already existing task is still reported as failure 101, but the reply carries its
			// id and, when gettaskinfo succeeds, its file name.
			if (CE_TASK_ALREADY_EXIST2 == errCode) {
				taskInfo.mTaskId = mTaskId;

				CommonUtil.logDebug(TAG, "GetTaskInfo:" + mTaskId);
				if (gettaskinfo(mTaskId) == 0) {
					taskInfo.mFileName = mTaskInfo.mFileName;
				}
			}
		} else {
			// 创建成功
			what = 100;
			// On success errCode is reused to carry the new task id as arg1 of the what-100
			// messages.
			errCode = mTaskId;
			taskInfo.mTaskId = mTaskId;

			CommonUtil.logDebug(TAG, "GetTaskInfo:" + mTaskId);
			if (gettaskinfo(mTaskId) == 0) {
				taskInfo.mFileName = mTaskInfo.mFileName;
				taskInfo.mFileSize = mTaskInfo.mFileSize;
			}

			DownloadRecordItem downloadRecord = ctrlTask.downloadRecord;
			// The caller's record is stored under the new task id, so later state changes, builds
			// and statistics can find it.
			DownloadRecordHelper.getInstance().putRecord(errCode, downloadRecord);
		}

		if (100 == what) {
			// The path is made to end in '/', because file paths elsewhere are built by plain
			// concatenation of mFilePath and mFileName.
			taskInfo.mFilePath = taskInfo.mFilePath.endsWith("/") ? taskInfo.mFilePath
					: (taskInfo.mFilePath + "/");
			mDownloadTaskList.add(0, taskInfo);
		}
		// Both receivers get the same copy; the per-task listener is then cleared so the stored
		// TaskInfo no longer holds the Handler.
		TaskInfo copy = new TaskInfo(taskInfo);
		mDefaultHandler.obtainMessage(what, errCode, -1, copy).sendToTarget();
		if (createTaskInfo.mListener != null) {
			taskInfo.mListener.obtainMessage(what, errCode, -1, copy)
					.sendToTarget();
			taskInfo.mListener = null;
		}

		if (100 == what) {
			// An add (0) is announced only for a successful creation; app tasks also notify
			// LoginHelper.
			handleTaskListSizeChange(0, taskInfo);
			if (DownloadRecordHelper.getInstance().getRecord(taskInfo.mTaskId) instanceof AppDownloadRecord) {
				// 通知LoginHelper应用任务已创建
				LoginHelper.getInstance().onAppTaskCreateSuccess();
			}

		}
	}

	private native int createtaskbycid(String szPeerId, String szPath,
			String szName, String szRefUrl, String szEmuleBtHash,
			boolean bIgnoreExistFile, boolean bPreAllocNeeded,
			boolean bIsOriginal);

	private int createtaskbycid_ex(String szPeerId, String szPath,
			String szName, String szRefUrl, String szEmuleBtHash,
			boolean bIgnoreExistFile, boolean bPreAllocNeeded,
			boolean bIsOriginal) {
		return this.createtaskbycid(szPeerId, szPath, szName, szRefUrl,
				szEmuleBtHash, bIgnoreExistFile, bPreAllocNeeded, bIsOriginal);
	}

	private native int createtaskbyurl(String szURL, String szPath,
			String szName, String szRefURL, String szEmuleBtHash,
			boolean bIgnoreExistFile, boolean bPreAllocNeeded,
			int nAppResourceType, boolean createResourceFile,
			boolean bIsOriginal);

	private int createtaskbyurl_ex(String szURL, String szPath, String szName,
			String szRefURL, String szEmuleBtHash, boolean bIgnoreExistFile,
			boolean bPreAllocNeeded, int nAppResourceType,
			boolean createResourceFile, boolean bIsOriginal) {
		return this.createtaskbyurl(szURL, szPath, szName, szRefURL,
				szEmuleBtHash, bIgnoreExistFile, bPreAllocNeeded,
				nAppResourceType, createResourceFile, bIsOriginal);
	}

	/**
	 * Deletes the downloaded file and its companion files with the .td and .td.cfg suffixes; a
	 * null path or name leaves every file in place.
	 */
	final void deleteTaskFiles(TaskInfo taskInfo) {
		if (taskInfo != null && taskInfo.mFilePath != null
				&& taskInfo.mFileName != null) {
			File file = new File(taskInfo.mFilePath + taskInfo.mFileName);
			if (file != null && file.exists()) {
				file.delete();
			}

			file = new File(taskInfo.mFilePath + taskInfo.mFileName + ".td");
			if (file != null && file.exists()) {
				file.delete();
			}

			file = new File(taskInfo.mFilePath + taskInfo.mFileName
					+ ".td.cfg");
			if (file != null && file.exists()) {
				file.delete();
			}
		}
	}

	private native int destroytask(int nID, boolean bDeleteFile);

	/**
	 * Logs the id, then destroys the native task; callers treat any nonzero result as a failed
	 * delete.
	 */
	final int destroytask_ex(int nID, boolean bDeleteFile) {
		CommonUtil.logDebug(TAG, "DestroyTask:" + nID);
		return destroytask(nID, bDeleteFile);
	}

	/**
	 * Polls the native progress of each running task, keeps mDownloadedSize from going backwards
	 * and caps it at mFileSize. Listeners receive copies of only those tasks whose speed is
	 * positive and whose downloaded bytes grew since the last poll.
	 */
	final void downloadTaskListUpdate() {

		List taskList = new ArrayList();
		for (int i = 0; i < mRunningTaskList.size(); i++) {
			TaskInfo taskInfo = (TaskInfo) mRunningTaskList.get(i);
			CommonUtil.logDebug(TAG, "GetDownloadingInfo:" + taskInfo.mTaskId);
			TaskDownloadingInfo downloadingInfo = getAllTaskDownloadingInfo(taskInfo.mTaskId);

			if (downloadingInfo != null) {

				// The first poll with a positive speed after a task entered state 1 reports how
				// long it took to start, then clears the flag so it is reported once.
				if (downloadingInfo.mDownloadSpeed > 0
						&& taskInfo.mShouldStaticStartTime) {
					// The cast applies before the division: 4,500 ms elapsed gives (int) 4500 /
					// 1000 = 4 seconds.
					int startTime = (int) (System.currentTimeMillis() - taskInfo.mStartTime) / 1000;
					taskInfo.mShouldStaticStartTime = false;
					int currentNetType = getCurrentNetType();
					reportTaskStartTime(currentNetType, null, null, startTime);
				}

				if (downloadingInfo.mDownloadSpeed > 0
						&& downloadingInfo.mDownloadedDlBytes > taskInfo.mDownloadedSize) {
					taskInfo.mDownloadSpeed = downloadingInfo.mDownloadSpeed;
					taskList.add(new TaskInfo(taskInfo));
				}

				if (downloadingInfo.mDownloadedDlBytes > taskInfo.mDownloadedSize) {
					taskInfo.mDownloadedSize = downloadingInfo.mDownloadedDlBytes;
				}

				// A task whose size was still 0 asks gettaskinfo on each poll until a nonzero size
				// is known.
				if (taskInfo.mFileSize == 0) {
					CommonUtil.logDebug(TAG, "GetTaskInfo:" + taskInfo.mTaskId);
					if (gettaskinfo(taskInfo.mTaskId) == 0) {
						taskInfo.mFileSize = mTaskInfo.mFileSize;
					}
				}

				// Caps progress at the file size, for example 1,050 downloaded of 1,000 becomes
				// 1,000; while the size is still 0, the downloaded size is forced to 0.
				if (taskInfo.mDownloadedSize > taskInfo.mFileSize) {
					taskInfo.mDownloadedSize = taskInfo.mFileSize;
				}
			}
		}

		// An empty list sends nothing, because invokeTaskUpdate only notifies listeners for a
		// non-empty list.
		invokeTaskUpdate(taskList);
	}

	/**
	 * Initialises the native engine and loads the stored tasks. Each task in state 3 is then
	 * either queued for a rebuild or given its recorded verify status, and each task in state 2
	 * gets a paused type from its record. Finally every task is announced to the list-size
	 * listeners.
	 */
	final void engineStart(Handler handler, int what) {
		String ddt = CommonUtil.getDdtValue();
		int base = 10;
		// A value with a 0x prefix is parsed as hexadecimal, so "0x10" becomes 16 while "10" stays
		// 10; a non-numeric value makes Integer.valueOf throw NumberFormatException.
		if (ddt.startsWith("0x")) {
			base = 16;
			ddt = ddt.substring(2, ddt.length());
		}
		String thr = CommonUtil.getThrValue();

		// Runs before init, which receives mSystemPath, the folder that the configuration files
		// are moved into.
		migrateDownloadConfig();
		CommonUtil.logDebug(TAG, "download engine init start");
		init(mContext, this, mSystemPath, CommonUtil.getVipCookie(),
				Integer.valueOf(ddt, base), Integer.valueOf(thr));
		CommonUtil.logDebug(TAG, "download engine init return");
		// 设置网络类型
		setEtmNetType(NetworkUtil.getNetworkType(mContext));
		// 设置同时下任务的个数 只有一个
		configConcurrentTaskNum();

		// 修改下载路径
		setdownloadpath(mDownloadPath);

		// After the native load, the tasks collected in mTempDownloadTaskList (the list
		// addTaskItem fills) are merged, and the temporary list is dropped.
		loadAllDownloadTasks();
		mDownloadTaskList.addAll(mTempDownloadTaskList);
		mTempDownloadTaskList = null;

		for (int index = 0; index < mDownloadTaskList.size(); index++) {
			TaskInfo taskInfo = (TaskInfo) mDownloadTaskList.get(index);
			// 检查任务状态
			if (taskInfo.mTaskState == 3) {

				// 根据数据库里的记录校验任务
				CommonUtil.logDebug(TAG, "download engine queryRecord start");
				DownloadRecordItem record = DownloadRecordHelper.getInstance()
						.getRecord(taskInfo.mTaskId);
				CommonUtil.logDebug(TAG, "download engine queryRecord return");
				if (record != null) {
					// Verify status 3 or 8 queues a rebuild on the build thread; any other stored
					// status replaces the task state, so a zip task whose build finished with
					// verify status 6 reloads as state 6 instead of 3.
					if (record.verifyStatus == 3
							|| record.verifyStatus == 8) {

						// 检验任务
						mBuildHandler.obtainMessage(REBUILD_APK,
								taskInfo.mTaskState, 0, taskInfo)
								.sendToTarget();
					} else {
						taskInfo.mTaskState = record.verifyStatus;
					}
				}

			} else if (taskInfo.mTaskState == 2) {

				// 根据数据库记录的停止类型和网络类型推出暂停类型
				CommonUtil.logDebug(TAG, "download engine queryRecord start");

				DownloadRecordItem record = DownloadRecordHelper.getInstance()
						.getRecord(taskInfo.mTaskId);
				CommonUtil.logDebug(TAG, "download engine queryRecord return");
				if (record != null) {
					// Stop type 7 gives paused type 9 on network type 0 and 10 on any other
					// network, including Wi-Fi and none; other stop types or a missing record give
					// 11. Unlike handlePausedState, Wi-Fi also yields 10 here.
					if (record.stopType == 7) {
						int currentNetType = NetworkUtil.getNetworkType(mContext);
						if (currentNetType == 0) {
							// 如果当前为2/3G
							taskInfo.mPausedType = 9;
						} else if (currentNetType == -1) {
							// 如果当前无网络
							taskInfo.mPausedType = 10;
						} else {
							// 如果为wifi
							taskInfo.mPausedType = 10;
						}
					} else {

						taskInfo.mPausedType = 11;
					}

				} else {
					taskInfo.mPausedType = 11;
				}
			}
		}
		// 通知任务加载完成
		invokeTasksLoadCompleted();
	}

	/**
	 * Removes the progress runner from the work handler before the native engine is released.
	 */
	final void engineStop() {
		mWorkHandler.removeCallbacks(mUpdateRunner);
		uninit();
	}

	private native int etmSetConcurrentTaskNum(int nCount);

	private native int etmSetNetType(int nType);

	private native int etmSetTaskStoreBackupPath(String szPath);

	private native int getAllTasks();

	/**
	 * Passes detailed network types 1 to 3 through unchanged and maps every other value to -1;
	 * this is the type reported with start time and average speed.
	 */
	private int getCurrentNetType() {
		int currentNetType;
		switch (NetworkUtil.getDetailedNetworkType(mContext)) {
		case 1:
			currentNetType = 1;
			break;
		case 2:
			currentNetType = 2;
			break;
		case 3:
			currentNetType = 3;
			break;
		default:
			currentNetType = -1;
			break;
		}
		return currentNetType;
	}

	/**
	 * Converts bytes per second to KB/s, rounded down to a multiple of 5 and capped at 4995; a
	 * negative input gives -1. Example: 1,300,000 B/s → 1269 KB/s → 253 → 1265. Anything under 5
	 * KB/s gives 0, which reportTaskAverageSpeed does not send.
	 */
	private int getTaskAverateSpeedNew(int averageSpeed) {
		int reportSpeed;
		if (averageSpeed < 0) {
			reportSpeed = -1;
		} else {
			averageSpeed /= 1024;
			averageSpeed /= 5;
			reportSpeed = averageSpeed * 5;
			if (reportSpeed >= 5000) {
				reportSpeed = 4995;
			}
		}
		return reportSpeed;
	}

	/**
	 * Returns the task's position in mDownloadTaskList, or -1 when the id is absent; the build and
	 * state code uses -1 to detect a task deleted in the meantime.
	 */
	private int getTaskIndexByTaskId(int taskId) {
		for (int i = 0; i < mDownloadTaskList.size(); i++) {
			TaskInfo taskInfo = (TaskInfo) mDownloadTaskList.get(i);
			if (taskInfo.mTaskId == taskId) {
				return i;
			}
		}
		return -1;
	}

	private native int gettaskstate(int nID);

	/**
	 * Sets the paused type from the stored stop type: 7 gives 9 on network type 0 and 10 with no
	 * network, and leaves it unchanged on any other network; other stop types or no record give
	 * 11. Always returns 0.
	 */
	private int handlePausedState(TaskInfo taskinfo) {
		DownloadRecordItem record = DownloadRecordHelper.getInstance()
				.getRecord(taskinfo.mTaskId);
		if (record != null) {
			if (record.stopType == 7) {
				int currentNetType = NetworkUtil.getNetworkType(mContext);
				if (currentNetType == 0) {
					taskinfo.mPausedType = 9;
				} else if (currentNetType == -1) {
					taskinfo.mPausedType = 10;
				}
			} else {
				taskinfo.mPausedType = 11;
			}
		} else {
			taskinfo.mPausedType = 11;
		}

		return 0;
	}

	/**
	 * operationType 0 means added and 1 removed; every listener receives the same AddDeleteRecord,
	 * which holds its own copy of the task.
	 */
	private void handleTaskListSizeChange(int add_delete, TaskInfo taskInfo) {
		AddDeleteRecord record = new AddDeleteRecord(this);
		record.operationType = add_delete;
		record.taskInfo = new TaskInfo(taskInfo);
		synchronized (mTaskListSizeChangeListeners) {
			for (Handler handler : (List<Handler>) this.mTaskListSizeChangeListeners) {
				handler.obtainMessage(DownloadEngine.TASK_LIST_SIZE_CHANGE,
						record).sendToTarget();
			}
		}
	}

	/**
	 * Called from onTaskStateChangedNotify and from the pause, start and network code. It returns
	 * -1 for an unknown task id and 0 otherwise. It first updates the measurement flags and
	 * statistics, comparing against the task's previous state. It then maintains mRunningTaskList,
	 * stores the new state and notifies listeners; state 3 also queues CHECK_DOWNLOADTYPE on the
	 * build thread.
	 */
	final int handleTaskStateChange(int taskId, int state, long errcode,
			boolean customizePaused) {

		int taskIndex = this.getTaskIndexByTaskId(taskId);

		if (-1 == taskIndex) {
			return -1;
		}

		TaskInfo taskinfo = (TaskInfo) mDownloadTaskList.get(taskIndex);

		DownloadRecordItem downloadRecord = DownloadRecordHelper.getInstance()
				.getRecord(taskinfo.mTaskId);
		if (downloadRecord != null) {
			String title = "";
			String packageName = "";
			String version = "";
			long size = 0;
			if (downloadRecord.type.equals("app")) {
				AppDownloadRecord appDownloadRecord = (AppDownloadRecord) downloadRecord;
				title = appDownloadRecord.appInfo.title;
				packageName = appDownloadRecord.appInfo.packageName;
				version = appDownloadRecord.appInfo.version;
				size = appDownloadRecord.appInfo.size;
			} else if (downloadRecord.type.equals("music")) {
				MusicDownloadRecord musicDownloadRecord = (MusicDownloadRecord) downloadRecord;
				String songName = musicDownloadRecord.musicInfo.songName;
				long songSize = musicDownloadRecord.musicInfo.songSize;
			}
			int currentNetType = 0;

			switch (state) {
			// Entering state 1 from another state starts the start-time measurement. A task with
			// nothing downloaded yet also starts the average-speed measurement; a resumed one
			// disables it, because the average is later computed from the whole file size.
			case 1:
				if (taskinfo.mTaskState != 1) {
					taskinfo.mShouldStaticStartTime = true;
					taskinfo.mStartTime = System.currentTimeMillis();
				}
				if (taskinfo.mDownloadedSize == 0) {
					taskinfo.mShouldStaticDownloadSpeed = true;
					taskinfo.mCreateTime = System.currentTimeMillis();
				} else {
					taskinfo.mShouldStaticDownloadSpeed = false;
				}
				break;
			case 2:
				taskinfo.mShouldStaticDownloadSpeed = false;
				taskinfo.mShouldStaticStartTime = false;
				if (downloadRecord.type.equals("app")) {
					StatReporter.getInstance().reportDownloadState(title, packageName, version,
							size, 2);
				} else if (downloadRecord.type
						.equals("music")) {

				}
				break;
			case 3:

				// When an app record exists, reports the finished file's size, its cid (empty if
				// unavailable) and the app's file URL through LoginHelper.
				AppDownloadRecord adr = AppDownloadManager.getInstance()
						.getAppRecord(taskinfo.mTaskId);
				if (adr != null) {
					String url = adr.appInfo.fileUrl;
					LoginHelper.reportDownloadfile(taskinfo.mFileSize, getfilecidbyPath(taskinfo.getFilePath()), url, url.length());
				}

				if (downloadRecord.type.equals("app")) {
					StatReporter.getInstance().reportDownloadState(title, packageName, version,
							size, 0);

				} else if (downloadRecord.type
						.equals("music")) {

				}
				// The average is the whole file size divided by the whole seconds since
				// mCreateTime: 6,000,000 bytes in 12 s gives 500,000 B/s. Below one second, the
				// double division yields infinity, the int cast gives Integer.MAX_VALUE, and the
				// reported value is capped at 4995.
				if (taskinfo.mShouldStaticDownloadSpeed) {
					int averageUseingTime = (int) ((System.currentTimeMillis() - taskinfo.mCreateTime) / 1000);
					int averageSpeed = (int) (taskinfo.mFileSize * 1.0 / averageUseingTime);
					currentNetType = getCurrentNetType();
					reportTaskAverageSpeed(currentNetType, null, null,
							taskinfo.mFileSize, averageSpeed);
				}
				break;
			case 4: {
				taskinfo.mShouldStaticDownloadSpeed = false;
				taskinfo.mShouldStaticStartTime = false;
				if (downloadRecord.type.equals("app")) {
					StatEvents.reportDownloadFailed(mContext, packageName, title, version, errcode);
				} else if (downloadRecord.type
						.equals("music")) {

				}

			}
				break;
			default:
				taskinfo.mShouldStaticDownloadSpeed = false;
				taskinfo.mShouldStaticStartTime = false;
			}
		}

		// 将正在运行的任务保存下来
		if (taskinfo != null) {
			// State 1 adds the task to the running list once; any other state removes it.
			synchronized (this.mRunningTaskList) {
				if (state == 1) {
					if (!mRunningTaskList.contains(taskinfo)) {
						mRunningTaskList.add(taskinfo);
					}
				} else {
					mRunningTaskList.remove(taskinfo);
				}
			}

			// A repeated report of state 2 is ignored unless errcode is -1000, the value internal
			// callers pass to force a new broadcast after changing the paused type.
			if (state == 2 && state == taskinfo.mTaskState
					&& errcode != -1000) {
				return 0;
			}

			CommonUtil.log("StateChange", "handleTaskStateChange taskid:"
					+ taskinfo.mTaskId + " state:" + state + " taskinfo:"
					+ taskinfo);
			taskinfo.mTaskState = state;

			switch (state) {

			// States 0, 2 and 4 clear the shown speed; state 2 also recomputes the paused type
			// before listeners are told.
			case 0:
				taskinfo.mDownloadSpeed = 0;
				invokeTaskStateChange(0, errcode,
						taskinfo);
				break;

			case 1: {
				invokeTaskStateChange(1, errcode, taskinfo);
			}
				break;

			// A failure stores the error code on the task and also informs mDefaultHandler, with
			// the code truncated to int as arg1.
			case 4: {
				taskinfo.mTaskFailedCode = errcode;
				taskinfo.mDownloadSpeed = 0;
				mDefaultHandler.obtainMessage(TASK_STATE_CHANGE, (int) errcode,
						0, taskinfo).sendToTarget();
				invokeTaskStateChange(4, errcode, taskinfo);
			}
				break;

			case 2: {
				taskinfo.mDownloadSpeed = 0;

				handlePausedState(taskinfo);

				invokeTaskStateChange(2, errcode, taskinfo);
			}
				break;

			case 3: {
				CommonUtil.logDebug(TAG, "GetTaskInfo begin:" + taskId);
				// On completion, the final name, size and downloaded bytes are refreshed from
				// mTaskInfo before listeners and the build thread see the task.
				int result = gettaskinfo(taskId);

				CommonUtil.logDebug(TAG, "GetTaskInfo end:" + taskId);
				if (result == 0) {
					taskinfo.mFileName = mTaskInfo.mFileName;
					taskinfo.mFileSize = mTaskInfo.mFileSize;
					taskinfo.mDownloadedSize = mTaskInfo.mDownloadedSize;
				}

				invokeTaskStateChange(3, errcode, taskinfo);
				// The build thread receives the live TaskInfo, not a copy, so its moves to state 8
				// and then to 6 or 7 show up in mDownloadTaskList.
				mBuildHandler.obtainMessage(CHECK_DOWNLOADTYPE, state, 0,
						taskinfo).sendToTarget();
			}
				break;
			}
		}
		CommonUtil.log(TAG,
				"*****************taskStateChangedNotify*******************/");

		return 0;
	}

	private native int init(Context context,
			DownloadEngine notifyCenterInstance, String workFolder,
			String vipCookie, int ddt, int thr);

	private native int uninit();

	/**
	 * Sends one copy of the task to every state listener, with errcode truncated to int as arg1.
	 * It then starts the progress timer if any task is in state 0 or 1, and stops it otherwise.
	 */
	final void invokeTaskStateChange(int state, long errcode, TaskInfo taskinfo) {
		CommonUtil.logDebug(TAG, "invokeTaskStateChange begin");
		// Finished files outside sdcard paths are set to mode 644 here as well, before listeners
		// are told.
		if (taskinfo.mTaskState == 3
				&& !taskinfo.mFilePath.toLowerCase().contains("sdcard")) {
			String path = taskinfo.mFilePath + taskinfo.mFileName;

			String args[] = { "chmod", "644", path };
			CommonUtil.execCommand(args);
		}

		// 用于刷新UI
		TaskInfo copy = new TaskInfo(taskinfo);

		CommonUtil.log(TAG, "invokeTaskStateChange state:" + state
				+ " task state:" + taskinfo.mTaskState + " errcode:" + errcode);

		synchronized (this.mTaskStateChangedListeners) {

			for (int i = 0; i < mTaskStateChangedListeners.size(); i++) {
				Handler handler = (Handler) mTaskStateChangedListeners.get(i);

				handler.obtainMessage(TASK_STATE_CHANGE, (int) errcode, 0, copy)
						.sendToTarget();

			}
		}

		CommonUtil.logDebug(TAG, "callback end");

		// 更新任务定时器
		if (getRunningTaskCount() == 0) {
			stopUpdateTaskTimer();
		} else {
			startUpdateTaskTimer();
		}

		CommonUtil.logDebug(TAG, "invokeTaskStateChange end");
	}

	/**
	 * With a null list, takes copies of all running tasks; otherwise sends the given list as it
	 * is. Each listener gets its own what-10001 message, but all of them share the same list
	 * object; an empty list sends nothing.
	 */
	private void invokeTaskUpdate(List taskList) {
		List runningTasks = null;
		if (taskList == null) {
			runningTasks = new ArrayList();
			for (int i = 0; i < mRunningTaskList.size(); i++) {
				TaskInfo taskinfo = new TaskInfo(
						(TaskInfo) mRunningTaskList.get(i));
				runningTasks.add(taskinfo);
			}
		} else {
			runningTasks = taskList;
		}

		if (runningTasks != null && runningTasks.size() != 0) {

			// This message only gathers what and obj; each listener receives a new message built
			// from these fields, and this one is not sent.
			Message msg = mWorkHandler.obtainMessage();
			msg.obj = runningTasks;
			msg.what = 10001;

			synchronized (this.mTaskUpdateListeners) {
				for (int i = 0; i < mTaskUpdateListeners.size(); i++) {
					((Handler) mTaskUpdateListeners.get(i)).obtainMessage(
							msg.what, msg.arg1, msg.arg2, msg.obj)
							.sendToTarget();
				}
			}
		}
	}

	/**
	 * Announces every loaded task as added (0) while holding the lock on mDownloadTaskList.
	 */
	final void invokeTasksLoadCompleted() {
		synchronized (this.mDownloadTaskList) {

			for (int i = 0; i < mDownloadTaskList.size(); i++) {
				TaskInfo taskInfo = (TaskInfo) mDownloadTaskList.get(i);
				handleTaskListSizeChange(0,
						new TaskInfo(taskInfo));
			}

		}
	}

	private int loadAllDownloadTasks() {
		return getAllTasks();
	}

	/**
	 * 将下载配置从旧的工作目录移到新的工作目录
	 */
	private void migrateDownloadConfig() {

		// Each entry of the old work folder is renamed into the new folder, and the old folder is
		// then deleted; File.delete fails on a folder that still has entries, and that case is
		// logged below.
		String oldSystemPath = AppPathUtil.getDownloadLibWorkPath_OLD(mContext);
		String newSystemPath = AppPathUtil.getDownloadLibWorkPath(mContext);

		File oldDir = new File(oldSystemPath);
		File newDir = new File(newSystemPath);

		if (oldDir.isDirectory()) {
			File[] files = oldDir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.renameTo(new File(newDir, file.getName()));
				}
			}
			oldDir.delete();
		}

		if (new File(oldSystemPath).isDirectory()) {
			CommonUtil.log(TAG, "failed to delete oldDir!");
		}

		File[] files = newDir.listFiles();

	}

	/**
	 * Destroys every task in mDownloadTaskList, counts the failures and posts the successfully
	 * destroyed tasks to mUpdateHandler. The tasks stay in mDownloadTaskList until
	 * onDeleteAllTasks removes them.
	 */
	final void nDeleteAllTasks(Message msg) {
		DeleteTasks object = (DeleteTasks) msg.obj;
		boolean deleteFile = object.mIsDeleteFile;
		object.mDeleteTaskList = new ArrayList();

		int errCount = 0;
		for (TaskInfo taskinfo : (List<TaskInfo>) mDownloadTaskList) {
			// 删除任务
			int deleteResult = destroytask_ex(taskinfo.mTaskId, deleteFile);
			if (deleteResult != 0) {
				errCount++;
				continue;
			}

			object.mDeleteTaskList.add(taskinfo);

		}
		mUpdateHandler.obtainMessage(TaskInfo.DELTE_ALL_TASKS, errCount,
				0, object).sendToTarget();

	}

	/**
	 * Destroys each requested id; ids not in the list are skipped without counting. A failed
	 * destroy schedules DELETE_TASK_LATER, with the delete-file flag saved on the task. A
	 * successful one reports statistics, copies the file URL from the record, removes the files if
	 * asked and clears the finish notifications. The results go to onDeleteTasks on this thread.
	 */
	final void nDeleteTasks(Message msg) {
		DeleteTasks object = (DeleteTasks) msg.obj;
		ArrayList taskIdList = object.mList;
		boolean deleteFile = object.mIsDeleteFile;
		object.mDeleteTaskList = new ArrayList();

		int errCount = 0;
		for (int i = 0; i < taskIdList.size(); i++) {
			int taskId = ((Integer) taskIdList.get(i)).intValue();
			TaskInfo taskinfo = null;
			// When no id matches, the inner search leaves the last entry in taskinfo, so the id is
			// checked again below; an empty list leaves it null.
			for (int m = 0; m < mDownloadTaskList.size(); m++) {
				taskinfo = (TaskInfo) mDownloadTaskList.get(m);
				if (taskId == taskinfo.mTaskId) {
					break;
				}
			}
			if (taskinfo == null || taskinfo.mTaskId != taskId) {
				continue;
			}

			// 删除任务
			int deleteResult = destroytask_ex(taskId, deleteFile);
			if (deleteResult != 0) {
				errCount++;
				CommonUtil.log(TAG, "downloadengine delete failed");

				taskinfo.mIsDeleteFile = deleteFile;

				// 如果删除没有成功，稍后重试
				mWorkHandler.obtainMessage(DELETE_TASK_LATER, taskId, 0,
						taskinfo).sendToTarget();

			} else {

				// 更新record
				DownloadRecordItem downloadRecord = DownloadRecordHelper
						.getInstance().getRecord(taskinfo.mTaskId);
				if (downloadRecord != null) {
					if (downloadRecord.type
							.equals("app")) {
						AppDownloadRecord appDownloadRecord = (AppDownloadRecord) downloadRecord;
						String title = appDownloadRecord.appInfo.title;
						String packageName = appDownloadRecord.appInfo.packageName;
						String version = appDownloadRecord.appInfo.version;
						long size = appDownloadRecord.appInfo.size;
						// Statistics use 4 when the task had reached state 3, 8 or 6, and 3
						// otherwise.
						int state = 3;
						if (taskinfo.mTaskState == 3
								|| taskinfo.mTaskState == 8
								|| taskinfo.mTaskState == 6) {
							state = 4;
						}
						StatReporter.getInstance().reportDownloadState(title, packageName,
								version, size, state);

						taskinfo.mFileUrl = appDownloadRecord.appInfo.fileUrl;

					} else if (downloadRecord.type
							.equals("music")) {
						MusicDownloadRecord musicDownloadRecord = (MusicDownloadRecord) downloadRecord;
						taskinfo.mFileUrl = musicDownloadRecord.musicInfo.url;
					}
				}

				// 如果选择了同时删除文件,则删除已下载文件
				if (deleteFile) {
					String filePath = taskinfo.getFilePath();
					File delfile = new File(filePath);
					if (delfile.exists() && delfile != null) {
						delfile.delete();
					}
					deleteTaskFiles(taskinfo);
				}

				object.mDeleteTaskList.add(taskinfo);

				NotificationManager notificationManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager
						.cancel(DownloadServiceHelper.SINGLE_DOWNLOAD_FINISH);
				// The summary notification is cleared only when at most one finished task remains.
				if (DownloadServiceHelper.getInstance(mContext)
						.getFinishedTaskCount() <= 1) {
					notificationManager
							.cancel(DownloadServiceHelper.DOWNLOAD_FINISH);
				}
			}

		}

		// The message is not sent: onDeleteTasks runs at once on this thread and reads only its
		// arg1 and obj.
		onDeleteTasks(mUpdateHandler.obtainMessage(
				99, errCount, -1, object));

	}

	/**
	 * arg1 names the caller: 0 for pauseTasks and 2 for pauseNetworkWaitingTask, both recording
	 * stop type 6, and 1 for pauseTasksByApp, which records stop type 7. Waiting tasks (state 0)
	 * are paused before running ones (state 1). The listener finally receives what 98 with the
	 * error count and a BatchOperationResult.
	 */
	final void nPauseTasks(Message msg) {

		// 需要暂停的任务列表
		PauseTasks object = (PauseTasks) msg.obj;
		ArrayList taskIdList = object.mList;
		BatchOperationResult br = new BatchOperationResult();
		br.mFailedList = new ArrayList();
		br.mSuccessList = new ArrayList();
		int errCount = 0;

		// Mode 2 only turns a task that is already in state 2 into paused type 11 and forces a
		// state broadcast; any other state, or an unknown id, is answered as a failure with arg1
		// 1.
		if (msg.arg1 == 2) {

			int taskId = ((Integer) taskIdList.get(0)).intValue();
			TaskInfo taskinfo = null;
			for (int m = 0; m < mDownloadTaskList.size(); m++) {
				taskinfo = (TaskInfo) mDownloadTaskList.get(m);
				if (taskId == taskinfo.mTaskId) {
					break;
				}
			}

			if (taskinfo != null && taskinfo.mTaskId == taskId) {
				if (taskinfo.mTaskState == 2) {
					br.mSuccessList.add(taskId);

					taskinfo.mPausedType = 11;
					// 更新record
					DownloadRecordHelper.getInstance().setStopType(
							taskinfo.mTaskId, 6);
					if (object.mListener != null) {
						object.mListener.obtainMessage(
								98, errCount, -1,
								br).sendToTarget();
					}

					handleTaskStateChange(taskId, 2, -1000,
							false);
					return;
				}
			}

			if (object.mListener != null) {
				br.mFailedList.add(taskId);
				object.mListener
						.obtainMessage(98,
								1, -1, br).sendToTarget();
			}
			return;
		}

		// 等待暂停
		for (int i = 0; i < taskIdList.size(); i++) {
			int taskId = ((Integer) taskIdList.get(i)).intValue();
			TaskInfo taskinfo = null;
			for (int m = 0; m < mDownloadTaskList.size(); m++) {
				taskinfo = (TaskInfo) mDownloadTaskList.get(m);
				if (taskId == taskinfo.mTaskId) {
					break;
				}
			}

			// An unknown id is counted as a failure; tasks in other states are skipped in this
			// pass without counting.
			if (taskinfo == null || taskinfo.mTaskId != taskId) {
				br.mFailedList.add(taskId);
				errCount++;
				continue;
			} else if (taskinfo.mTaskState != 0) {
				continue;
			}
			CommonUtil.logDebug(TAG, "PauseTask:" + taskId);

			int pauseResult = this.pausetask_ex(taskId);
			if (pauseResult != 0) {
				// Native result 102436 also counts as success; unless the request came from
				// pauseTasksByApp, the task is then set to state 2 with paused type 11 here and
				// broadcast with -1000.
				if (pauseResult == 102436) {
					br.mSuccessList.add(taskId);
					// 更新record
					if (msg.arg1 == 1) {
						DownloadRecordHelper.getInstance().setStopType(taskId,
								7);
					} else {
						DownloadRecordHelper.getInstance().setStopType(taskId,
								6);
						taskinfo.mTaskState = 2;
						taskinfo.mPausedType = 11;
						handleTaskStateChange(taskId, 2,
								-1000, false);
					}
				} else {
					errCount++;
					br.mFailedList.add(taskId);
				}
			} else {
				br.mSuccessList.add(taskId);
				// update downloadRecord
				if (msg.arg1 == 1) {
					DownloadRecordHelper.getInstance().setStopType(taskId,
							7);
				} else {
					DownloadRecordHelper.getInstance().setStopType(taskId,
							6);
				}
			}
		}

		// 当前任务暂停
		for (int i = 0; i < taskIdList.size(); i++) {
			int taskId = ((Integer) taskIdList.get(i)).intValue();
			TaskInfo taskinfo = null;
			for (int m = 0; m < mDownloadTaskList.size(); m++) {
				taskinfo = (TaskInfo) mDownloadTaskList.get(m);
				if (taskId == taskinfo.mTaskId) {
					break;
				}
			}

			if (taskinfo == null || taskinfo.mTaskId != taskId) {
				continue;
			} else if (1 != taskinfo.mTaskState) {
				continue;
			}
			CommonUtil.logDebug(TAG, "PauseTask:" + taskId);

			int pauseResult = this.pausetask_ex(taskId);
			if (pauseResult != 0) {
				if (pauseResult == 102436) {
					br.mSuccessList.add(taskId);
					// 更新record
					if (msg.arg1 == 1) {
						DownloadRecordHelper.getInstance().setStopType(taskId,
								7);
					} else {
						DownloadRecordHelper.getInstance().setStopType(taskId,
								6);
						taskinfo.mTaskState = 2;
						taskinfo.mPausedType = 11;
						handleTaskStateChange(taskId, 2,
								-1000, false);
					}
				} else {
					br.mFailedList.add(taskId);
					errCount++;
				}
			} else {
				// Paused running tasks are put at the front of the success list, ahead of the
				// waiting ones.
				br.mSuccessList.add(0, taskId);
				// update downloadRecord
				if (msg.arg1 == 1) {
					DownloadRecordHelper.getInstance().setStopType(taskId,
							7);
				} else {
					DownloadRecordHelper.getInstance().setStopType(taskId,
							6);
				}
			}
		}

		if (object.mListener != null) {
			// 暂停结束,通知业务层
			object.mListener.obtainMessage(98,
					errCount, -1, br).sendToTarget();
		}
	}

	/**
	 * Resumes tasks after deriving a create-net value from the current network: type 0 gives 4,
	 * type 1 gives 3, no network gives 5, and anything else gives -1. App-requested starts (arg1
	 * 1) keep the stored create-net. Every task handled gets stop type 7, and the listener
	 * receives what 97 with the error count and a BatchOperationResult.
	 */
	final void nStartTasks(Message msg) {
		int currentNetType = NetworkUtil
				.getNetworkType(XLMarketApplication.getInstance()
						.getApplicationContext());
		int stopType = -1;
		if (currentNetType == 0) {
			stopType = 4;
		} else if (currentNetType == 1) {
			stopType = 3;
		} else if (currentNetType == -1) {
			stopType = 5;
		}

		StartTasks object = (StartTasks) msg.obj;
		ArrayList taskIdList = object.mList;
		BatchOperationResult br = new BatchOperationResult();
		br.mFailedList = new ArrayList();
		br.mSuccessList = new ArrayList();
		int errCount = 0;
		for (int i = 0; i < taskIdList.size(); i++) {
			int taskId = ((Integer) taskIdList.get(i)).intValue();
			TaskInfo taskinfo = null;
			for (int m = 0; m < mDownloadTaskList.size(); m++) {
				taskinfo = (TaskInfo) mDownloadTaskList.get(m);
				if (taskId == taskinfo.mTaskId) {
					break;
				}
			}
			if (taskinfo == null || taskinfo.mTaskId != taskId) {
				br.mFailedList.add((int) taskId);
				errCount++;
				continue;
			}
			// Without a network the task is not resumed: it counts as success but is broadcast as
			// paused with type 10.
			if (currentNetType == -1) {

				br.mSuccessList.add(taskId);
				if (msg.arg1 != 1) {
					DownloadRecordHelper.getInstance().setCreateNet(
							taskId, stopType);
				}
				DownloadRecordHelper.getInstance().setStopType(
						taskId, 7);
				taskinfo.mPausedType = 10;
				handleTaskStateChange(taskId, 2, -1000,
						false);
				continue;
			}

			int startResult = this.resumetask_ex(taskId);
			if (startResult != 0) {
				errCount++;
				br.mFailedList.add(taskId);
			} else {
				br.mSuccessList.add(taskId);
				if (msg.arg1 != 1) {
					DownloadRecordHelper.getInstance().setCreateNet(taskId,
							stopType);
				}
				DownloadRecordHelper
						.getInstance()
						.setStopType(taskId, 7);
			}
		}
		if (object.mListener != null) {
			object.mListener.obtainMessage(97,
					errCount, -1, br).sendToTarget();
		}
	}

	/**
	 * Adds an already wrapped create result: what 100 inserts the task at the front with a
	 * slash-terminated path, and both mDefaultHandler and the task's own listener get the message,
	 * after which the listener is cleared.
	 */
	final void onCreateTask(Message msg) {
		TaskInfo taskinfo = (TaskInfo) msg.obj;
		if (100 == msg.what) {
			taskinfo.mFilePath = taskinfo.mFilePath.endsWith("/") ? taskinfo.mFilePath
					: taskinfo.mFilePath + "/";
			mDownloadTaskList.add(0, taskinfo);
		}

		mDefaultHandler.obtainMessage(msg.what, msg.arg1, -1, taskinfo)
				.sendToTarget();

		if (taskinfo.mListener != null) {
			taskinfo.mListener.obtainMessage(msg.what, msg.arg1, -1, taskinfo)
					.sendToTarget();
			taskinfo.mListener = null;
		}
	}

	/**
	 * Removes the destroyed tasks and their records, sets each to state 5 and announces both a
	 * removal (1) and a state change. It then replies with DELETE_ALL_TASKS_RESULT, with the
	 * failure count in arg1.
	 */
	final void onDeleteAllTasks(Message msg) {
		DeleteTasks object = (DeleteTasks) msg.obj;
		ArrayList taskList = object.mDeleteTaskList;

		// 将所要删除的任务从任务列表删除
		for (TaskInfo taskInfo : (ArrayList<TaskInfo>) taskList) {

			DownloadRecordHelper.getInstance().removeRecord(taskInfo.mTaskId);
			// 从任务列表中删除

			try {
				// Any exception from the removal is ignored, so the loop still handles the
				// remaining tasks.
				mDownloadTaskList.remove(taskInfo);
			} catch (Exception e) {

			}
			synchronized (this.mRunningTaskList) {
				mRunningTaskList.remove(taskInfo);
			}

			taskInfo.mTaskState = 5;

			handleTaskListSizeChange(1,
					new TaskInfo(taskInfo));

			invokeTaskStateChange(5, -1, taskInfo);
		}

		if (object.mListener != null) {
			object.mListener.obtainMessage(DownloadEngine.DELETE_ALL_TASKS_RESULT, msg.arg1, -1,
					object.mDeleteTaskList).sendToTarget();
		}
	}

	/**
	 * Does the same removal and announcement as onDeleteAllTasks, but sends no state-change
	 * broadcast and replies with what 99.
	 */
	final void onDeleteTasks(Message msg) {
		DeleteTasks object = (DeleteTasks) msg.obj;
		ArrayList taskList = object.mDeleteTaskList;

		// 将所要删除的任务从任务列表删除
		for (TaskInfo taskInfo : (ArrayList<TaskInfo>) taskList) {

			DownloadRecordHelper.getInstance().removeRecord(taskInfo.mTaskId);
			// 从任务列表中删除

			try {
				mDownloadTaskList.remove(taskInfo);
			} catch (Exception e) {

			}
			synchronized (this.mRunningTaskList) {
				mRunningTaskList.remove(taskInfo);
			}

			taskInfo.mTaskState = 5;

			handleTaskListSizeChange(1,
					new TaskInfo(taskInfo));
		}

		if (object.mListener != null) {
			object.mListener.obtainMessage(99,
					msg.arg1, -1, object.mDeleteTaskList).sendToTarget();
		}
	}

	/**
	 * Clears both measurement flags on every task and re-checks each one against the current
	 * network. Paused tasks get a new paused type and a forced broadcast. Running or waiting tasks
	 * are paused with type 10 when the network is lost, or with type 9 on any network other than
	 * type 1 if their create-net is 3. Example: nStartTasks on network type 1 records create-net
	 * 3; a later switch to type 0 pauses that task with type 9.
	 */
	final void onNetworkChange() {

		int currentNetType = NetworkUtil
				.getNetworkType(mContext);

		for (int i = 0; i < mDownloadTaskList.size(); i++) {
			TaskInfo taskinfo = (TaskInfo) mDownloadTaskList.get(i);
			taskinfo.mShouldStaticDownloadSpeed = false;
			taskinfo.mShouldStaticStartTime = false;
			// 获取下载任务
			DownloadRecordItem downloadRecord = DownloadRecordHelper
					.getInstance().getRecord(taskinfo.mTaskId);
			// 如果任务是暂停的，则根据停止类型和当前网络更新暂停类型
			if (taskinfo.mTaskState == 2) {
				if (downloadRecord != null) {
					if (downloadRecord.stopType == 7) {
						if (currentNetType == 0) {

							taskinfo.mPausedType = 9;
						} else if (currentNetType == -1) {
							taskinfo.mPausedType = 10;
						}
					} else {
						taskinfo.mPausedType = 11;
					}
				} else {
					taskinfo.mPausedType = 11;
				}
				handleTaskStateChange(taskinfo.mTaskId, 2,
						-1000, false);
			}

			// 如果是任务在运行或在等待，则检查网络环境是否符合，不符合则暂停
			else if (taskinfo.mTaskState == 1
					|| taskinfo.mTaskState == 0) {
				if (currentNetType == -1) {
					CommonUtil.log("net", "TaskInfo.STATE_RUNNING : "
							+ "currentNetType == NO Net");
					pausetask(taskinfo.mTaskId);
					if (downloadRecord != null) {
						// The stop type is changed only on the in-memory record object here, not
						// through setStopType.
						downloadRecord.stopType = 7;
					}
					taskinfo.mTaskState = 2;
					taskinfo.mPausedType = 10;
					// 通知UI
					handleTaskStateChange(taskinfo.mTaskId,
							2, -1000, false);
				} else if (currentNetType != 1) {
					if (downloadRecord != null && downloadRecord.createNet == 3) {
						pausetask(taskinfo.mTaskId);
						downloadRecord.stopType = 7;
						taskinfo.mTaskState = 2;
						taskinfo.mPausedType = 9;
						// 通知UI
						handleTaskStateChange(taskinfo.mTaskId,
								2, -1000, false);
					}
				}

			}

		}
	}

	private native int pausetask(int nID);

	private int pausetask_ex(int nID) {
		return pausetask(nID);
	}

	/**
	 * For each URL the first task with an equal mUrl is added; URLs without a task are left out,
	 * so the result can be shorter than the input. The reply is what QUERY_TASKINFO_BY_URL_RESULT.
	 */
	final void queryTasks(Message msg) {
		QueryTasks object = (QueryTasks) msg.obj;
		List urlList = object.mUrlList;

		ArrayList result = new ArrayList();
		synchronized (urlList) {
			for (String url : (List<String>) urlList) {
				for (TaskInfo taskinfo : (List<TaskInfo>) mDownloadTaskList) {
					if (taskinfo.mUrl.equals(url)) {
						result.add(taskinfo);
						break;
					}
				}
			}
		}

		object.mListener.obtainMessage(
				DownloadEngine.QUERY_TASKINFO_BY_URL_RESULT, result)
				.sendToTarget();
	}

	/**
	 * 重建apk
	 * 
	 * @param taskInfo
	 */
	final void rebuildApk(TaskInfo taskInfo) {

		// Follows the same flow as checkAndBuildApkIfNecessary, but without the saved-bytes
		// bookkeeping and build logging, and a missing installed apk records verify status 7
		// instead of 8.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		synchronized (VERIFY_TAG) {
			if (taskInfo.mTaskState != 3
					&& taskInfo.mTaskState != 7) {
				return;
			}
			taskInfo.mTaskState = 8;

			TaskInfo copy = new TaskInfo(taskInfo);
			mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
					8, 0, copy).sendToTarget();
		}

		// 修改文件权限
		if (!taskInfo.mFilePath.toLowerCase().contains("sdcard")) {
			String path = taskInfo.mFilePath + taskInfo.mFileName;

			String args[] = { "chmod", "644", path };
			CommonUtil.execCommand(args);
		}

		DownloadRecordItem downloadRecord = DownloadRecordHelper.getInstance()
				.getRecord(taskInfo.mTaskId);
		if (downloadRecord != null) {
			if (downloadRecord.type.equals("app")) {
				int buildResult = 0;
				AppDownloadRecord appDownloadRecord = (AppDownloadRecord) downloadRecord;
				AppInfo appInfo = appDownloadRecord.appInfo;
				int downloadType = appDownloadRecord.downloadType;
				if (downloadType == 0) {
					// 如果是原应用文件，直接返回成功
					taskInfo.mTaskState = 6;
					if (getTaskIndexByTaskId(taskInfo.mTaskId) == -1) {
						// 下载已经删除了，推出生成apk。
						return;
					}

					buildResult = 6;
					// 发送给更新列表
					TaskInfo copy = new TaskInfo(taskInfo);
					// 添加签名信息
					SignatureManager.getInstance()
							.addSignatureToDBIfNecessary(copy.getFilePath());

					mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
							6, 0, copy).sendToTarget();

				} else if (downloadType == 1) {

					xylbzip2jni xylbzip2jni = new xylbzip2jni();
					String destFilePath = taskInfo.mFilePath
							+ CommonUtil.toFileName(appInfo.title);
					File apkFile = new File(destFilePath);
					if (apkFile.exists()) {
						apkFile.delete();
					}
					buildResult = xylbzip2jni.uncompress(taskInfo.mFilePath
							+ taskInfo.mFileName, destFilePath);

					// 修改文件权限
					if (!destFilePath.toLowerCase().contains("sdcard")) {
						String args[] = { "chmod", "644", destFilePath };
						CommonUtil.execCommand(args);
					}

					if (getTaskIndexByTaskId(taskInfo.mTaskId) == -1) {
						// 下载已经删除了，推出生成apk。
						return;
					}

					if (buildResult >= 0) {
						StatReporter.getInstance().reportBuildResult(appInfo.title,
								appInfo.packageName, appInfo.version,
								taskInfo.mFileSize, 1, 0);
						buildResult = 6;
						taskInfo.mTaskState = 6;
						TaskInfo copy = new TaskInfo(taskInfo);
						SignatureManager.getInstance()
								.addSignatureToDBIfNecessary(copy.getFilePath());
						mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
								6, 0, copy)
								.sendToTarget();
					} else {
						StatReporter.getInstance().reportBuildResult(appInfo.title,
								appInfo.packageName, appInfo.version,
								taskInfo.mFileSize, 1, 1);
						buildResult = 7;
						taskInfo.mTaskState = 7;
						TaskInfo copy = new TaskInfo(taskInfo);
						mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
								7, -1, copy).sendToTarget();
					}

				} else if (downloadType == 2
						|| downloadType == 3) {

					String oldPath = AppManager.getAppApkPath(mContext,
							appInfo.packageName);
					if (oldPath == null) {
						taskInfo.mTaskState = 7;
						TaskInfo copy = new TaskInfo(taskInfo);
						mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
								7, -1, copy).sendToTarget();
						buildResult = 7;
					} else {
						Bsdiff bsDiff = new Bsdiff();

						String destFilePath = taskInfo.mFilePath
								+ CommonUtil.toFileName(appInfo.title);
						File apkFile = new File(destFilePath);
						if (apkFile.exists()) {
							apkFile.delete();
						}

						boolean doublePatch = downloadType == 3;

						if (!doublePatch) {// 普通差分包
							buildResult = bsDiff.bspatch(oldPath, destFilePath,
									taskInfo.mFilePath + taskInfo.mFileName);
						} else {// 双向差分包
							buildResult = bsDiff.bspatch2(oldPath, destFilePath,
									taskInfo.mFilePath + taskInfo.mFileName);
						}

						// 修改文件权限
						if (!destFilePath.toLowerCase().contains("sdcard")) {
							String args[] = { "chmod", "644", destFilePath };
							CommonUtil.execCommand(args);
						}

						if (getTaskIndexByTaskId(taskInfo.mTaskId) == -1) {
							// 下载已经删除了，推出生成apk。
							return;
						}

						if (buildResult != 0) {
							StatReporter.getInstance().reportBuildResult(appInfo.title,
									appInfo.packageName, appInfo.version,
									taskInfo.mFileSize, 2, 1);
							buildResult = 7;
							taskInfo.mTaskState = 7;
							TaskInfo copy = new TaskInfo(taskInfo);
							mWorkHandler.obtainMessage(
									INVOKE_TASK_STATE_CHANGE,
									7, -1, copy)
									.sendToTarget();
						} else {
							StatReporter.getInstance().reportBuildResult(appInfo.title,
									appInfo.packageName, appInfo.version,
									taskInfo.mFileSize, 2, 0);
							buildResult = 6;
							taskInfo.mTaskState = 6;
							TaskInfo copy = new TaskInfo(taskInfo);
							// 添加签名信息
							SignatureManager.getInstance()
									.addSignatureToDBIfNecessary(
											copy.getFilePath());
							mWorkHandler.obtainMessage(
									INVOKE_TASK_STATE_CHANGE,
									6, 0, copy)
									.sendToTarget();

						}
					}

				} else {
					buildResult = 8;
				}

				// 更新任务校验状态
				mWorkHandler.obtainMessage(UPDATE_TASK_VERIFY_STATUS,
						taskInfo.mTaskId, buildResult).sendToTarget();

			} else if (downloadRecord.type
					.equals("music")) {
				taskInfo.mTaskState = 6;
				if (getTaskIndexByTaskId(taskInfo.mTaskId) == -1) {
					// 下载已经删除了，推出生成apk。
					return;
				}

				// 发送给更新列表
				TaskInfo copy = new TaskInfo(taskInfo);

				mWorkHandler.obtainMessage(INVOKE_TASK_STATE_CHANGE,
						6, 0, copy).sendToTarget();
				// 更新任务校验状态
				mWorkHandler.obtainMessage(UPDATE_TASK_VERIFY_STATUS,
						taskInfo.mTaskId, 6)
						.sendToTarget();

			}

		}

	}

	/**
	 * Sends nothing when the rounded speed is 0; a negative average is reported as -1.
	 */
	private void reportTaskAverageSpeed(int currentNetType, String title,
			String packageName, long size, int averageSpeed) {
		int reportSpeed = getTaskAverateSpeedNew(averageSpeed);
		if (reportSpeed != 0) {
			CommonUtil.log(TAG, "Net:" + currentNetType + "  average speed:"
					+ averageSpeed / 1024 + "/s  reportSpeed:" + reportSpeed
					+ "/s");
			StatEvents.reportAverageSpeed(mContext, currentNetType, reportSpeed);
		}

	}

	private void reportTaskStartTime(int currentNetType, String title,
			String packageName, int startTime) {
		CommonUtil.log(TAG, "Net:" + currentNetType + " startTime:" + startTime
				+ "s");
		StatEvents.reportStartTime(mContext, currentNetType, startTime);
	}

	private native int resumetask(int nID);

	private int resumetask_ex(int nID) {
		CommonUtil.logDebug(TAG, "ResumeTask:" + nID);
		return resumetask(nID);
	}

	private native int setOriginalMode(int nID, int mode);

	private native int setdownloadpath(String szPath);

	public native int setHighSpeedChannelBusinessFlag(int n, int n2);

	/**
	 * Only one runner is posted at a time; a call while one already exists does nothing.
	 */
	private void startUpdateTaskTimer() {
		if (mUpdateRunner == null) {
			mUpdateRunner = new UpdateRunner(this);
			mWorkHandler.post(mUpdateRunner);
		}
	}

	/**
	 * Clearing the field lets the next startUpdateTaskTimer post a new runner.
	 */
	private void stopUpdateTaskTimer() {
		mWorkHandler.removeCallbacks(mUpdateRunner);
		mUpdateRunner = null;
	}

	/**
	 * 如果删除失败，重新进行删除
	 * 
	 * @param taskInfo
	 */
	final void tryToDeleteAgain(TaskInfo taskInfo) {
		// Each retry is posted 200 ms later through a new Handler, which needs a Looper on the
		// calling thread; once 100 retries have been scheduled, no more are.
		if (deleteRetryCount < 100) {
			Handler newHandler = new Handler();
			newHandler.postDelayed(new DeleteRunable(this, taskInfo), 200);
			deleteRetryCount++;
		}

	}

	/**
	 * Replies with copies, so the receiver cannot change the engine's own TaskInfo objects.
	 */
	final void uiGetAllTasks(Message msg) {
		Handler handler = (Handler) msg.obj;
		ArrayList mTaskList = new ArrayList();
		List downloadTaskList = mDownloadTaskList;
		for (TaskInfo info : (List<TaskInfo>) downloadTaskList) {
			mTaskList.add(new TaskInfo(info));
		}

		handler.obtainMessage(GET_ALL_TASKS_RESULT, mTaskList).sendToTarget();
	}

	/**
	 * 更新任务校验状态
	 * 
	 * @param taskId
	 * @param verifyStatus
	 */
	final void updateTaskVerifyStatus(int taskId, int verifyStatus) {

		DownloadRecordHelper.getInstance().setVerifyStatus(taskId, verifyStatus);

	}

	/**
	 * Builds a TaskInfo from one stored native task and adds it to mTempDownloadTaskList, with a
	 * trailing slash added to the path. The cid, gcid, privilege and user arguments are not
	 * stored. Always returns 0.
	 */
	int addTaskItem(int nID, int nState, String szPath, String szRealPath,
			String szSourceURL, long nUsed, long nTotal, String szCid,
			String szGcid, boolean bIsPrivilege, boolean bIsOriginal,
			int nAppResourceType, boolean bVodStartCompleted, long userId,
			long failedCode, long vtPrivilege) {
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.mTaskId = nID;
		taskInfo.mFileName = szPath;
		taskInfo.mFilePath = szRealPath.endsWith("/") ? szRealPath
				: szRealPath + "/";

		taskInfo.mDownloadedSize = nUsed;
		taskInfo.mFileSize = nTotal;

		taskInfo.mTaskState = nState;
		taskInfo.mUrl = szSourceURL;

		taskInfo.mTaskType = nAppResourceType;
		taskInfo.mTaskFailedCode = failedCode;

		mTempDownloadTaskList.add(taskInfo);
		return 0;
	}

	/**
	 * 添加任务列表大小改变监听
	 * 
	 * @param handler
	 */
	public void addTaskListSizeChangedObserver(Handler handler) {
		synchronized (this.mTaskListSizeChangeListeners) {
			if (!mTaskListSizeChangeListeners.contains(handler)) {
				mTaskListSizeChangeListeners.add(handler);
			}
		}
	}

	/**
	 * 监听任务状态变化
	 * 
	 * @param handler
	 */
	public void addTaskStateChangedListener(Handler handler) {
		synchronized (this.mTaskStateChangedListeners) {
			if (!mTaskStateChangedListeners.contains(handler)) {
				mTaskStateChangedListeners.add(handler);
			}
		}

	}

	/**
	 * Limits the native engine to one task at a time.
	 */
	public void configConcurrentTaskNum() {
		this.setEtmConcurrentTaskNum(1);
	}

	/**
	 * Queues the request for the work thread and returns true without waiting for the task to be
	 * created.
	 */
	public boolean createDownloadTaskByUrl(String url, String taskName,
			DownloadRecordItem record, Handler handler) {
		CommonUtil.log(TAG, url + "start download  " + taskName);

		TaskInfo taskInfo = new TaskInfo();
		taskInfo.mUrl = url;
		taskInfo.mFileName = taskName;
		taskInfo.mIsManualStart = false;
		taskInfo.mListener = handler;

		CreateTask createTask = new CreateTask(this);
		createTask.taskInfo = taskInfo;
		createTask.downloadRecord = record;

		mWorkHandler.obtainMessage(CREATE_DOWNLOAD_TASK_BY_URL, createTask)
				.sendToTarget();
		return true;
	}

	/**
	 * 删除所有下载、下载完成、失败、暂停任务
	 * 
	 * @param isDeleteFile
	 *            是否同时删除已下载文件
	 * @param listener
	 *            用于接收从引擎返回的消息的handler
	 * @return
	 */
	public boolean deleteAllTasks(boolean isDeleteFile, Handler listener) {
		// The listener later receives DELETE_ALL_TASKS_RESULT listing the tasks that were
		// destroyed.
		Message msg = mWorkHandler.obtainMessage(DELETE_ALL_TASKS);
		DeleteTasks object = new DeleteTasks(this);

		object.mListener = listener;
		object.mIsDeleteFile = isDeleteFile;
		msg.obj = object;
		msg.sendToTarget();

		return true;
	}

	public boolean deleteTasks(List taskList, boolean isDeleteFile,
			Handler listener) {
		Message msg = mWorkHandler.obtainMessage(DELETE_DOWNLOAD_TASKS);
		DeleteTasks object = new DeleteTasks(this);

		// The id list is copied, so later changes by the caller do not affect the queued request.
		object.mList = new ArrayList(taskList);
		object.mListener = listener;
		object.mIsDeleteFile = isDeleteFile;
		msg.obj = object;
		msg.sendToTarget();

		return true;
	}

	/**
	 * Returns copies of the tasks in state 4 or 2.
	 */
	public ArrayList getAllPausedTasks() {
		ArrayList taskList = new ArrayList();
		for (int i = 0; i < mDownloadTaskList.size(); i++) {
			TaskInfo taskinfo = (TaskInfo) mDownloadTaskList.get(i);
			if (taskinfo.mTaskState == 4
					|| taskinfo.mTaskState == 2) {
				taskList.add(new TaskInfo(taskinfo));
			}
		}

		return taskList;
	}

	public native TaskDownloadingInfo getAllTaskDownloadingInfo(int nID);

	/**
	 * 获取所有下载任务
	 * 
	 * @param updateHandler
	 *            下载界面Handler
	 * @return
	 */
	public boolean getAllTasks(Handler updateHandler) {
		Message msg = mWorkHandler.obtainMessage(DownloadEngine.GET_ALL_TASKS,
				updateHandler);
		msg.sendToTarget();
		return true;
	}

	public String getDownloadPath() {
		return this.mDownloadPath;
	}

	/**
	 * 根据下载地址判断下载的是原文件、压缩包还是差分包
	 */
	public int getDownloadType(String fileUrl, AppInfo appInfo) {
		// Compares fileUrl with the app's URLs: the main fileUrl, or no match, gives 0; the patch
		// URL gives 2, or 3 when isDoublePatch is set; the zip URL gives 1. A null argument gives
		// 0. The patch URL is checked first, so a URL equal to both the patch and zip URLs yields
		// a patch type.
		int downloadType = 0;
		if (fileUrl != null && appInfo != null) {
			if (!fileUrl.equals(appInfo.fileUrl)) {
				if (appInfo.patchInfo != null) {
					if (fileUrl.equals(appInfo.patchInfo.url)) {
						downloadType = !appInfo.isDoublePatch ? 2
								: 3;
						return downloadType;
					}
				}

				if (appInfo.zipInfo != null) {
					if (fileUrl.equals(appInfo.zipInfo.url)) {
						downloadType = 1;
						return downloadType;
					}
				}

			}

		}
		return downloadType;
	}

	/**
	 * 获取当前下载已经完成任务的数量 从两个地方获取数据
	 * 
	 * 1：任务本身的状态 2：下载的时候的记录downloadRecord记录的信息
	 * 
	 * @return
	 */
	public int getFinishedTaskCount() {
		// Counts tasks in state 6. Tasks without a record always count, and app tasks count unless
		// compareInstalledVersion returns 4 (or they have no app info, in which case they count).
		// Music tasks and other record types never count.
		int count = 0;
		for (int i = 0; i < mDownloadTaskList.size(); i++) {
			TaskInfo info = (TaskInfo) mDownloadTaskList.get(i);
			if (info.mTaskState == 6) {
				DownloadRecordItem record = DownloadRecordHelper.getInstance()
						.getRecord(info.mTaskId);
				if (record == null) {
					count++;
				} else if (record.type.equals("app")) {
					AppDownloadRecord appDownloadRecord = (AppDownloadRecord) record;
					if (appDownloadRecord.appInfo != null) {
						if (PackageHelper.compareInstalledVersion(mContext,
								appDownloadRecord.appInfo) != 4) {
							count++;
						}
					} else {
						count++;
					}

				} else if (record.type.equals("music")) {
				}
			}
		}
		return count;
	}

	/**
	 * States 0 and 1 both count as running; invokeTaskStateChange uses this count to start or stop
	 * the progress timer.
	 */
	public int getRunningTaskCount() {
		int runCount = 0;
		for (int i = 0; i < mDownloadTaskList.size(); i++) {
			TaskInfo info = (TaskInfo) mDownloadTaskList.get(i);
			if (info.mTaskState == 0
					|| 1 == info.mTaskState) {
				runCount++;
			}
		}

		return runCount;
	}

	/**
	 * A task counts as unfinished in state 0 or 1, or in state 2 with paused type 9 or 10; paused
	 * type 11 and all other states are left out.
	 */
	public ArrayList getUnfinishedTask() {
		ArrayList unfinishTaskList = new ArrayList();
		for (int i = 0; i < mDownloadTaskList.size(); i++) {
			TaskInfo taskinfo = (TaskInfo) mDownloadTaskList.get(i);
			if (taskinfo.mTaskState == 0
					|| taskinfo.mTaskState == 1) {
				unfinishTaskList.add(new TaskInfo(taskinfo));
			} else if (taskinfo.mTaskState == 2) {
				if (taskinfo.mPausedType == 10
						|| taskinfo.mPausedType == 9) {
					unfinishTaskList.add(new TaskInfo(taskinfo));
				}
			}
		}

		return unfinishTaskList;
	}

	public int getUnfinishedTaskCount() {
		int unfinishedTaskCount = 0;
		for (int i = 0; i < mDownloadTaskList.size(); i++) {
			TaskInfo info = (TaskInfo) mDownloadTaskList.get(i);
			if (info.mTaskState == 0
					|| info.mTaskState == 1) {
				unfinishedTaskCount++;
			} else if (info.mTaskState == 2) {
				if (info.mPausedType == 10
						|| info.mPausedType == 9) {
					unfinishedTaskCount++;
				}
			}
		}

		return unfinishedTaskCount;
	}

	public native int gettaskinfo(int nID);

	public void handleNetworkChange() {
		mWorkHandler.obtainMessage(HANDLE_NETWORK_CHANGE).sendToTarget();
	}

	/**
	 * The session is masked in the log; all values are still passed to LoginHelper unchanged.
	 */
	public int loginCallBackNotify(int event, int errcode, int level,
			int paid_id, int member_type, int extra, String user_id,
			String sess, String port, String nick_name, String expierDate,
			String userManual_url) {
		System.out.println("login event=" + event + ",errCode=" + errcode);
		CommonUtil.log("login", "loginCallBackNotify," + "event=" + event + ","
				+ "errCode=" + errcode + "," + "level=" + level + ","
				+ "paid_id=" + paid_id + "," + "member_type=" + member_type
				+ "," + "userId=" + user_id + "," + "sess=***" + ","
				+ "port=" + port + "," + "nickName=" + nick_name + ","
				+ "expierDate=" + expierDate);
		LoginHelper.getInstance().onUserLoginCompleted(event, errcode, level,
				paid_id, member_type, user_id, sess, port, nick_name,
				expierDate, extra, userManual_url);
		return 0;
	}

	public int logoutCallBackNotify(int event, int errCode) {

		CommonUtil.log("logout", "logout event=" + event + ",errCode=" + errCode);
		LoginHelper.getInstance().onUserLogoutCompleted(event, errCode);
		return 0;
	}

	public int onEventNotify(int event, int errCode) {

		return 0;

	}

	// 网络变化监听事件
	public int onNetworkChangedNotify(int event, int errCode) {
		// Only posts DOWNLOAD_ENGINE_START_FINISH to the work thread; event and errCode are
		// ignored.
		CommonUtil.logDebug("DE", "onNetworkChangedNotify");
		mWorkHandler.obtainMessage(DOWNLOAD_ENGINE_START_FINISH).sendToTarget();

		return 0;
	}

	/**
	 * Renames a known task and pushes a progress update for all running tasks; an unknown id
	 * returns -1.
	 */
	public int onTaskFileNameChangedNotify(int taskId, String fileName) {
		int taskIndex = getTaskIndexByTaskId(taskId);

		if (-1 == taskIndex) {
			return -1;
		}

		TaskInfo taskInfo = (TaskInfo) mDownloadTaskList.get(taskIndex);
		if (taskInfo != null) {
			CommonUtil.log(TAG, "fileName = " + fileName);
			taskInfo.mFileName = fileName;

			invokeTaskUpdate(null);

			return 0;
		}

		return -1;

	}

	public int onTaskStateChangedNotify(int taskId, int state, long errCode) {

		CommonUtil.logDebug("StateChange", "Task State Change, taskId:" + taskId
				+ " state:" + state + " errCode:" + errCode);

		// On state 1 the task is set back to original mode 0, and on state 4 stop type 7 is
		// recorded before the shared state handling runs.
		if (state == 1) {
			// 任务开始后, 把任务重新设置为original模式
			setOriginalMode(taskId, 0);
		} else if (state == 4) {
			DownloadRecordHelper.getInstance().setStopType(taskId,
					7);
		}

		handleTaskStateChange(taskId, state, errCode, false);
		return 0;
	}

	/**
	 * Queues mode 2 of nPauseTasks for a single id.
	 */
	public boolean pauseNetworkWaitingTask(int taskId, Handler listener) {

		Message msg = mWorkHandler.obtainMessage(PAUSE_DOWNLOAD_TASKS);
		PauseTasks object = new PauseTasks(this);

		object.mList = new ArrayList();
		object.mList.add(taskId);
		object.mListener = listener;

		msg.obj = object;
		msg.arg1 = 2;
		msg.sendToTarget();

		return true;
	}

	/**
	 * 暂停任务
	 * 
	 * @param taskList
	 *            需要暂停的任务列表
	 * @param listener
	 *            用于接收下载引擎任务暂停完毕消息的handler
	 * @return
	 */
	public boolean pauseTasks(List taskList, Handler listener) {

		// arg1 0 records stop type 6 for each task that is paused.
		Message msg = mWorkHandler.obtainMessage(PAUSE_DOWNLOAD_TASKS);
		PauseTasks object = new PauseTasks(this);

		object.mList = new ArrayList(taskList);
		object.mListener = listener;

		msg.obj = object;
		msg.arg1 = 0;
		msg.sendToTarget();

		return true;
	}

	/**
	 * arg1 1 records stop type 7 and skips the local state update for native result 102436.
	 */
	public boolean pauseTasksByApp(List taskList, Handler listener) {

		Message msg = mWorkHandler.obtainMessage(PAUSE_DOWNLOAD_TASKS);
		PauseTasks object = new PauseTasks(this);

		object.mList = new ArrayList(taskList);
		object.mListener = listener;

		msg.obj = object;
		msg.arg1 = 1;
		msg.sendToTarget();

		return true;
	}

	public int pingCallBackNotify(int event, int errcode) {
		System.out.println("ping event=" + event + ",errCode=" + errcode);
		LoginHelper.getInstance().onPingCompleted(event, errcode);
		return 0;
	}

	/**
	 * 查询任务状态
	 * 
	 * @param url
	 *            查询的URL
	 * @return TaskInfo
	 */
	public TaskInfo queryTaskState(String url) {
		// Looks the task up through the id that the record helper stores for the URL and returns a
		// copy; it returns null when the URL is null or unknown, or when its task is no longer
		// listed.
		if (url == null) {
			return null;
		}
		int taskId = DownloadRecordHelper.getInstance().findTaskIdByUrl(url);
		if (taskId == -1) {
			return null;
		}

		for (int i = 0; i < mDownloadTaskList.size(); i++) {
			TaskInfo taskInfo = (TaskInfo) mDownloadTaskList.get(i);
			if (taskInfo.mTaskId == taskId) {
				return new TaskInfo(taskInfo);
			}
		}

		return null;
	}

	public int refreshCallBackNotify(int event, int errcode, int member_type,
			int level, int paid_id, int user_id, String expierDate) {

		CommonUtil
				.log("refresh", "refreshCallBackNotify-" + "event=" + event + ","
						+ "errCode=" + errcode + "," + "member_type="
						+ member_type + "," + "level=" + level + ","
						+ "paidId=" + paid_id + "," + "expireDate=" + expierDate);

		// Only MEMBER_REFRESH_EVENT is forwarded to LoginHelper; other events are just logged.
		if (MEMBER_REFRESH_EVENT == event) {
			LoginHelper.getInstance().onCompletedRefreshUserInfo(errcode,
					member_type, level, paid_id, user_id, expierDate);
		}

		return 0;

	}

	public void removeTaskListSizeChangedObserver(Handler handler) {
		synchronized (mTaskListSizeChangeListeners) {
			if (mTaskListSizeChangeListeners.contains(handler)) {
				mTaskListSizeChangeListeners.remove(handler);
			}
		}

	}

	public void removeTaskStateChangedListener(Handler handler) {
		synchronized (this.mTaskStateChangedListeners) {
			if (mTaskStateChangedListeners.contains(handler)) {
				mTaskStateChangedListeners.remove(handler);
			}

		}

	}

	public void reportDownloadfileCallback(int event, int errorcode, long points) {
		CommonUtil.log(
				"login",
				"event:" + event + ",errCode:" + errorcode + ",points"
						+ points);

	}

	/**
	 * Routes a native callback: arg2 1 goes to the work handler and 0 to the update handler, each
	 * as JNI_BRIDGE with what and arg1 in the Bundle. Any other arg2, or a handler that is still
	 * null, drops the callback.
	 */
	void sendMessage(int what, int arg1, int arg2) {
		if (1 == arg2) {// 发送给引擎工作线程

			if (this.mWorkHandler != null) {
				Message msg = mWorkHandler.obtainMessage(JNI_BRIDGE);
				Bundle data = new Bundle();
				data.putInt("callBack", what);
				data.putInt("userData", arg1);
				msg.setData(data);
				msg.sendToTarget();
			}

		} else if (arg2 == 0) {// 发送给更新线程

			if (this.mUpdateHandler != null) {
				Message msg = mUpdateHandler.obtainMessage(JNI_BRIDGE);
				Bundle data = new Bundle();
				data.putInt("callBack", what);
				data.putInt("userData", arg1);
				msg.setData(data);
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Also saves the path through CommonUtil; the native engine receives it only through
	 * setdownloadpath in engineStart.
	 */
	public void setDownloadPath(String path) {
		this.mDownloadPath = path;
		CommonUtil.saveDownloadPath(path);
	}

	public int setEtmConcurrentTaskNum(int nCount) {
		return etmSetConcurrentTaskNum(nCount);
	}

	/**
	 * Always returns 0, whatever the native call returns.
	 */
	public int setEtmNetType(int nType) {

		if (nType == 1) {
			etmSetNetType(DownloadEngine.ETM_NT_WLAN);
		} else if (nType == 0) {
			etmSetNetType(DownloadEngine.ETM_NT_3G);
		} else {
			etmSetNetType(0);
		}

		return 0;
	}

	/**
	 * 启动 Download Engine
	 * 
	 * @param handler
	 *            用于接收Engine启动完成消息的Handler
	 */
	public void startEngine(Handler handler, int what) {

		// While holding the lock, the start is either posted now as DOWNLOAD_ENGINE_INIT or, with
		// no work handler yet, recorded in mShouldStartEngine.
		synchronized (mWorkHandlerTag) {
			mInitHandler = handler;
			mInitWhat = what;
			if (mWorkHandler != null) {
				mWorkHandler.obtainMessage(DOWNLOAD_ENGINE_INIT, what, 0, null)
						.sendToTarget();
			} else {
				mShouldStartEngine = true;
			}
		}
	}

	/**
	 * 注册一个handler, 用于更新任务进度
	 * 
	 * @param handler
	 */
	public void startTaskProgressByHandler(Handler handler) {
		// Null handlers and duplicate registrations are ignored.
		if (handler != null) {

			synchronized (this.mTaskUpdateListeners) {
				if (!this.mTaskUpdateListeners.contains(handler)) {
					mTaskUpdateListeners.add(handler);
				}
			}
		}
	}

	public boolean startTasks(List taskList, Handler listener) {

		Message msg = mWorkHandler.obtainMessage(START_DOWNLOAD_TASKS);
		StartTasks object = new StartTasks(this);

		object.mList = new ArrayList(taskList);
		object.mListener = listener;

		msg.obj = object;
		msg.sendToTarget();
		return true;
	}

	/**
	 * arg1 1 marks an app-requested start, which keeps the task's stored create-net.
	 */
	public boolean startTasksByApp(List taskList, Handler listener) {

		Message msg = mWorkHandler.obtainMessage(START_DOWNLOAD_TASKS);
		StartTasks object = new StartTasks(this);

		object.mList = new ArrayList(taskList);
		object.mListener = listener;

		msg.obj = object;
		msg.arg1 = 1;
		msg.sendToTarget();

		return true;
	}

	/**
	 * 停止 Download Engine
	 * 
	 * @param handler
	 * @return
	 */
	public void stopEngine(Handler handler, int what) {
		// Does nothing when the work handler is not set; otherwise posts the release with the
		// handler and what.
		if (mWorkHandler != null) {
			mWorkHandler.obtainMessage(DOWNLOAD_ENGINE_RELEASE, what, 0, handler)
					.sendToTarget();
		}
	}

	/**
	 * 注销一个handler
	 * 
	 * @param handler
	 */
	public void stopTaskProgressByHandler(Handler handler) {
		if (handler != null) {
			synchronized (this.mTaskUpdateListeners) {
				if (this.mTaskUpdateListeners.contains(handler)) {
					mTaskUpdateListeners.remove(handler);
				}
			}
		}
	}

	/**
	 * 任务校验
	 * 
	 * @return
	 */
	public boolean verifyTask(int taskId) {
		// Posts REBUILD_APK for the first task with this id and returns true even when no task
		// matches.
		for (int i = 0; i < mDownloadTaskList.size(); i++) {
			TaskInfo taskInfo = (TaskInfo) mDownloadTaskList.get(i);
			if (taskInfo.mTaskId == taskId) {
				// 重建apk
				mBuildHandler.obtainMessage(REBUILD_APK, taskInfo.mTaskState, 0,
						taskInfo).sendToTarget();
				break;
			}
		}

		return true;
	}
}
