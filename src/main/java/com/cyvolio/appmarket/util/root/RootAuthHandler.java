/*
 * Receives the outcome of the root check task that RootInstallHelper.requestRoot queues. It clears
 * the in-progress guard, stores in SettingController whether root is available, and refreshes the
 * settings screen if that screen is on top. Any result other than 3 is treated as success.
 */
package com.cyvolio.appmarket.util.root;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.app.SettingActivity;
import com.cyvolio.appmarket.app.SettingController;

class RootAuthHandler implements RootAuthListener {

    @Override
    public void onRootResult(int result) {
        // Cleared first, so a new requestRoot call is accepted right away whatever the result.
        RootInstallHelper.rootRequesting = false;
        // 3: root authorization failed
        if (result == 3) {
            // 如果没有root权限，则在设置页上也要灭掉拥有下载权限小灯
            SettingController.getInstance().setRootDownloadedInstallFlag(
                    BaseActivity.getTopActivity(), false);
            SettingController.getInstance().setHasGetRootAuthe(
                    BaseActivity.getTopActivity(), false);
            // Casts the top activity in order to post message 2 to its mHandler, so the top
            // activity must be a BaseActivity at this point.
            BaseActivity baseActivity = (BaseActivity) BaseActivity.getTopActivity();
            baseActivity.mHandler.sendEmptyMessage(2);
        } else {
            // Both flags go back to true here; requestRoot already set them to true before
            // queuing, so this path keeps them on.
            SettingController.getInstance().setRootDownloadedInstallFlag(
                    BaseActivity.getTopActivity(), true);
            SettingController.getInstance().setHasGetRootAuthe(
                    BaseActivity.getTopActivity(), true);
        }
        // Compares the exact class, so a subclass of SettingActivity on top is not refreshed.
        if (BaseActivity.getTopActivity().getClass()
                .equals(SettingActivity.class)) {
            ((SettingActivity) BaseActivity.getTopActivity()).fresh();
        }

    }

}
