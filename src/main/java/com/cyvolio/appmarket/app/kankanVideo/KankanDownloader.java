/*
 * Fetches the Kankan APK and tracks that download, after an optional confirmation dialog on SDK
 * levels below 8. The flow runs doDownloadKankan, then a KankanQuery whose mQuerylistener checks
 * the reply, then an HttpFileThread whose mDownloadListener reports the outcome. Every state
 * change goes through updateDownloadState. That method stores mDownloadState, starts or stops the
 * 800 ms progress timer, saves the APK path to SharedPreferences on success, and posts the state
 * to mDownloadStateMsgHandler. The handler passes it to the registered listener, or opens the
 * installer itself if none is set. mDownloadThread is shared by the query callback, cancel, the
 * download callback and the progress reader.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.config.AppPathUtil;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.query.KankanListener;
import com.cyvolio.appmarket.query.KankanQuery;
import com.cyvolio.appmarket.query.KankanRequest;
import com.cyvolio.appmarket.query.KankanResult;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.HttpFileCallback;
import com.cyvolio.appmarket.util.HttpFileThread;
import com.cyvolio.appmarket.util.helper.PackageHelper;

/**
 * 看看下载 
 */
public class KankanDownloader {
    public static final String TAG = "KankanDownloader";
    private static final String PREFERENCES_NAME = "KankanDownloader";
    private static final String PREFERENCES_KEY = "KankanPath";
    
    private static final int GET_PROGRESS_INTERVAL = 800;
    
    private static KankanDownloader sInstance = null;
    
    /**
     * Holds one of the DOWNLOAD_KANKAN_STATE_* constants; the initial 0 equals STATE_NONE.
     */
    private int mDownloadState = 0;
    /**
     * Set only while an APK transfer is running; the download callback and cancelDownloadKankan
     * clear it back to null.
     */
    HttpFileThread mDownloadThread;
    String mDownloadPath;
    
    OnDownloadKankanListener mOnDownloadKankanListener = null;
    
    /**
     * Handler created without a Looper, so it binds to the thread that constructs this object, and
     * listener callbacks arrive there whatever thread changed the state.
     */
    private Handler mDownloadStateMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int state = message.what;
            String path = (String) message.obj;
            
