/*
 * Turns a root result code into a message for the top activity's handler, with the app name as
 * payload. Code 1 sends what 0, code 3 sends what 2, and any other code sends what 1. A refusal
 * also clears the stored root flags and refreshes the settings screen when it is on top. The same
 * code then goes to next when it is set.
 */
package com.cyvolio.appmarket.util.root;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.app.SettingActivity;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.ApkInfo;
import com.cyvolio.appmarket.util.helper.PackageHelper;

public class SilentInstallCallback implements RootAuthListener {

	private String appName;
	private RootAuthListener next;

	/**
	 * The argument is used as a path. The display name is the cached APK label when one exists,
	 * and otherwise the name getNameFromPath derives from it.
	 */
	public SilentInstallCallback(String packageName) {
		ApkInfo info = PackageHelper.getCachedApkInfo(BaseActivity.getTopActivity(),
		        packageName);
		if (info != null) {
			this.appName = info.getAppLabel().toString();
		} else {
			this.appName = CommonUtil.getNameFromPath(packageName);
		}
	}

	@Override
	public void onRootResult(int resultCode) {
		// 3: refused
		if (resultCode == 3) {
			SettingController.getInstance().setRootDownloadedInstallFlag(
					BaseActivity.getTopActivity(), false);
			SettingController.getInstance().setHasGetRootAuthe(
					BaseActivity.getTopActivity(), false);
			if (BaseActivity.getTopActivity().getClass()
					.equals(SettingActivity.class)) {
				// refresh root ui
				((SettingActivity) BaseActivity.getTopActivity()).fresh();
			}

			((BaseActivity) BaseActivity.getTopActivity()).mHandler
					.obtainMessage(2, this.appName).sendToTarget();
			CommonUtil.log("root", "silent install fail");
		// 1: success
		} else if (resultCode == 1) {
			((BaseActivity) BaseActivity.getTopActivity()).mHandler
					.obtainMessage(0, this.appName).sendToTarget();
			CommonUtil.log("root", "silent install success");
		} else {
			((BaseActivity) BaseActivity.getTopActivity()).mHandler
					.obtainMessage(1, this.appName).sendToTarget();
			CommonUtil.log("root", "silent install fail");
		}
		if (next != null)
			next.onRootResult(resultCode);
	}

}
