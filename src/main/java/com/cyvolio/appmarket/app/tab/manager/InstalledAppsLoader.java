/*
 * Runs on the thread that ManagerViewHelper.getInstalledApps starts. It asks AppManager for user
 * and system apps and rebuilds the shared package-to-app map from both lists. It then marks
 * loading done and sends message 2, which chains into the gcid pass in ClientAppInfoLoader.
 */
package com.cyvolio.appmarket.app.tab.manager;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * 加载已安装程序
 */
class InstalledAppsLoader implements Runnable {

    /**
     * 外部类引用.
     */
    final ManagerViewHelper helper;

    InstalledAppsLoader(ManagerViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        long startTime1 = System.currentTimeMillis();
        CommonUtil.trace(CommonUtil.TRACE_TAG,
                "start ManagerViewHelper.getInstalledApps"); //$NON-NLS-1$
        // Fresh lists are assigned to the fields before AppManager fills them, so anything reading
        // these fields during the call sees lists that are still growing.
        helper.userAppList = new ArrayList();
        helper.systemAppList = new ArrayList();
        AppManager.getInstalldAppInfo(helper.mainActivity, helper.userAppList,
                helper.systemAppList);
        synchronized (helper.clientAppsMap) { // 其它地方可能会并发操作clientAppsMap，要加锁
            // The map is cleared and refilled keyed by package name; system apps go in after user
            // apps, so a package present in both lists ends up mapped to its system entry.
            helper.clientAppsMap.clear();
            Iterator itor1 = helper.userAppList.iterator();
            while (itor1.hasNext()) {
                MyInstalledAppInfo info = (MyInstalledAppInfo) itor1.next();
                helper.clientAppsMap.put(info.clientAppInfo.packageName, info);
            }

            Iterator itor2 = helper.systemAppList.iterator();
            while (itor2.hasNext()) {
                MyInstalledAppInfo info = (MyInstalledAppInfo) itor2.next();
                helper.clientAppsMap.put(info.clientAppInfo.packageName, info);
            }
        }
        // This is set before message 2 is sent; initManagerView also needs the
        // uninstall-suggestion flag before it pushes the installed list.
        helper.getAppListDone = true;
        helper.mAppManagerHandler.sendEmptyMessage(2);

        long spendTime1 = System.currentTimeMillis() - startTime1;
        CommonUtil.log("ManagerViewHelper", String.format(
                "getInstalledApps, use time : %d ms", spendTime1)); //$NON-NLS-1$

        XLMarketApplication.getInstance().setClientAppsMapWithoutGcid(helper.clientAppsMap);
        CommonUtil.trace(CommonUtil.TRACE_TAG,
                "finish ManagerViewHelper.getInstalledApps"); //$NON-NLS-1$
    }
}
