/*
 * Serializable description of one download task, plus the integer codes the engine uses as message
 * what values, task states and error codes. getFilePath builds the on-disk path from mFilePath and
 * either mFileName or, for records with a non-default download type, the filtered app title. The
 * copy constructor copies the progress and identity fields, but not every field.
 */
package com.cyvolio.appmarket.downloadengine;

import android.os.Handler;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.Serializable;

public class TaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Codes 97 to 99 name batch operations; DeleteRunable uses DELETE_TASKS as the what of its
	 * deletion report.
	 */
	public static final int START_TASKS = 97;
	public static final int PAUSE_TASKS = 98;
	public static final int DELETE_TASKS = 99;


	/**
	 * UiMessageCallback and WorkMessageCallback both route the two ADD_TASK codes to onCreateTask
	 * and pass the whole message.
	 */
	public static final int ADD_TASK_SUCCESS = 100;
	public static final int ADD_TASK_FAILED = 101;
	public static final int GET_TASKINFO_SUCCESS = 102;
	public static final int GET_TASKINFO_FAILED = 103;
	//暂停
	public static final int PAUSE_TASK_SUCCESS = 104;
	public static final int PAUSE_TASK_FAILED = 105;
	//恢复任务
	public static final int RESUME_TASK_SUCCESS = 106;
	public static final int RESUME_TASK_FAILED = 107;

	//taskid/state/userdata
	public static final int TASK_STATE_CHANGED_NOTIFY = 108;

	// GetTorrentTaskFiles
	public static final int GET_BTTASK_FILES_SUCCESS = 109;
	public static final int GET_BTTASK_FILES_FAILED = 110;
	public static final int GET_BTTASK_FILES_BEGIN = 111; // 开始获取BT文件信息

	public static final int DELTE_ALL_TASKS = 113;
	public static final int UPDATE_ALL_RUNNING_TASK = 10001;

	public static final int GET_BTTASK_TORRENT_NOTEXISTS = 112;
	
	public static final int STATE_WAITING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_SUCCESS = 3;
	public static final int STATE_FAILED = 4;
	public static final int STATE_DELETED = 5;

	public static final int STATE_VERIFY_SUCCESS = 6;
	public static final int STATE_VERIFY_FAILED = 7;
	public static final int STATE_VERIFYING = 8; //下载完毕后，正在校验文件完整性

	public static final int STATE_WAIT_WIFI = 9; //等待WIFI

	public static final int STATE_WAIT_NET = 10; //等待联网之后开始下载。
	public static final int STATE_PAUSED_BY_USER = 11;

	/**
	 * DownloadErrorCode.isOutOfMemory treats this value and NO_ENOUGH_SPACE_TO_CREATE_FILE as
	 * out-of-space errors.
	 */
	public static final int INSUFFICIENT_DISK_SPACE = 3173; //磁盘空间不足
	public static final int NO_ENOUGH_SPACE_TO_CREATE_FILE = 112; //无法创建文件
	public static final int FILE_ALERADY_EXIST = 102416; //文件已存在
	public static final int TASK_ALREADY_EXIST = 102409; //任务已存在

	public static final int EACCES_PERMISSION_DENIED = 13;

	public static final int INVALID_TASK_STATE = 102436; //无效的任务状态
	public static final int INVALID_TASK_ID = 102434;
	public static final int INVALID_URL = 102439;
	public static final int INVALID_URL_OTHER = 102448;
	
	public static final int ETT_URL = 0;


	public int mTaskId;
	public String mFileUrl;
	public String mFileName; // 文件名
	public String mFilePath; // 文件存放目录 注:不包括文件名
	public String mUrl; // 文件URL
	public long mFileSize; // 文件大小
	public long mDownloadedSize; // 已经下载的字节数
	public long mCreateTime; // 创建时间
	public long mStartTime; // 起始时间
	public long mTaskFailedCode; // 任务失败的错误码
	public int mTaskState; // 任务状态
	public int mTaskType;
	public int mTaskProgress; // 任务进度
	public int mDownloadSpeed; // 下载速度
	public String mRefUrl; // 引用地址

	public int mPausedType;
	public boolean mIsManualStart; // 是否手动启动
	public boolean mShouldStaticDownloadSpeed = true;
	public boolean mShouldStaticStartTime = true;
	public boolean mIsP2PMode;
	/**
	 * DeleteRunable reads this flag to decide whether to remove the file at getFilePath() and the
	 * task's other files.
	 */
	public boolean mIsDeleteFile = true; // 是否删除文件
	public boolean mIsRootInstalling = false;
	Handler mListener;
	public TaskInfo(){
		
	}
	public String getFilePath(){
		// The parts are joined with no separator, so mFilePath must already end with one:
		// "/sdcard/dl/" + "a.apk" gives "/sdcard/dl/a.apk".
		String filePath = mFilePath + mFileName;
		XLMarketApplication.getInstance().getApplicationContext();
		// The record is looked up by mTaskId; a null record or a downloadType of 0 keeps the
		// mFileName path.
		AppDownloadRecord appRecord = AppDownloadManager.getInstance().getAppRecord(mTaskId);

		// 非默认下载类型时用应用标题作为文件名
		if ((appRecord != null) && (appRecord.downloadType != 0)){
			// Example: a title "My App" with a non-zero downloadType yields mFilePath plus
			// CommonUtil.filterFileName("My App") in place of mFileName.
			String fileName = CommonUtil.filterFileName(appRecord.appInfo.title);
			filePath = mFilePath + fileName;
		}
		
		return filePath;
	}
	
	/**
	 * Copies every field except mRefUrl, mIsDeleteFile, mIsRootInstalling and mListener. Those
	 * keep their defaults: null for mRefUrl and mListener, true for mIsDeleteFile, and false for
	 * mIsRootInstalling.
	 */
	public TaskInfo(TaskInfo other) {
		mDownloadedSize = other.mDownloadedSize;
		mDownloadSpeed = other.mDownloadSpeed;
		mFileName = other.mFileName;
		mFilePath = other.mFilePath;
		mFileSize = other.mFileSize;
		mIsManualStart = other.mIsManualStart;
		mIsP2PMode = other.mIsP2PMode;
		mTaskFailedCode = other.mTaskFailedCode;
		mTaskId = other.mTaskId;
		mTaskProgress = other.mTaskProgress;
		mTaskState = other.mTaskState;
		mTaskType = other.mTaskType;
		mUrl = other.mUrl;
		mPausedType = other.mPausedType;
		mCreateTime = other.mCreateTime;
		mStartTime = other.mStartTime;
		mShouldStaticDownloadSpeed = other.mShouldStaticDownloadSpeed;
		mShouldStaticStartTime = other.mShouldStaticStartTime;
		mFileUrl = other.mFileUrl;
	}
}