            if (mOnDownloadKankanListener != null) {
                mOnDownloadKankanListener.onStateChanged(state, path);
            } else {
                //判断：如果下载成功，且没有监听，启动安装界面
                if (state == OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_SUCCESS) {
                    if (CommonUtil.isActivityAvailable(BaseActivity.getTopActivity())) {
                        PackageHelper.openApkInstaller(BaseActivity.getTopActivity(), path);
                    }
                }
            }
        }
    };
    
    private Context mContext;
    
    /**
     * Creates the shared instance only on the first call; later calls keep the first Context.
     * getInstance returns null until this has run.
     */
    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KankanDownloader(context);
        }
    }
    
    public static KankanDownloader getInstance() {
        return sInstance;
    }
    
    public KankanDownloader(Context context) {
        mContext = context;
    }
    
    /**
     * 下载看看
     */
    public void downloadKankan() {
        // Below SDK 8 the user must confirm through a two-button dialog first; only the right
        // button goes on to doDownloadKankan, and the left one just dismisses.
        if (CommonUtil.getSdkVersion() < 8) {
            XLDialog dialog = new XLDialog(BaseActivity.getTopActivity());
            dialog.setTitle(CommonUtil
                    .getString(R.string.kankan_download_title));
            dialog.setMessage(CommonUtil
                    .getString(R.string.kankan_download_tip));
            dialog.setLeftBtnText(CommonUtil
                    .getString(R.string.kankan_not_download));
            dialog.setLeftBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.setRightBtnText(CommonUtil
                    .getString(R.string.kankan_need_download));
            dialog.setRightBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    doDownloadKankan();
                }
            });
            dialog.show();
        } else {
            doDownloadKankan();
        }
    }
    
    
    /**
     * 真实需要执行的下载流程
     */
    final void doDownloadKankan() {
        // The query runs asynchronously. State is set to BEGIN right away, so the progress timer
        // starts before any APK bytes exist and reports 0 until the transfer begins.
        KankanRequest request = new KankanRequest();
        KankanQuery query = new KankanQuery(request, mQuerylistener);
        query.execute();
        updateDownloadState(OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_BEGIN, null);
    }
    
    /**
     * cancel下载
     */
    public void cancelDownloadKankan() {
        // Reports CANCEL even when nothing is running. The cancelled thread may also call back
        // with "cancel", which would post a second CANCEL.
        if (mDownloadThread != null) {
            mDownloadThread.cancel();
            mDownloadThread = null;
        }
        updateDownloadState(OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_CANCEL, null);
    }
    
    
    
    /**
     * 下载进展、完成，cancel等更新
     * @param state
     * @param kankanPath
     */
    final void updateDownloadState(int state, String kankanPath) {
        // Any state other than BEGIN stops the progress timer. So success, failure and cancel all
        // end the periodic onProgressChanged calls.
        if (state == OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_BEGIN) {
            startTimerGetProgress();
        } else {
            endTimerGetProgress();
        }
        if (state == OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_SUCCESS) {
            // Only a successful result is saved to preferences; failed and cancelled results leave
            // the last saved path in place.
            saveDownloadKankanPath(kankanPath);
        }
        mDownloadState = state;
        
        // Sends the state as message.what and the path as message.obj; the path is null for every
        // state except SUCCESS.
        Message msg = new Message();
        msg.what = state;
        msg.obj = kankanPath;
        //通过Handler通知监听者
        mDownloadStateMsgHandler.sendMessage(msg);
        
    }
    
    
    /**
     * 根据版本号，获取看看下载地址
     * @param name
     * @param verCode
     * @return
     */
    final String getKankanDownloadPath(String name, int verCode) {
        // Builds the APK location from the Kankan directory and the name; for example, name "3.5"
        // gives "<kankan dir>/3.5.apk".
        StringBuilder sb = new StringBuilder();
        sb.append(AppPathUtil.getKankanDir())
            .append("/").append(name).append(".apk");
        return sb.toString();
    }
    
    /**
     * 判断路径是否位于看看下载目录内
     * @param path
     * @return
     */
    private boolean isInKankanDir(String path) {
        // Both sides are made canonical, so ".." segments and symlinks are resolved before
        // comparing. The separator suffix stops a sibling such as "<dir>2/x.apk" from matching the
        // prefix "<dir>". Any IOException counts as outside.
        try {
            String base = new File(String.valueOf(AppPathUtil.getKankanDir())).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return new File(path).getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * 拿到下载后看看的位置
     * @return
     */
    public String getDownloadKankanPath() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME, 0);
        String kankanPath = sp.getString(PREFERENCES_KEY, null);
        // Returns null if no path was saved or if the saved file has since been deleted, so
        // callers never get a path to a missing APK.
        if (kankanPath == null || !CommonUtil.isFileExists(kankanPath)) {
            return null;
        }
        return kankanPath;
    }
    
    /**
     * 保存看看下载位置
     * @param kankanPath
     */
    private void saveDownloadKankanPath(String kankanPath) {
        // commit() writes synchronously and runs on whatever thread reports the success.
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME, 0);
        SharedPreferences.Editor e = sp.edit();
        e.putString(PREFERENCES_KEY, kankanPath);
        e.commit();
    }
    
    /**
     * 获取看看下载状态
     * @return
     */
    public int getDownloadState() {
        // A SUCCESS whose APK has disappeared is reset to NONE here, so the state read afterwards
        // matches the disk.
        if (mDownloadState == OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_SUCCESS) {
            String kankanPath = getDownloadKankanPath();
            if (kankanPath == null) {
                mDownloadState = OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_NONE;
            }
        }
        
        return mDownloadState;
    }
    
    /**
     * 获取下载进度
     * @return
     */
    public int getDownloadProgress() {
        int downloadProgress = 0;
        // Progress is computed only during BEGIN and while a thread exists; otherwise the result
        // is 0.
        if (mDownloadState == OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_BEGIN) {
            if (mDownloadThread != null) {
                long downloadLen = mDownloadThread.getDownloadedBytes();
                long totalLen = mDownloadThread.getTotalBytes();
                if (downloadLen > 0 && totalLen > 0) {
                    // Multiplies in long before dividing to keep precision; for example, 512 of
                    // 2048 bytes gives 51200 / 2048 = 25, and fractions are truncated.
                    downloadProgress = (int) (downloadLen * 100 / totalLen);
                }
            }
        }
        return downloadProgress;
    }
    
    
    /**
     * 看看安装包下载结果回调
     */
    HttpFileCallback mDownloadListener = new HttpFileCallback() {

        @Override
        public void onGetHttpFile(int subId, boolean isSuccess, String message,
                String filePath) {
            
            // Maps the transfer outcome onto states: success carries the file path, a "cancel"
            // message becomes CANCEL, and anything else becomes FAILED.
            if (isSuccess) {
                updateDownloadState(OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_SUCCESS, filePath);
            } else if (message != null && message.equals("cancel")) {
                updateDownloadState(OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_CANCEL, null);
            } else {
                updateDownloadState(OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_FAILED, null);
            }
            mDownloadThread = null;
        }
        
    };
    
    /**
     * 监听请求看看协议数据的接口
     */
    private KankanListener mQuerylistener = new KankanListener() {

        @Override
        public void OnResponse(int subId, int httpStatusCode, KankanResult result) {
            // Rejects a non-200 status, a nonzero return code, or an empty version, URL or version
            // code as FAILED before any path is built.
            if (httpStatusCode != 200 || result.returnCode != 0
                    || result.version == null || result.version.equals("")
                    || result.versionCode <= 0 || result.url == null
                    || result.url.equals("")) {
                updateDownloadState(OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_FAILED, null);
                return;
            }

            String kankanPath = getKankanDownloadPath(result.version,
                    result.versionCode);
            // Version codes below 15, and names that would resolve outside the Kankan directory,
            // are failures. An APK already on disk at that path counts as an immediate success,
            // with no new download.
            if (result.versionCode < 15 || !isInKankanDir(kankanPath)) {
                updateDownloadState(OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_FAILED, null);
            } else if (CommonUtil.isFileExists(kankanPath)) {
                updateDownloadState(OnDownloadKankanListener.DOWNLOAD_KANKAN_STATE_SUCCESS,
                        kankanPath);
            } else {
                // Saves the version info before starting the transfer, then records the target
                // path and keeps the thread for progress and cancel.
                KankanUtil.saveVersionInfo(result.version, result.versionCode);
                mDownloadPath = getKankanDownloadPath(result.version,
                        result.versionCode);
                mDownloadThread = new HttpFileThread(result.url, mDownloadPath,
                        mDownloadListener);
                mDownloadThread.startDownload();
            }
        }
        
    };
    
    
    /**
     * 定时获取进展
     */
    Handler mTimerGetProgressHandler = new Handler() {
        // Each tick reports progress when a listener exists, then schedules the next tick 800 ms
        // later, so ticks repeat until endTimerGetProgress removes message 0.
        @Override
        public void handleMessage(Message message) {
        
            if (mOnDownloadKankanListener != null) {
                int progress = getDownloadProgress();
                mOnDownloadKankanListener.onProgressChanged(progress);
            }
            
            mTimerGetProgressHandler.sendEmptyMessageDelayed(0, GET_PROGRESS_INTERVAL);
        }
    };
    
    private void endTimerGetProgress() {
        mTimerGetProgressHandler.removeMessages(0);
    }
    
    private void startTimerGetProgress() {
        mTimerGetProgressHandler.sendEmptyMessageDelayed(0, GET_PROGRESS_INTERVAL);
    }
    
    
    /**
     * 设置下载回调
     * @param listener
     */
    public void setDownloadKankanListener(OnDownloadKankanListener listener) {
        mOnDownloadKankanListener = listener;
    }
    
    //回调接口
    public interface OnDownloadKankanListener {
        /**
         * State codes carried in mDownloadState and in message.what; NONE is also what
         * getDownloadState falls back to when a saved APK has vanished.
         */
        public static final int DOWNLOAD_KANKAN_STATE_NONE = 0;
        public static final int DOWNLOAD_KANKAN_STATE_BEGIN = 1;
        public static final int DOWNLOAD_KANKAN_STATE_SUCCESS = 2;
        public static final int DOWNLOAD_KANKAN_STATE_FAILED = 3;
        public static final int DOWNLOAD_KANKAN_STATE_CANCEL = 4;
        
        /**
         * 下载状态更改
         * @param state OnDownloadKankanListener
         * @param kankanPath
         */
        public void onStateChanged(int state, String kankanPath);
        
        /**
         * 下载进度改变
         * @param progress
         */
        public void onProgressChanged(int progress);
    }
}
