/*
 * Shows a toast telling the user the PC is not connected, then closes the screen at once through
 * doFinish. doFinish either only finishes, when the push process runs, or opens MainActivity
 * first. A polling path also exists. Messages sent to mhandle reach mListener. MSG_CHECK_PCCONNECT
 * rechecks PCConnectUtil.isPCConnecting every CHECK_INTERVAL ms and finishes once it reports a
 * missing link. MSG_QUIT finishes at once. The task-list helpers compare package names of the top
 * activities in the running tasks.
 */
package com.cyvolio.appmarket.app.PCConnect;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.util.List;

public class PCConnectActivity extends BaseActivity
{
    private static final int CHECK_INTERVAL             = 1000;
    private static final int MSG_CHECK_PCCONNECT        = 0;
    private static final int MSG_QUIT                   = 1;
    
    private Button mbackBtn;
    /**
     * isPCConnecting returns bit flags. Any nonzero value means the HTTP server link, the plugged
     * state, or both are missing, so the screen closes. At 0 the check is queued again, so polling
     * continues until a link drops or the activity goes away.
     */
    private MessageCallback mListener = new MessageCallback()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_CHECK_PCCONNECT:
                    if (PCConnectUtil.isPCConnecting() != 0)
                    {
                        doFinish();
                    } else
                    {
                        mhandle.sendEmptyMessageDelayed(MSG_CHECK_PCCONNECT, CHECK_INTERVAL);
                    }
                    break;
                case MSG_QUIT:
                    doFinish();
                    break;
            }
        }
    };
    WeakMessageHandler mhandle = new WeakMessageHandler(mListener);
    
    /**
     * Reads the "hasShowBootFigure" flag from the "MainActivity" preferences. When it is false or
     * absent, MSG_QUIT is queued to close the screen after 5000 ms.
     */
    private void checkShouldQuit()
    {
        SharedPreferences pref = getSharedPreferences("MainActivity", 0);
        boolean hasShowBootFigure = pref.getBoolean("hasShowBootFigure", false);
        if (!hasShowBootFigure)
        {
            mhandle.sendEmptyMessageDelayed(MSG_QUIT, 5000);
        }
    }
    
    /**
     * When the push process is not running, MainActivity is started before finishing, so the user
     * lands on the main screen instead of leaving the app.
     */
    final void doFinish()
    {
        if (XLMarketApplication.isPushProcessRunning())
        {
            finish( );
            overridePendingTransition(R.anim.activity_show_from_top_to_bottom, R.anim.activity_hide_from_top_to_bottom);
            overridePendingTransition(0, 0);
        } else
        {
            startActivity(new Intent(this, MainActivity.class));
            finish( );
            overridePendingTransition(0, 0);
        }
        
    }
    
    /**
     * Asks for up to 10 running tasks and takes the package of task 0's top activity. It scans
     * from index 2 onward, skipping index 1, for the first task whose top activity has the same
     * package, ignoring case, and returns that class name. It returns null with fewer than three
     * tasks or no match.
     */
    private String getPreActivityClassName()
    {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskList = mActivityManager.getRunningTasks(10);
        if (runningTaskList != null && runningTaskList.size() > 2)
        {
            String topActivityPackName = runningTaskList.get(0).topActivity.getPackageName();
            for (int i = 2; i < runningTaskList.size(); ++i)
            {
                if (runningTaskList.get(i).topActivity.getPackageName().equalsIgnoreCase(topActivityPackName))
                {
                    return runningTaskList.get(i).topActivity.getClassName();
                }
            }
        }
        return null;
    }
    
    /**
     * True when the top activities of the first two tasks share a package, ignoring case. Also
     * true when fewer than two tasks come back.
     */
    private boolean isPreActivityForeground()
    {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskList = mActivityManager.getRunningTasks(2);
        if (runningTaskList != null && runningTaskList.size() > 1)
        {
            if (runningTaskList.get(0).topActivity.getPackageName().equalsIgnoreCase(
                    runningTaskList.get(1).topActivity.getPackageName()))
            {
                return true;
            } else
            {
                return false;
            }
        }
        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The toast is shown before doFinish, so it stays visible after the activity has closed.
        Toast.makeText(this, CommonUtil.getStringRes(R.string.str_pc_unconnect_prompt), Toast.LENGTH_SHORT).show();

        doFinish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the key-down of BACK triggers doFinish, so a single press does not call it twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction( ) == KeyEvent.ACTION_DOWN)
        {
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
