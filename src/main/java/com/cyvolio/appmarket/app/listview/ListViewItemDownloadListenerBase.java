/*
 * Base view for list rows that follows download tasks and package installs for the app in its
 * dataHolder. The download service delivers events through mHandler to messageListener, which
 * switches on msg.what. It matches each task to this row with isRelationalTask, by task id or by
 * the app's file, zip or patch URL. The installed-package observer compares the intent's package
 * extra with the row's package and posts message 2024 to the same handler. Registration happens in
 * addListenner, and the attach and detach callbacks keep it to one set of observers at a time.
 */
package com.cyvolio.appmarket.app.listview;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.tab.manager.AppManager.OnInstalledPackageChanged;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.downloadengine.DownloadEngine.AddDeleteRecord;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.List;

/**
 * A view that, from every constructor, subscribes to installed-package changes and to download
 * task state, list-size and progress events, and drops them while it is out of its window.
 * dataHolder and its appInfo must be set before any of those events arrive, because the checks
 * below dereference them.
 */
public class ListViewItemDownloadListenerBase extends View{
    ViewDataHolder dataHolder = null;
    
    public ListViewItemDownloadListenerBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        addListenner();
    }
    
    public ListViewItemDownloadListenerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle );
        addListenner();
    }

    public ListViewItemDownloadListenerBase(Context context)
    {
        super(context);
        addListenner();
    }
    
    /**
     * Operator precedence means the taskInfo null check guards only the id comparison. The three
     * URL checks run on their own and need taskUrl and dataHolder.appInfo to be non-null. Example:
     * an unknown task id whose URL equals the zip URL, ignoring case, still returns true.
     */
    public boolean isRelationalTask( int taskId, String taskUrl )
    {
        if (
                ( dataHolder.taskInfo != null && taskId == dataHolder.taskInfo.mTaskId 
                        || taskUrl.equalsIgnoreCase(dataHolder.appInfo.fileUrl)
                        || (dataHolder.appInfo.zipInfo != null && taskUrl.equalsIgnoreCase(dataHolder.appInfo.zipInfo.url))
                        || (dataHolder.appInfo.patchInfo != null && taskUrl.equalsIgnoreCase(dataHolder.appInfo.patchInfo.url)))
           )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public MessageCallback messageListener = new MessageCallback(){
        public void handleMessage(final Message msg) {
            // Message 510 carries an AddDeleteRecord, 100 and 511 carry a TaskInfo, and 10001
            // carries a list of TaskInfo; 101 has no payload and shows the tip_wifi toast.
            switch (msg.what) {
                case 510:
                {
                    AddDeleteRecord record = (AddDeleteRecord)msg.obj;
                    if( record != null && record.taskInfo != null )
                    {
                        isRelationalTask(record.taskInfo.mTaskId, record.taskInfo.mUrl);
                    }
                }
                break;       
                case 100:
                {
                    TaskInfo info = (TaskInfo)msg.obj;
                    if( info != null )
                    {
                        CommonUtil.logDebug("...................", "info.mTaskState = " + info.mTaskState );
                        isRelationalTask(info.mTaskId, info.mUrl);
                    }
                }
                break; 
                case 101:
                {
                    CustomToast.makeText(getContext(), CommonUtil.getString(R.string.tip_wifi) , Toast.LENGTH_LONG).show();
                }
                break; 
                case 511:
                {
                    TaskInfo info = (TaskInfo)msg.obj;
                    if( info != null )
                    {
                        CommonUtil.logDebug("...................", "info.mDownloadedSize = " + info.mDownloadedSize + "info.mFileSize = " + info.mFileSize );
                        // Progress messages are matched only for task states 4 and 3.
                        if( info.mTaskState == 4 || info.mTaskState == 3)
                        {
                            isRelationalTask(info.mTaskId, info.mUrl);
                        }
                    }
                }
                break;     
                case 10001:
                {
                	@SuppressWarnings("unchecked")
                    List<TaskInfo> deletedTaskList = ((List<TaskInfo>)msg.obj);
                	// The loop stops at the first deleted task that matches this row.
                	for (TaskInfo deletedTask : deletedTaskList) {
                		if (isRelationalTask(deletedTask.mTaskId, deletedTask.mUrl))
                			break;
                	}
                }
                break;  
            }
        }

    };

    /**
     * One handler is registered for task state, list-size and progress events and also receives
     * the install message, so all of them reach messageListener.
     */
    WeakMessageHandler mHandler = new WeakMessageHandler(messageListener);  
    /** The installed-package observer, or null while the view is out of its window. */
    private OnInstalledPackageChanged mInstalledObserver;
    private void addListenner()
    {

        AppManager.getInstance().addInstalledPackageChangedObserver(mInstalledObserver = new OnInstalledPackageChanged(){
            public void onInstalledPackageChanged(Intent retryIntent) {
                String action = retryIntent.getAction();
                String packageName = retryIntent.getStringExtra("package");

                // Only the install and uninstall actions are checked, and the package comparison
                // ignores case.
                if (action.equals("COM_XUNLEI_ACTION_INSTALL") || action.equals("COM_XUNLEI_ACTION_UNINSTALL"))
                {

                    if(packageName.equalsIgnoreCase(dataHolder.appInfo.packageName))
                    {
                        Message myMsg = mHandler.obtainMessage(2024);
                        mHandler.sendMessage(myMsg);    
                    }
                }

            }
        });

        DownloadServiceHelper.getInstance(getContext()).addTaskStateChangedObserver(mHandler);
        DownloadServiceHelper.getInstance(getContext()).addTaskListSizeChangedObserver(mHandler);
        DownloadServiceHelper.getInstance(getContext()).addTaskProgressObserver(mHandler);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructors already registered the observers. This adds them again only after a
        // detach has cleared mInstalledObserver, which avoids duplicate registrations.
        if (mInstalledObserver == null) {
            addListenner();
        }
    }

    /**
     * The observers sit on app-wide singletons, so they are removed while the view is out of its
     * window and added again when it returns.
     */
    @Override
    protected void onDetachedFromWindow() {
        AppManager.getInstance().removeInstalledPackageChangedObserver(mInstalledObserver);
        mInstalledObserver = null;
        // The handler was added to three observer lists, so it is removed from each of them.
        DownloadServiceHelper.getInstance(getContext()).removeTaskStateChangedObserver(mHandler);
        DownloadServiceHelper.getInstance(getContext()).removeTaskListSizeChangedObserver(mHandler);
        DownloadServiceHelper.getInstance(getContext()).removeTaskProgressObserver(mHandler);
        super.onDetachedFromWindow();
    }

}
