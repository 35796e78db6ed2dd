/*
 * Update-check callback that shows at most one UpdateDialog, and only for a successful response
 * (status 200, returnCode 0) that reports an update.
 */
package com.cyvolio.appmarket;

import com.cyvolio.appmarket.app.UpdateDialog;
import com.cyvolio.appmarket.query.UpdateCheckResult;
import com.cyvolio.appmarket.query.VersionListener;

class MainUpdateResponseListener implements VersionListener {
    final MainActivity activity;

    MainUpdateResponseListener(MainActivity mainActivity) {
        activity = mainActivity;

    }

    @Override
    public void OnResponse(int taskCode, int status, UpdateCheckResult result) {
        if (activity.updateDialog == null) {
            if (status == 200 && result.returnCode == 0) {
                if (!UpdateDialog.hasUpdate(result)) {
                    return;
                }
                // 判断忽略版本
                int ignoreVersionCode = UpdateDialog.getIgnoreVersionCode();
                int ignoreTimes = UpdateDialog.getIgnoreTimes();
                // 有新版本 当版本大于该ignore版本 或者忽略数小于3次的时候需要显示
                if (result.isForbidden == 1 || result.updateVersionCode > ignoreVersionCode || ignoreTimes < 3) {
                    activity.updateDialog = new UpdateDialog(activity, result);
                    activity.updateDialog.show();
                }
            }
        }
    }

}
