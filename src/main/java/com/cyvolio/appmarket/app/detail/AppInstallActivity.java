/*
 * A screen with a title bar and a spinning loading view. On creation, and on each new intent, it
 * looks for a "showAppDetail" command with a cid. If AppInstallDetector knows an installed app for
 * that cid, the screen finishes and opens AppDetailActivity for that package. Back presses from
 * the title bar or the system key both go through handleBackBtnPressed, which either just finishes
 * or first waits for the download service and then opens MainActivity.
 */
package com.cyvolio.appmarket.app.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.tab.homepage.FlushDataView;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;

public class AppInstallActivity extends BaseActivity implements
        CommonTitleView.CommonTitleRecycle {
    private FlushDataView mLoadingView;
    private CommonTitleView mTitleView;

    /**
     * When XLMarketApplication.h() is true, the activity finishes at once. Otherwise it only
     * registers an observer, and stays open until DownloadServiceHelper reports the service
     * prepared. Only then are MainActivity started, the activity finished, and the push-right
     * transition applied.
     */
    private void handleBackBtnPressed() {
        if (XLMarketApplication.h()) {
            finish();
            overridePendingTransition(R.anim.no_anim,
                    R.anim.hold_out_animation_immdiate);
        } else {
            // 等待下载服务就绪后再返回首页
            final DownloadServiceHelper helper = DownloadServiceHelper
                    .getInstance(AppInstallActivity.this);
            helper.addServiceStartFinishObserver(new DownloadServiceHelper.OnServicePreparedListener() {
                @Override
                public void onServicePrepared(DownloadService service) {
                    // 跳转到首页
                    Intent intent = new Intent(AppInstallActivity.this,
                            MainActivity.class);
                    startActivity(intent);

                    finish();

                    overridePendingTransition(
                            R.anim.common_push_right_in_debug,
                            R.anim.common_push_right_out_debug);
                }
            });
        }
    }

    /**
     * It starts from the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK
     * is required. The extras bundle is empty, so a launch made this way carries no cmd and
     * trySwitchToAppDetail does nothing.
     */
    public static void startActvity(String localFile) {
        Context context = XLMarketApplication.a().getApplicationContext();
        Intent intent = new Intent(context, AppInstallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 若intent要求显示应用详情，则按cid查找已安装应用并跳转到AppDetailActivity。
     * 
     * @param intent
     */
    private void trySwitchToAppDetail(Intent intent) {
        // Example: cmd "SHOWAPPDETAIL" matches because case is ignored. With cid "42" and a
        // matching install, the detail screen opens using that app's package name, version code
        // and title. A null or empty cid, or no match, leaves this loading screen showing.
        if (null != intent) {
            String cmd = intent.getStringExtra("cmd");
            if (null != cmd && cmd.equalsIgnoreCase("showAppDetail")) {
                String cid = intent.getStringExtra("cid");
                if (null != cid && !cid.equals("")) {
                    AppInstallDetector.InstallAppInfo info = AppInstallDetector.getInstance().getInstallAppInfoByCid(cid);
                    if (null != info) {
                        // finish() does not leave the method, so the detail activity is still
                        // started right after it.
                        finish();
                        AppDetailActivity.startActvityByAdb(this, info.packageName, info.versionCode,info.title);
                    }
                }
            }
        }
    }

    @Override
    public void onBackButtonClick() {
        handleBackBtnPressed();
    }

    @Override
    public void onBackPressed() {
        // On the system back key, the superclass handling runs before handleBackBtnPressed. The
        // title bar button runs only handleBackBtnPressed.
        super.onBackPressed();
        handleBackBtnPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appinstall);
        mTitleView = (CommonTitleView) findViewById(R.id.common_title_bar);
        // Passing this registers the activity as the title bar's CommonTitleRecycle, which routes
        // back clicks to onBackButtonClick.
        mTitleView.updateTitle(getString(R.string.app_detail_install), this);
        mLoadingView = (FlushDataView) findViewById(R.id.install_loading_view);
        mLoadingView.showLoading();
        trySwitchToAppDetail(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() is not updated by this callback, so the new intent is checked directly.
        super.onNewIntent(intent);
        trySwitchToAppDetail(intent);
    }

    @Override
    public void onEditBackButtonClick(int gridViewColumnWidth) {

    }

    /**
     * The title bar shows a back button but no edit back button, and edit clicks are ignored.
     */
    @Override
    public boolean showEditBackButton() {
        return false;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }
}
