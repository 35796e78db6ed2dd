/*
 * On a 200 response with return code 0 it clears the error flag and builds the update list in
 * UpdateAppTask; otherwise it sets the error flag.
 */
package com.cyvolio.appmarket.app.tab.manager;

import com.cyvolio.appmarket.query.UpdateAppListener;
import com.cyvolio.appmarket.query.UpdateAppResult;

class UpdateAppCallback implements UpdateAppListener
{

	/**
	 * 外部类引用.
	 */
	final ManagerViewHelper helper;

	UpdateAppCallback(ManagerViewHelper helper)
	{
		this.helper = helper;
	}

	@Override
	public void OnResponse(int reqId, int responseCode,
			UpdateAppResult updateAppResult)
	{
		if (responseCode == 200 && updateAppResult.returnCode == 0)
		{
			helper.getUpdateAppError = false;
			new UpdateAppTask(this).execute(updateAppResult);

		} 
		else
		{
			helper.getUpdateAppError = true;
			// An earlier non-empty update list stays on screen; only when there is none is the
			// error view shown and the badge cleared to 0.
			if (helper.updateAppList == null || helper.updateAppList.size() == 0)
			{
				if (helper.getManagerView() != null)
				{
					helper.getManagerView().stopUpdateLoading();
					helper.getManagerView().showUpdateErrorView();
				}
				helper.getMainActivity().setManagerBadge(0); 
			}
		}
	}
}
