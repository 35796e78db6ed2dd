/*
 * Drives root access for installs. A chain of dialogs leads to requestRoot, which queues a root
 * check task; that task's RootAuthHandler writes the result back to SettingController. The static
 * rootRequesting flag, set here and cleared by RootAuthHandler, combines with a 20 second expiry
 * to hold back duplicate requests. Separately, the class probes fixed system directories for su
 * files and keeps a stored flag that showRootAuthDialog sets.
 */
package com.cyvolio.appmarket.util.root;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RootInstallHelper {
    /**
     * True from requestRoot until RootAuthHandler receives a result; while it is true, further
     * requests are dropped unless the expiry check passes.
     */
    public static boolean rootRequesting = false;

    /**
     * Read by isRootRequestExpired; as a field it starts at 0, so until it is assigned the 20
     * second window has already passed.
     */
    public static long lastRootRequestTime;

    public static void showRootAuthDialog(Context ctx) {
        // Stores the alarm flag before building the dialog, so the flag is recorded even if the
        // user then cancels.
        setRootAutoInstallAlarmFlag();
        XLDialog rootDialog = new XLDialog(ctx);
        rootDialog.setTitle(CommonUtil.getString(R.string.root_btn_prompt));
        rootDialog.setMessage(CommonUtil
                .getString(R.string.root_phone_ask_whether_root));
        rootDialog.setCancelable(true);

        rootDialog.setLeftBtnText(CommonUtil.getString(R.string.cancel));
        // Cancel only closes the dialog; no request is made and no flag changes.
        rootDialog.setLeftBtnListener(new DismissClickListener());

        rootDialog.setRightBtnText(CommonUtil
                .getString(R.string.root_phone_btn_root));
        // The root button does not request root directly: it opens the no-root dialog, and only
        // that dialog's OK button calls requestRoot.
        rootDialog.setRightBtnListener(new NoRootClickListener());

        rootDialog.show();
    }

    /**
     * @return true: 有root权限，false: 没有root权限
     **/
    public static boolean isDeviceRooted() {
        // Tries 2 directories with 2 names each, 4 paths in all, and stops at the first path that
        // exists; for example, with only /system/xbin/su present, both /system/bin paths fail,
        // then i=1, k=0 matches and the method returns true.
        boolean rooted = false;

        List<String> acceptSuDirs = new ArrayList<String>();
        acceptSuDirs.add("/system/bin");
        acceptSuDirs.add("/system/xbin");

        List<String> suNames = new ArrayList<String>();
        suNames.add("su");
        suNames.add("superuser.apk");

        for (int i = 0; i < acceptSuDirs.size(); i++) {
            boolean tmpRooted = false;
            for (int k = 0; k < suNames.size(); k++) {
                if (checkSuBinary(acceptSuDirs.get(i), suNames.get(k))) {
                    tmpRooted = true;
                    break;
                }
            }

            // rooted can only change from false to true here, and the break below ends the outer
            // loop as soon as one directory matched.
            rooted |= tmpRooted;

            if (rooted) {
                break;
            }
        }
        return rooted;

    }

    /**
     * True for any existing path, file or directory, as File.exists reports it.
     */
    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * @param dir
     *            待检查的目录
     * @param binaryName
     *            待检查的名字
     * @return true: su存在，false: su不存在
     **/
    private static boolean checkSuBinary(String dir, String binaryName) {
        // A null or empty dir or name returns false without touching the filesystem.
        if (dir != null && dir.length() > 0) {
            if (binaryName != null && binaryName.length() > 0) {
                String filePath = null;
                // Adds a slash only when dir lacks one: "/system/bin" with "su" gives
                // "/system/bin/su", and "/system/bin/" gives the same path.
                if (dir.endsWith("/")) {
                    filePath = dir + binaryName;
                } else {
                    filePath = dir + "/" + binaryName;
                }
                if (RootInstallHelper.fileExists(filePath)) {
                    return true;
                }
            }
        }
        return false;
    }



    public static void requestRoot() {
        // Passes when no request is running, or when one is running but more than 20 seconds have
        // passed since lastRootRequestTime.
        if (!rootRequesting || isRootRequestExpired()) {

            // Set before queuing, so a second click that arrives in the meantime is skipped.
            rootRequesting = true;
            // 先设置拥有下载安装权限的小灯标志
            SettingController.getInstance().setRootDownloadedInstallFlag(
                    BaseActivity.getTopActivity(), true);
            // Both flags are turned on ahead of the result; RootAuthHandler turns them off again
            // if the result is 3.
            SettingController.getInstance().setHasGetRootAuthe(
                    BaseActivity.getTopActivity(), true);

            // 2: root authorization check task
            InstallTask task = new InstallTask(2,
                    null, new RootAuthHandler());
            // The RootAuthHandler given to the task is the listener that clears rootRequesting; if
            // no result arrives, only the 20 second expiry lets a new request through.
            RootInstallManager.getInstance().addTask(task);
        }

    }


    public static void showNoRootDialog(Context ctx) {
        XLDialog rootDialog = new XLDialog(ctx);
        rootDialog.setTitle(CommonUtil.getString(R.string.root_btn_prompt));
        rootDialog.setMessage(CommonUtil
                .getString(R.string.root_phone_root_fail_for_no_root));
        rootDialog.setSingleBtn(true);
        rootDialog.setCancelable(true);

        rootDialog.setLeftBtnText(CommonUtil.getString(R.string.ok));
        // OK dismisses the dialog and calls requestRoot, so this dialog is the step that actually
        // starts a root request.
        rootDialog.setLeftBtnListener(new RootRequestClickListener());

        rootDialog.show();
    }
   
    public static boolean isRootRequestExpired() {
        // The test is strictly greater than 20000 ms, so a gap of exactly 20000 ms does not yet
        // count as expired.
        return System.currentTimeMillis() - lastRootRequestTime > 20 * 1000;
    }
    public static boolean hasRootAutoInstallAlarmFlag() {
        // Reads the "RootUserInstallHelper" preferences file; an absent key reads as false.
        SharedPreferences sp = CommonUtil.getContext()
                .getSharedPreferences("RootUserInstallHelper",
                        Context.MODE_PRIVATE);
        boolean result = sp.getBoolean("root_auto_install_alarm_flag", false);
        return result;
    }
    public static void setRootAutoInstallAlarmFlag() {
        SharedPreferences sp = CommonUtil.getContext()
                .getSharedPreferences("RootUserInstallHelper",
                        Context.MODE_PRIVATE);
        // commit writes before returning. This class has no method that stores false, so once set
        // the flag stays true.
        sp.edit().putBoolean("root_auto_install_alarm_flag", true).commit();
    }
}
