/*
 * Applies the server's uninstall suggestions to the installed user apps in the background. It then
 * refreshes the view and sets getUninstallAppListDone, which initManagerView needs before it
 * pushes the installed list.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.os.AsyncTask;

import com.cyvolio.appmarket.query.UninstallResult;
import com.cyvolio.appmarket.classify.model.UninstallInfo;

import java.util.Iterator;

class UninstallSuggestTask extends AsyncTask<UninstallResult, Void, Integer> {

    private final int responseCode;
    private final int returnCode;
    /**
     * 外部类引用.
     */
    final UninstallCallback callback;

    UninstallSuggestTask(UninstallCallback callback, final int responseCode,
                         final int returnCode) {
        this.callback = callback;
        this.responseCode = responseCode;
        this.returnCode = returnCode;
    }

    @Override
    protected Integer doInBackground(UninstallResult... params) {

        // Only a 200 response with return code 0 is applied; any other response still reaches
        // onPostExecute, so the done flag is set and the view refreshed with the marks unchanged.
        if (responseCode == 200 && returnCode == 0) {
            UninstallResult uninstallResult = params[0];
            if (uninstallResult.apps != null
                    && uninstallResult.apps.size() >= 0) {
                callback.helper.uninstallAppList = uninstallResult.apps;
                // i is the suggestion's position in the server list, starting at 0, and is stored
                // as each matched app's suggestToUninstallIdx.
                int i = -1;
                Iterator iter1 = callback.helper.uninstallAppList.iterator();
                while (iter1.hasNext()) {
                    i++;
                    UninstallInfo uninstallInfo = (UninstallInfo) iter1.next();

                    Iterator iter2 = callback.helper.userAppList.iterator();
                    while (iter2.hasNext()) {
                        MyInstalledAppInfo installedAppInfo = (MyInstalledAppInfo) iter2
                                .next();
                        // Matching is by gcid against user apps only, and each suggestion marks at
                        // most the first app with that gcid.
                        if (uninstallInfo.gcid
                                .equals(installedAppInfo.clientAppInfo.gcid)) {
                            installedAppInfo.isSuggestToUninstall = true;
                            installedAppInfo.suggestToUninstallReason = uninstallInfo.uninstallReason;
                            installedAppInfo.suggestToUninstallIdx = i;
                            // A null or empty reason is replaced with a fixed default text.
                            if (installedAppInfo.suggestToUninstallReason == null
                                    || installedAppInfo.suggestToUninstallReason
                                    .equals("")) { //$NON-NLS-1$
                                installedAppInfo.suggestToUninstallReason = "含有广告插件"; //$NON-NLS-1$
                            }
                            break;
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {

        if (callback.helper.getManagerView() != null) {
            callback.helper.getManagerView().setMyAppInfolist(
                    callback.helper.userAppList);
        }
        callback.helper.getUninstallAppListDone = true; // 刷新标志位为true
    }
}
