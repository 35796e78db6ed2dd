/*
 * Builds updateAppList in the background from the server's update offers, keeping only installed
 * apps that the filter does not ignore. It returns the badge count, which onPostExecute shows
 * along with the new list.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.os.AsyncTask;

import com.cyvolio.appmarket.app.commonapp.CommonAppUtil;
import com.cyvolio.appmarket.query.UpdateAppResult;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;

class UpdateAppTask extends AsyncTask<UpdateAppResult, Void, Integer> {

    /**
     * 外部类引用.
     */
    final UpdateAppCallback callback;

    UpdateAppTask(UpdateAppCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(UpdateAppResult... params) {
        int count = 0;
        // The field is replaced at once and filled in place, so any earlier list is dropped as
        // soon as the task starts.
        callback.helper.updateAppList = new ArrayList();
        UpdateAppResult updateAppResult = params[0];
        Iterator iter1 = updateAppResult.apps.iterator();
        while (iter1.hasNext()) {
            AppInfo appInfo = (AppInfo) iter1.next();

            MyInstalledAppInfo myAppInfo = (MyInstalledAppInfo) callback.helper.clientAppsMap
                    .get(appInfo.packageName);
            // Offers for packages missing from clientAppsMap are skipped; a matched entry gets the
            // offer attached before the filter sees it.
            if (myAppInfo != null) {
                myAppInfo.setUpdateAppInfo(appInfo);
                if (!UpdateAppFilter.shouldIgnoreAppUpdate(CommonUtil.getContext(), myAppInfo)) {
                    // The server's numeric flag becomes true when it is nonzero and goes to
                    // CommonAppUtil with the package; CommonAppUtil's answer is stored and
                    // counted.
                    boolean isCommonApp = appInfo.isCommonApp != 0;
                    myAppInfo.isCommonApp = CommonAppUtil.getInstance().isCommonApp(myAppInfo.clientAppInfo.packageName,
                            isCommonApp);
                    if (myAppInfo.isCommonApp) {
                        count++;
                    }
                    callback.helper.updateAppList.add(myAppInfo);
                }
            }
        }
        // Example: five updates, two of them common, give a badge of 2 when only common apps are
        // shown and 5 otherwise.
        return ManagerViewHelper.onlyShowOffenUsedAppUpdate ? count : callback.helper.updateAppList
                .size();

    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback.helper.getManagerView() != null) {
            callback.helper.getManagerView().setUpdateAppInfolist(
                    callback.helper.updateAppList, ManagerViewHelper.onlyShowOffenUsedAppUpdate);
            callback.helper.getManagerView().hideUpdateErrorView();
        }
        callback.helper.getMainActivity().setManagerBadge(result);
    }

}
