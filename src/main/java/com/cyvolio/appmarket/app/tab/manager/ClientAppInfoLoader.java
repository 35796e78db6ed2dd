/*
 * Runs on the minimum-priority thread that ManagerViewHelper.getClientAppInfos starts. For each
 * installed app it takes the gcid from the preference cache, or queues a calculation when the
 * cache returns an empty value.
 */
package com.cyvolio.appmarket.app.tab.manager;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ClientAppInfoLoader implements Runnable
{

	/**
	 * 外部类引用.
	 */
	final ManagerViewHelper helper;

	ClientAppInfoLoader(ManagerViewHelper helper)
	{
		this.helper = helper;
	}

	@Override
	public void run()
	{
		CommonUtil.trace(CommonUtil.TRACE_TAG, "start ManagerViewHelper.getClientAppInfos"); //$NON-NLS-1$
		HashMap tmpClientAppsMap = new HashMap();
		// The map is copied under its lock so the file checks below run without holding it; the
		// values are shared objects, so gcid and status writes still reach the live map.
		synchronized (helper.clientAppsMap)
		{
			tmpClientAppsMap.putAll(helper.clientAppsMap);
		}
		Iterator itor1 = tmpClientAppsMap.entrySet().iterator();
		while (itor1.hasNext())
		{
			Map.Entry entry = (Map.Entry) itor1.next();
			MyInstalledAppInfo appInfo = (MyInstalledAppInfo) entry.getValue();
			File file = new File(appInfo.installdPath);

			if (!file.exists() || !file.canRead())
			{
				appInfo.clientAppInfo.gcidStatus = 0; // 文件不可读
				continue;
			}

			/** 从缓存表中获取gcid */
			String localGcid = AppInfoPreferenceCache
					.getGcidByApkPathFromPreference(CommonUtil.getContext(),
							appInfo, appInfo.installdPath);
			appInfo.clientAppInfo.gcid= localGcid;
			appInfo.clientAppInfo.gcidStatus = 1;

			if (appInfo.clientAppInfo.gcid.length() == 0)
			{
				AppGcidCalculator.addGcidCalcTask(appInfo);
				appInfo.clientAppInfo.gcidStatus = 0;
			}
		}

		// Message 4 starts the server queries before the queued calculations run below, so apps
		// queued for calculation are sent with an empty gcid and status 0.
		helper.mAppManagerHandler.sendEmptyMessage(4);

		XLMarketApplication.getInstance().setClientAppsMap(helper.clientAppsMap);
		AppGcidCalculator.doAllGcidCalcTask();
		CommonUtil.trace(CommonUtil.TRACE_TAG, "finish ManagerViewHelper.getClientAppInfos"); //$NON-NLS-1$
	}
}
