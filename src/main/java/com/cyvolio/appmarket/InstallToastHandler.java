/*
 * Turns install-result messages into toasts on whichever activity is on top, chosen by msg.what.
 * Code 0 reports success for a string, 1 reports failure and then hands the same string to
 * PackageHelper.installApk, and 2 shows a fixed notice.
 */
package com.cyvolio.appmarket;

import android.os.Message;
import android.widget.Toast;

import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.helper.PackageHelper;

class InstallToastHandler implements MessageCallback {

    /**
     * Used only as the context for PackageHelper.installApk; the toasts go to
     * BaseActivity.getTopActivity() instead.
     */
    final BaseActivity activity;

    InstallToastHandler(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 0:
                // obj must be a String or null; any other type makes this cast throw
                // ClassCastException.
                String packageName = (String) msg.obj;

                // A null obj shows nothing and skips the log line, here and in case 1.
                if (packageName != null) {
                    String notice = packageName + CommonUtil.getString(2131165461);
                    Toast toast = CustomToast.makeText(BaseActivity.getTopActivity(), notice, Toast.LENGTH_SHORT);
                    toast.show();
                    CommonUtil.log("root", "toast 安装成功");
                }
                break;

            case 1:
                String noticeString2 = (String) msg.obj;

                if (noticeString2 != null) {
                    Toast toast = CustomToast.makeText(BaseActivity.getTopActivity(),
                            noticeString2 + CommonUtil.getString(2131165462),
                            Toast.LENGTH_SHORT);
                    toast.show();
                    // The toast is shown first, then the same string goes to installApk with the
                    // stored activity.
                    PackageHelper.installApk(activity, noticeString2);
                    CommonUtil.log("root", "toast 安装失败");
                }
                break;
            // obj is ignored here; the text comes only from a resource string.
            case 2:
                Toast toast = CustomToast.makeText(BaseActivity.getTopActivity(),
                        CommonUtil.getString(2131165361), Toast.LENGTH_SHORT);

                toast.show();
                break;
            // Any other what code is dropped without effect.
            default:
                break;
        }
    }

}
