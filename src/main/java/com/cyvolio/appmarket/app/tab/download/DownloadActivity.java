/*
 * Hosts the downloads screen. It inflates the download layout, attaches the single static
 * DownloadView to its root layout and hands the title bar to that view. Because the view outlives
 * any one activity, each new instance takes ownership of it, and only the current owner destroys
 * it in onDestroy. Back press closes the screen with a slide-down animation.
 */
package com.cyvolio.appmarket.app.tab.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

public class DownloadActivity extends BaseActivity {

    private CommonTitleView mCommonTitleView;

    /**
     * One view shared by DownloadActivity instances, released when the activity that owns it is
     * destroyed. Each new activity must detach it from the previous owner before adding it.
     */
    private static DownloadView sDownloadView = null;

    /*------------------------------------
     * initialize ui
     ------------------------------------*/
    private void initUI() {
        mCommonTitleView = (CommonTitleView) this.findViewById(R.id.id_common_title_layout);
        addDownloadView();

        // Runs after addDownloadView, so the title bar is linked to the view that now belongs to
        // this activity.
        mCommonTitleView.updateTitle(CommonUtil.getString(R.string.app_name_downloads), sDownloadView);
    }

    private void addDownloadView() {
        if (null == sDownloadView) {
            sDownloadView = new DownloadView(this, mCommonTitleView);
            sDownloadView.setParentActivity(this);
        } else {
            Activity oldParentActivity = sDownloadView.getParentActivity();
            // An Android view can have only one parent, so it is detached from the previous
            // owner's root layout before the addView below, which would otherwise throw.
            if (null != oldParentActivity) {
                RelativeLayout parentLayout = (RelativeLayout) oldParentActivity.findViewById(R.id.id_download_activity_root_layout);
                parentLayout.removeView(sDownloadView);
            }
            // Rebinds title view, context and owner so the reused view refers to this screen
            // rather than the old one.
            sDownloadView.setCommonTitleView(mCommonTitleView);
            sDownloadView.exitEditMode();
            sDownloadView.setContext(this);
            sDownloadView.setParentActivity(this);
        }
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        RelativeLayout parentLayout = (RelativeLayout) this.findViewById(R.id.id_download_activity_root_layout);
        parentLayout.addView(sDownloadView, params);
    }

    public void doFinish() {
        finish();
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);
        /*------------------------------------
		 * initialize ui
		 ------------------------------------*/
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Clears the title bar's link to the view before the view may be destroyed below.
        mCommonTitleView.updateTitle("", null);
        // The ownership check stops an older activity, destroyed after a newer one took over, from
        // tearing down the view the newer one still shows.
        if (null != sDownloadView && sDownloadView.getParentActivity() == this) {
            sDownloadView.destory();
            sDownloadView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatReporter.getInstance().reportBrowseView(400, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumed on key down, so default back handling does not also run and the custom exit
        // animation is used.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            doFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
