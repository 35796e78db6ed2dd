/*
 * Dispatches messages sent to the main activity by their what code. Depending on the code it
 * refreshes the download badge, tool page, title image or manager page state, shows the boot
 * figure, or opens the PC connection screen. Codes not listed are ignored.
 */
package com.cyvolio.appmarket;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.cyvolio.appmarket.app.PCConnect.PCConnectUtil;
import com.cyvolio.appmarket.app.member.login.LoginStaticUtil;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForInstalledDataQueryManager;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.MessageCallback;

class MainMessageCallback implements MessageCallback {
    final MainActivity activity;

    MainMessageCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 511:
                if (msg.obj instanceof TaskInfo) {
                    TaskInfo taskInfo = (TaskInfo) msg.obj;
                    // The badge shows the unfinished task count from the download service helper;
                    // the TaskInfo check only gates the refresh on the payload type.
                    activity.setDownloadBadge(DownloadServiceHelper.getInstance(activity)
                            .getUnfinishedTaskCount());
                }
                break;
            case 510:
                activity.setDownloadBadge(DownloadServiceHelper.getInstance(activity)
                        .getUnfinishedTaskCount());
                // The tool page may not exist yet, and then only the badge is updated.
                if (activity.toolPageView != null) {
                    activity.toolPageView.refresh();
                }
                break;
            case 103:
                PCConnectUtil.showPCConnectActvity(activity, false);
                break;
            case 104:
                LoginStaticUtil.canPopupWindowShow = true;
                activity.titleView.freshLeftOperationImage();
                break;
            case 105:
                activity.showBootFigure();
                break;
            case 102:
                SharedPreferences bootSp = activity.getSharedPreferences(
                        "MainActivity", Context.MODE_PRIVATE);
                boolean isBootFigureShown = bootSp.getBoolean(
                        "hasShowBootFigure", false);
                boolean isFirstLoading = bootSp.getBoolean("isFirstLoading",
                        false);
                // Both flags come from the private MainActivity preferences and default to false.
                // Nothing happens when isFirstLoading is true. Otherwise, while the boot figure
                // has not been shown, code 102 is re-posted every 5 seconds; once it has been
                // shown, a TopicForInstalledDataQueryManager is created.
                if (!isFirstLoading) {
                    // 不能同时弹出才显示数据
                    if (!isBootFigureShown) {
                        activity.mHandler.sendEmptyMessageDelayed(
                                102, 5 * 1000);
                    }
                    else {
                        activity.topicQueryManager = new TopicForInstalledDataQueryManager(activity);
                    }
                }
                break;
            case 101:
                // msg.obj must be an Integer here; it is unboxed and passed on as the new page
                // state.
                activity.managerView.updatePageState((Integer) msg.obj);
                break;
            default:
                break;
        }

    }
}
