/*
 * Reacts to package-removal broadcasts by finding the leftover storage folder of the removed app
 * and offering to clean it. onReceive filters the action, looks up the AppResidueInfo for the
 * package, rejects incomplete records and folders that no longer exist, and skips packages that
 * are still installed. It then hands the folder to SimpleThreadUtil.scanFolder, whose completion
 * callback passes the counted files and bytes to ShowAppResidueDialog, which builds the dialog and
 * increments the show statistic.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.cyvolio.appmarket.app.optimize.SimpleThreadUtil;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.stat.StatEvents;

public class AppResidueUinstallDetector extends BroadcastReceiver {
    private static final String TAG = "AppResidueUinstallDetector";

    /**
     * Copies the residue record plus the freshly counted file number and size into the dialog's
     * init parameters. The window is typed as a system alert because the context comes from a
     * broadcast receiver rather than an activity. Outside touches are ignored so the prompt has to
     * be answered explicitly.
     */
    final void ShowAppResidueDialog(Context context, AppResidueInfo appResidueInfo, int residueDirFileCnt, long residueDirSize) {
        AppResidueDialog$InitParam param = new AppResidueDialog$InitParam();
        param.appPackageName = appResidueInfo.appPackageName;
        param.appTitle = appResidueInfo.appTitle;
        param.residueDir = appResidueInfo.residueDir;
        param.residueDirSize = residueDirSize;
        param.residueDirFileCnt = residueDirFileCnt;
        AppResidueDialog dialog = new AppResidueDialog(context, param);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StatEvents.incrementResidueShowTime();
    }

    /**
     * Null, empty and whitespace-only values all fail, because trim() reduces whitespace to length
     * 0; each of the three strings is later needed for display or file access.
     */
    private boolean isParamValid(AppResidueInfo appResidueInfo) {
        if (appResidueInfo == null)
            return false;
        if (appResidueInfo.appPackageName == null || appResidueInfo.appPackageName.trim().length() <= 0)
            return false;
        if (appResidueInfo.appTitle == null || appResidueInfo.appTitle.trim().length() <= 0)
            return false;
        if (appResidueInfo.residueDir == null || appResidueInfo.residueDir.trim().length() <= 0)
            return false;
        return true;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // strip the "package:" scheme prefix from the data uri
            String pkg = intent.getDataString().substring(8);
            CommonUtil.log(TAG, "UNINSTALL SOFTWARE: " + intent.getDataString());
            final AppResidueInfo appResidueInfo = AppResidueHelper.getInstance().getAppResidueInfoByPackageName(pkg);
            if (!isParamValid(appResidueInfo))
                return;
            if (!CommonUtil.fileExists(appResidueInfo.residueDir))
                return;
            CommonUtil.log(TAG, "find clear dir : " + appResidueInfo.residueDir);
            // The removal broadcast can also come from a package being replaced, so a package that
            // is still present keeps its folder and no dialog is shown.
            if (PackageHelper.isPackageInstalled(context, pkg)) {
                CommonUtil.log(TAG, "app still installed, it mybe an update install action!");
                return;
            }
            SimpleThreadUtil.scanFolder(appResidueInfo.residueDir, new SimpleThreadUtil.OnScanFolderListener() {

                @Override
                public void onCompleted(int fileCnt, long fileSize) {
                    ShowAppResidueDialog(context, appResidueInfo, fileCnt, fileSize);
                }

            });
        }
    }
}
