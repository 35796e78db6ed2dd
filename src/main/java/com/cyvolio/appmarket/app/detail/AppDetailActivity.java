/*
 * Shows an app detail page in a WebView and drives a download bar for the app that page describes.
 * The bar needs two things first: the download service (onServicePrepared) and app info sent from
 * the page (onAppDetailInfoCallback); whichever arrives second makes it clickable. From then on
 * updateDownloadState turns the service's task state, or the installed-version comparison when
 * there is no task, into text, background and a step tag on downloadStateView, which the bar's
 * click listener reads to choose an action. Task events reach the page through mTaskHandler, which
 * also runs the page-load timeout.
 */
package com.cyvolio.appmarket.app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.comment.CommentActivity;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.MuzhiwanHelper;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.app.ui.CommonTitleView.CommonTitleRecycle;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.app.webview.WebViewController;
import com.cyvolio.appmarket.app.webview.WebViewController.WebViewListener;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.query.ServerUrls;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.service.DownloadServiceHelper.OnServicePreparedListener;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.helper.SignatureManager;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AppDetailActivity extends BaseActivity
    implements CommonTitleView.CommonTitleRecycle, WebViewController.WebViewListener,
        DownloadServiceHelper.OnServicePreparedListener {
    private static final String TAG = "AppDetailActivity";

    public static final String INTENT_KEY_APP_TITLE_FROM_WEB = "INTENT_KEY_APP_TITLE_FROM_WEB";
    public static final String INTENT_KEY_APP_DETAIL_URL = "appDetailUrl";
    private static final String INTENT_KEY_APP_APPID = "appid";
    private static final String INTENT_KEY_APP_PACKAGENAME = "packageName";

    /**
     * Read only when INTENT_KEY_IS_LAUNCH_BY_ADB is true; the package name then also fills
     * packageName when the intent gave none.
     */
    public static final String INTENT_KEY_APP_PACKAGE_NAME_FROM_ADB =
        "appPackageNameFromAdb";
    public static final String INTENT_KEY_APP_VERSION_CODE_FROM_ADB =
        "appVersionCodeFromAdb";
    public static final String INTENT_KEY_APP_TITLE_FROM_ADB =
        "appTitleFromAdb";

    /**
     * Read only when INTENT_KEY_IS_LAUNCH_BY_SHOULEI is true, with the same packageName fallback
     * as the ADB extras.
     */
    public static final String INTENT_KEY_APP_PACKAGE_NAME_FROM_SHOULEI =
        "appPackageNameFromShoulei";
    public static final String INTENT_KEY_APP_VERSION_CODE_FROM_SHOULEI =
        "appVersionCodeFromShoulei";
    public static final String INTENT_KEY_APP_TITLE_FROM_SHOULEI =
        "appTitleFromShoulei";

    public static final String INTENT_KEY_IS_LAUNCH_BY_ADB = "isLaunchByAdb";
    public static final String INTENT_KEY_IS_LAUNCH_BY_SHOULEI = "isLaunchByShoulei";
    public static final String INTENT_KEY_IS_COMMON_WEB = "isCommonWeb";
    public static final String INTENT_KEY_COMMON_WEB_TITLE = "commonWebTitle";
    public static final String INTENT_IS_FROM_BIG_GAME_TYPE = "is_from_muzhiwan_big_game_type";

    /**
     * Step tags stored on downloadStateView; updateDownloadState and updateAppInstallState set
     * them and the bar's click listener compares against them to pick an action.
     */
    public static final int DOWNLOAD_STEP_DOWNLOAD = 0;// 待下载
    public static final int DOWNLOAD_STEP_WAITTING = 1;// 等待中
    public static final int DOWNLOAD_STEP_DOWNLOADING = 2;// 下载中
    public static final int DOWNLOAD_STEP_PAUSED = 3;// 下载暂停
    public static final int DOWNLOAD_STEP_UPDATE_PAUSED = 4;//更新暂停

    public static final int DOWNLOAD_STEP_INSTALL = 5;// 待安装
    public static final int DOWNLOAD_STEP_OPEN = 6;// 待打开

    public static final int DOWNLOAD_STEP_UPDATE = 7;//待更新
    public static final int DOWNLOAD_STEP_VERIFYING = 8;//校验中
    public static final int DOWNLOAD_STEP_VERIFY_FAILED = 9;//校验失败
    public static final int DOWNLOAD_STEP_FAILED = 10;//下载失败
    public static final int DOWNLOAD_STEP_OPEN_BY_MANUAL = 11;//主动切换的打开的，不需要弹升级框

    /**确认对话框的类型：删除下载任务*/
    public static final int TAG_DOWNLOADTASK_DELETE = 1;
    /**确认对话框的类型：卸载应用*/
    public static final int TAG_APP_UNINSTALL = 2;

    private RelativeLayout errorView;
    private LinearLayout webViewLayout;
    private FlushDataView loadingView;
    private WebViewController webViewController;
    private CommonTitleView titleView;

    /**当前加载开始的时刻*/
    private long curLoadingUrlTime = 0;

    /**
     * Set by onPageStart and stopLoadingAnimation and reset by startLoadingTimer; a pending
     * timeout acts only while it is still false.
     */
    private boolean isUrlLoaded = false;

    /**
     * Passed to postDelayed, so the value is in milliseconds: 20 * 1000 = 20000 ms.
     */
    private final long URL_LOADING_TIMEOUT_S = 20 * 1000;

    private WebView webView = null;
    /**评论页的evalid*/
    private String evalid;
    /**是否详情加载出来，按钮才能显示、点击*/
    boolean isDownloadLayoutClickAble = false;
    /**网页数据是否正在加载*/
    public boolean isWebDataLoading = false;
    /**APP详情页的Url*/
    private String appDetailUrl;
    /**
     * Comes from the intent; comment() uses it only while appInfo is null.
     */
    private String appid;
    /**详情页的APP包名，通过Intent传递*/
    String packageName;
    /**从Shoulei启动时传入的标题*/
    private String appTitleFromShoulei;
    /**从Shoulei启动时传入的包名*/
    private String appPackageNameFromShoulei;
    /**从Shoulei启动时传入的版本号*/
    private int appVersionCodeFromShoulei;

    /**从ADB命令行启动时传入的标题*/
    private String appTitleFromAdb;
    /**从ADB命令行启动时传入的包名*/
    private String appPackageNameFromAdb;
    /**从ADB命令行启动时传入的版本号*/
    private int appVersionCodeFromAdb;

    /**从Shoulei启动*/
    private boolean isLaunchByShoulei = false;
    /**从ADB命令行启动*/
    private boolean isLaunchByAdb = false;
    /**详情页是否为普通的网页*/
    private boolean isCommonWeb = false;
    /**详情页的标题，通过Intent传递*/
    private String commonWebTitle = "";
    /**网页加载完成时是否不停止加载动画*/
    private boolean cancelLoadingByWeb = true;
    /**从网页传入的APP详情标题*/
    private String detailWebTitle = null;

    /**
     * Set by onAppDetailInfoCallback and cleared when the page moves to another app;
     * updateDownloadState and updateAppInstallState return early while it is null.
     */
    AppInfo appInfo;
    /**
     * Cached task for appInfo.fileUrl, re-queried by updateDownloadState and replaced by the
     * handler's state and progress messages; null when the service has no task for that URL.
     */
    TaskInfo taskInfo;
    /**
     * Uninstall button; made visible only in the 升级 states and in the 打开 state set by
     * updateAppInstallState, and hidden by every other state.
     */
    Button rightBtn;
    TextView downloadStateView;
    ProgressBar progressBar;
    public boolean isNetworError = false;
    private View downloadLayout;
    private ProgressBar pauseProgressBar;
    DownloadServiceHelper downloadServiceHelper = null;
    /**
     * Last result of compareInstalledVersion; -100 until first computed.
     */
    private int appInstalledState = -100;
    /**
     * Tracks whether downloadLayout is currently GONE, so visibility is switched only on a change.
     */
    private boolean isDownloadLayoutHidden = true;
    /**
     * isDownloadReady is set when the service is prepared and isWebReady when the page delivers
     * app info; both must be true before onResume re-evaluates the bar.
     */
    private boolean isDownloadReady = false;
    private boolean isWebReady = false;

    /**
     * View id passed to stat reports; 600 unless the intent carries an int under
     * INTENT_IS_FROM_BIG_GAME_TYPE.
     */
    int mViewID = 600;
    /**
     * Counts onResume calls so the browse view and the push click are reported only on the first
     * one.
     */
    int showCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2130903044);

        Intent intent = getIntent();

        // APP详情页的Url
        appDetailUrl = intent.getStringExtra(INTENT_KEY_APP_DETAIL_URL);
        appid = intent.getStringExtra(INTENT_KEY_APP_APPID);

        //详情页的APP包名，通过Intent传递
        packageName = intent.getStringExtra(INTENT_KEY_APP_PACKAGENAME);

        // 从ADB命令行启动时的标题、包名、版本号
        isLaunchByAdb = intent.getBooleanExtra(INTENT_KEY_IS_LAUNCH_BY_ADB, false);
        if (isLaunchByAdb) {
            appPackageNameFromAdb = intent
                    .getStringExtra(INTENT_KEY_APP_PACKAGE_NAME_FROM_ADB);
            appVersionCodeFromAdb = intent
                    .getIntExtra(INTENT_KEY_APP_VERSION_CODE_FROM_ADB, 0);
            appTitleFromAdb = intent
                    .getStringExtra(INTENT_KEY_APP_TITLE_FROM_ADB);

            // A package name passed under INTENT_KEY_APP_PACKAGENAME wins; the ADB package only
            // fills the gap.
            if (packageName == null) {
                packageName = appPackageNameFromAdb;
            }
        }

        // 从Shoulei启动时的标题、包名、版本号
        isLaunchByShoulei = intent.getBooleanExtra(INTENT_KEY_IS_LAUNCH_BY_SHOULEI, false);
        if (isLaunchByShoulei) {
            appPackageNameFromShoulei = intent
                    .getStringExtra(INTENT_KEY_APP_PACKAGE_NAME_FROM_SHOULEI);
            appVersionCodeFromShoulei = intent
                    .getIntExtra(INTENT_KEY_APP_VERSION_CODE_FROM_SHOULEI, 0);
            appTitleFromShoulei = intent
                    .getStringExtra(INTENT_KEY_APP_TITLE_FROM_SHOULEI);

            if (packageName == null) {
                packageName = appPackageNameFromShoulei;
            }
        }

        // 详情页是否为普通的网页、标题
        isCommonWeb = intent.getBooleanExtra(INTENT_KEY_IS_COMMON_WEB,
                false);
        // For a common web page onPageFinish stops the loading animation; for detail pages the
        // animation stays until stopLoadingAnimation is called through the listener, an error
        // arrives or the timeout fires.
        if (isCommonWeb) {
            commonWebTitle = intent
                    .getStringExtra(INTENT_KEY_COMMON_WEB_TITLE);

            cancelLoadingByWeb = false;
        }

        // 从网页传入的详情标题
        detailWebTitle = intent
                .getStringExtra(INTENT_KEY_APP_TITLE_FROM_WEB);

        // With no URL, ADB and Shoulei launches build one as
        // base/toDetail/package/versionCode/random plus a source query, e.g. package a.b, version
        // 12 and random 345 give <base>/toDetail/a.b/12/345?from=pc_adb. The random part is 0 to
        // 9,999,999; other launches keep the URL as given.
        if (appDetailUrl == null || appDetailUrl.equals("")) {

            if (isLaunchByAdb) {
                int from = (int) (Math.random() * 10000000);
                appDetailUrl = String.format(
                        "%s/toDetail/%s/%s/%s?from=pc_adb",
                        ServerUrls.getApiBaseUrl(), appPackageNameFromAdb,
                        appVersionCodeFromAdb, from);

            } else if (isLaunchByShoulei) {
                int from = (int) (Math.random() * 10000000);
                appDetailUrl = String.format(
                        "%s/toDetail/%s/%s/%s?from=shoulei",
                        ServerUrls.getApiBaseUrl(), appPackageNameFromShoulei,
                        appVersionCodeFromShoulei, from);

                if (!XLMarketApplication.isPushProcessRunning()) {
                    XLMarketApplication.markMainProcessReady();
                }
            }
        }

        mViewID = intent.getIntExtra(AppDetailActivity.INTENT_IS_FROM_BIG_GAME_TYPE, 600);

        // Views are built only when the service reports ready, in onServicePrepared; until then
        // the layout has no listeners, no WebView and no page load.
        DownloadServiceHelper.getInstance(this).addServiceStartFinishObserver(this);
    }

    @Override
    public void onServicePrepared(DownloadService service) {
        // setUpView runs here, so the first page load also waits for the service.
        setUpView();
        CommonUtil.log("====================", "onServicePrepared isWebReady:" + isWebReady);
        downloadServiceHelper = DownloadServiceHelper.getInstance(this);
        // One handler receives state, list-size and progress messages; onDestroy removes all three
        // registrations.
        downloadServiceHelper.addTaskStateChangedObserver(mTaskHandler);
        downloadServiceHelper.addTaskListSizeChangedObserver(mTaskHandler);
        downloadServiceHelper.addTaskProgressObserver(mTaskHandler);

        //点击可用的控件
        isDownloadReady = true;
        if (isWebReady)
            downloadLayoutClickAble(true);
    }

    /**
     * Must be declared before mTaskHandler: field initializers run in order, and the handler is
     * built from this listener.
     */
    private MessageCallback mTaskListener = new AppDetailActivity$1(this);

    /**
     * Also carries the loading-timeout runnable, so removeCallbacksAndMessages in onDestroy
     * cancels a pending timeout as well.
     */
    WeakMessageHandler mTaskHandler = new WeakMessageHandler(mTaskListener);

    @Override
    protected void onDestroy() {
        // The helper stays null if the service never became ready, in which case nothing was
        // registered.
        if (downloadServiceHelper != null) {
            downloadServiceHelper.removeTaskStateChangedObserver(mTaskHandler);
            downloadServiceHelper.removeTaskProgressObserver(mTaskHandler);
            downloadServiceHelper.removeTaskListSizeChangedObserver(mTaskHandler);
        }

        // webView and webViewController are both created in setUpView, so a non-null webView means
        // the controller exists too.
        if (webView != null) {
            webViewController.finish();
        }
        mTaskHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setUpView() {
        titleView = (CommonTitleView) findViewById(R.id.title);

        // Title order: the common web title, then the title passed from the web, then a default
        // string. The overflow menu is shown disabled and onCommentidCallback enables it; for a
        // common web page the menu appears only when the title ends with 评测详情.
        if (commonWebTitle != null && commonWebTitle.length() > 0) {
            titleView.updateTitle(commonWebTitle, this);

            if (commonWebTitle.endsWith("评测详情")) {
                titleView.getMenu().setBackgroundResource(2130837550);
                titleView.showOverflowMenu();
                titleView.getMenu().setEnabled(false);
            }
        } else {
            if (detailWebTitle != null && detailWebTitle.length() > 0) {
                titleView.updateTitle(detailWebTitle, this);

                titleView.getMenu().setBackgroundResource(2130837550);
                titleView.showOverflowMenu();
                titleView.getMenu().setEnabled(false);
            } else {
                titleView.updateTitle(getString(2131165324), this);

                titleView.getMenu().setBackgroundResource(2130837550);
                titleView.showOverflowMenu();
                titleView.getMenu().setEnabled(false);

            }
        }
        downloadLayout = findViewById(R.id.downloadLayout);
        downloadLayout.setOnClickListener(new AppDetailActivity$3(this));
        loadingView = (FlushDataView) findViewById(R.id.loadingView);

        loadingView.showBigLoading();

        errorView = (RelativeLayout) findViewById(R.id.errorView);
        errorView.findViewById(R.id.reloadBtn).setOnClickListener(
                new AppDetailActivity$4(this));
        progressBar = (ProgressBar) findViewById(R.id.progress);
        pauseProgressBar = (ProgressBar) findViewById(R.id.pause_progress);
        downloadStateView = (TextView) findViewById(R.id.downloadState);
        webViewLayout = (LinearLayout) findViewById(R.id.webviewLayout);

        webView = new WebView(this);
        webView.setBackgroundColor(0xFAFAFA);
        webViewLayout.addView(webView);
        webViewController = new WebViewController(this, webView, this);

        // Runs after webView, downloadLayout, loadingView and errorView exist, since loadUrl
        // touches all of them.
        loadUrl();

        // 卸载按钮，点击卸载当前应用
        rightBtn = (Button) findViewById(R.id.appUnInstall);
        rightBtn.setOnClickListener(new AppDetailActivity$5(this));
    }

    /**
     * 显示删除任务或卸载应用的确认对话框
     * @param type TAG_DOWNLOADTASK_DELETE 或 TAG_APP_UNINSTALL
     */
    private void showConfirmDialog(int type) {
        AppDetailActivity$6 cancelListener = new AppDetailActivity$6(this);
        AppDetailActivity$7 confirmListener = new AppDetailActivity$7(this, type);
        XLDialog dialog = new XLDialog(this);
        String message = "";
        // Any other type leaves the title unset and the message empty.
        if (type == TAG_DOWNLOADTASK_DELETE) {
            dialog.setTitle("删除");
            message = "确定要删除该任务吗？";
        } else if (type == TAG_APP_UNINSTALL) {
            dialog.setTitle("卸载");
            // The uninstall message is formatted with appInfo.title, so appInfo must be non-null
            // for that type.
            message = String.format(getString(2131165268), appInfo.title);
        }
        dialog.setMessage(message);
        dialog.setLeftBtnText("取消");
        dialog.setLeftBtnListener(cancelListener);
        dialog.setRightBtnText("确定");
        dialog.setRightBtnListener(confirmListener);
        dialog.show();
    }

    /**
     * Deletes the one task with flag false and replies to mTaskHandler, unlike
     * appDeleteTaskWithTaskInfo, which passes true and no handler; taskInfo must be non-null.
     */
    final void deleteDownloadTask(TaskInfo taskInfo) {
        ArrayList<Integer> selectTaskIdList = new ArrayList<Integer>();
        selectTaskIdList.add(taskInfo.mTaskId);
        downloadServiceHelper.deleteTasks(selectTaskIdList, false, mTaskHandler);
    }

    /**
     * 从其他页面跳转到此Activity
     * @param context
     */
    public static void startActivityForMuzhiwan(Context context, String url, int mViewID) {
        // context is cast to Activity for the transition, as in every starter below, so callers
        // must pass an Activity.
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra(INTENT_KEY_APP_DETAIL_URL, url);
        intent.putExtra(INTENT_IS_FROM_BIG_GAME_TYPE, mViewID);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(2130968589, 2130968588);
    }

    /**
     * 从其他页面跳转到此Activity
     * @param context
     */
    public static void startActvity(Context context, String url) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra(INTENT_KEY_APP_DETAIL_URL, url);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(2130968589, 2130968588);
    }

    /**
     * 从其他页面跳转到此Activity
     * @param context
     */
    public static void startActvity(Context context, String url, String title) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra(INTENT_KEY_APP_DETAIL_URL, url);

        // A null or empty title is not put, so the new page falls back to its default title.
        if (title != null && title.length() > 0) {
            intent.putExtra(INTENT_KEY_APP_TITLE_FROM_WEB, title);
        }

        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(2130968589, 2130968588);
    }

    /**
     * 从ADB命令行跳转到此Activity
     * @param context
     */
    public static void startActvityByAdb(Context context,
            String packageName, int versionCode, String title) {
        // No URL is put; the new page's onCreate builds one from the package and version code.
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra(INTENT_KEY_IS_LAUNCH_BY_ADB, true);
        intent.putExtra(INTENT_KEY_APP_PACKAGE_NAME_FROM_ADB,
                packageName);
        intent.putExtra(INTENT_KEY_APP_VERSION_CODE_FROM_ADB,
                versionCode);
        intent.putExtra(INTENT_KEY_APP_TITLE_FROM_ADB, title);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(2130968589, 2130968588);
    }

    /**
     * 从其他页面跳转到此Activity
     * @param context
     */
    public static void startActvityByPackageNameAndVersionCode(Context context,
            String packageName, int versionCode) {
        // Each call yields a new random URL segment; the package name is passed too so comment()
        // and the manual open have it before app info arrives.
        String appUrl = getAppDetailUrl(packageName, versionCode);

        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra(INTENT_KEY_APP_DETAIL_URL, appUrl);
        intent.putExtra(INTENT_KEY_APP_PACKAGENAME, packageName);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(2130968589, 2130968588);
    }

    /**
     * 从其他页面跳转到此Activity
     * 跳转链接已由MuzhiwanHelper格式化
     * @param context
     */
    public static void startActvityByPackageNameAndVersionCodeWithMuzhiwanFormat(Context context,
            String packageName, int versionCode) {
        String appUrl = getAppDetailUrl(packageName, versionCode);
        // Same as the starter above, with the URL passed through formatDetailUrl first.
        appUrl = MuzhiwanHelper.formatDetailUrl(appUrl);

        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra(INTENT_KEY_APP_DETAIL_URL, appUrl);
        intent.putExtra(INTENT_KEY_APP_PACKAGENAME, packageName);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(2130968589, 2130968588);
    }

    /**
     * 从其他页面跳转到此Activity评论页
     * @param context
     */
    private static void startActvityForComment(Context context, String url, String appid, String packageName) {
        // Used by loadUrl(String) when app info is known; appid and packageName go under the
        // literal keys that onCreate reads.
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra(INTENT_KEY_APP_DETAIL_URL, url);
        intent.putExtra("appid", appid);
        intent.putExtra("packageName", packageName);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(2130968589, 2130968588);
    }

    /**
     * 从其他页面跳转到此Activity，显示网页
     * @param context
     * @param url
     */
    public static void startActvityForCommonWeb(Context context, String url,
            String title) {
        // Sets isCommonWeb, so the new page stops its spinner on page finish and takes its title
        // from INTENT_KEY_COMMON_WEB_TITLE.
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra(INTENT_KEY_APP_DETAIL_URL, url);
        intent.putExtra(INTENT_KEY_IS_COMMON_WEB, true);
        intent.putExtra(INTENT_KEY_COMMON_WEB_TITLE, title);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(2130968589, 2130968588);
    }

    /**
     * Order matters: the timer resets isUrlLoaded and stamps the start time before the load
     * begins, so an early onPageStart is not overwritten.
     */
    public void loadUrl() {
        hiddenErrView();
        startLoadingAnimation();
        startLoadingTimer();
        webViewController.loadUrl(appDetailUrl);
    }

    @Override
    public void onPageStart(String url) {
        // Any page start counts as loaded for the timeout, even before the page finishes.
        isUrlLoaded = true;
    }

    @Override
    public void onPageFinish(String url) {
        if(cancelLoadingByWeb){
            return;
        }
        stopLoadingAnimation();
    }

    @Override
    public void onReceivedError(int errorCode, String description,
            String failingUrl) {
        CommonUtil.log(TAG, "errorCode=" + errorCode + " description"
                + description + " failingUrl" + failingUrl);

        // On error the spinner stops, which also redraws the bar, and the error view covers the
        // page.
        stopLoadingAnimation();
        showErrView();
    }

    @Override
    public void stopLoadingAnimation() {
        // Guarded by isWebDataLoading, so repeat calls only set isUrlLoaded; the first call after
        // a load shows the page, redraws the bar and checks the manual open button.
        isUrlLoaded = true;
        if (isWebDataLoading) {
            isWebDataLoading = false;
            loadingView.stopLoading();
            webView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);

            updateDownloadState();
            tryToShowOpenAppBtn();
        }
    }

    @Override
    public void startLoadingAnimation() {
        // Hides the bar while loading; updateDownloadAbleState and showDownloadBtn show it again
        // only once loading has ended.
        if (!isWebDataLoading) {
            isWebDataLoading = true;
            webView.setVisibility(View.INVISIBLE);
            downloadLayout.setVisibility(View.GONE);
            isDownloadLayoutHidden = true;
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
            //show loading view
        }
    }

    private void startLoadingTimer() {
        // loading开关打开以后开始计时 20秒如果还没加载完就判断为超时
        isUrlLoaded = false;
        curLoadingUrlTime = System.currentTimeMillis();

        // Each load stamps its own start time and a replaced load's runnable sees a newer value.
        // Example: load A at t=1000 and reload B at t=5000; A's timeout at 21000 compares 1000
        // with 5000 and does nothing.
        final long time = curLoadingUrlTime;

        mTaskHandler.postDelayed(new AppDetailActivity$9(this, time), URL_LOADING_TIMEOUT_S);
    }

    final void onLoadingTimeout(long time) {
        // Times out only the latest load and only if no page start or animation stop came first;
        // the web content is released before the error view shows.
        if (curLoadingUrlTime == time && !isUrlLoaded) {
            webViewController.releaseWebContent();//释放资源

            stopLoadingAnimation();
            showErrView();
        }
    }

    @Override
    public void onTitleChanged(String title) {
        titleView.updateTitle(title, this);
    }

    @Override
    public void onCommentidCallback(String evalid) {
        this.evalid = evalid;
        // The comment menu stays disabled until the page sends an evaluation id.
        titleView.getMenu().setEnabled(true);
    }

    @Override
    public void comment() {
        int type = CommentActivity.APP_DETAILS;
        // Review pages (title ending "评测详情", or any page opened with a web title) use APP_PINGCE.
        // All others use APP_DETAILS with the appid and package from appInfo, else from the intent.
        if ((commonWebTitle != null && commonWebTitle.endsWith("评测详情")) || (detailWebTitle != null && detailWebTitle.length() > 0)) {
            type = CommentActivity.APP_PINGCE;
        }

        if(type == CommentActivity.APP_DETAILS) {
            String appPackageName = appInfo != null ? appInfo.packageName : packageName;
            CommentActivity.startActivity(this, appInfo != null ? appInfo.appid : appid, appPackageName, type);
        } else {
            CommentActivity.startActivityForPingce(this, evalid, type);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        // The search key goes to the title view and is consumed; every other key gets default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
            titleView.onSearchKeyClick();
            isConsume = true;
        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }

    @Override
    public void onAppDetailPageChanged(String detailURL) {
        // Clears app and task so data from the previous app cannot drive the bar, and hides the
        // bar until onAppDetailInfoCallback delivers new app info.
        taskInfo = null;
        appInfo = null;
        appDetailUrl = detailURL;

        downloadLayoutClickAble(false);
    }

    @Override
    public void onAppDetailImagesClick(String imagesJson, String etag) {
        if (imagesJson != null) {
            AppDetailImageGroupActivity.AppDetailImagesInfo imagesInfo = null;
            // A parse error is printed and leaves imagesInfo null, so no image view opens.
            try {
                imagesInfo = AppJsonParser.parseImagesList(imagesJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (imagesInfo != null && imagesInfo.urlList != null) {
                AppDetailImageGroupActivity.show(imagesInfo);
            }
        }
    }

    /**
     *
     * @param isDownload 下载按钮是否可点击
     */
    public void downloadLayoutClickAble(boolean isDownload) {
        isDownloadLayoutClickAble = isDownload;
        CommonUtil.log("========================", "downloadLayoutClickAble isDownloadLayoutClickAble == " + isDownloadLayoutClickAble);

        updateDownloadAbleState();
    }

    @Override
    public void onAppDetailInfoCallback(AppInfo mAppInfo, String etag) {
        CommonUtil.log("====================", "onAppDetailInfoCallback AppInfo:" + mAppInfo);
        // A null info is ignored and any earlier app info is kept.
        if(mAppInfo != null){
            appInfo = mAppInfo;
            isWebReady = true;
            CommonUtil.log("========================", "onAppDetailInfoCallback isDownloadReady :" + isDownloadReady);
            if(isDownloadReady){
                isDownloadLayoutClickAble = true;
                downloadLayoutClickAble(true);
            }
        }
    }

    @Override
    public void hiddenDownloadBtn() {
        if (!isDownloadLayoutHidden) {
            downloadLayout.setVisibility(View.GONE);
            isDownloadLayoutHidden = true;
        }
    }

    @Override
    public void showDownloadBtn() {
        // Shows only after loading has ended and while the bar is clickable, so the page cannot
        // reveal it early.
        if (!isWebDataLoading && isDownloadLayoutHidden && isDownloadLayoutClickAble) {
            downloadLayout.setVisibility(View.VISIBLE);
            isDownloadLayoutHidden = false;
        }
    }

    @Override
    public void loadUrl(String appDetailUrl, String title) {
        // Opens a new detail activity with the given title instead of loading in this WebView.
        AppDetailActivity.startActvity(this, appDetailUrl, title);
    }

    @Override
    public void loadUrl(String appDetailUrl) {
        // With app info known, the new page also receives its appid and package name for comments.
        if(appInfo!=null){
            AppDetailActivity.startActvityForComment(this,appDetailUrl,appInfo.appid,appInfo.packageName);
        }else{
            AppDetailActivity.startActvity(this, appDetailUrl);
        }
    }

    @Override
    public void loadCommonUrl(String appDetailUrl, String title) {
        AppDetailActivity.startActvityForCommonWeb(this, appDetailUrl, title);
    }

    public void showErrView() {
        ((TextView) errorView.findViewById(R.id.errorMessage)).setCompoundDrawablesWithIntrinsicBounds(
                0, 2130837639, 0, 0);
        errorView.setVisibility(View.VISIBLE);
        // Set here and cleared by hiddenErrView together with the error icon and view.
        isNetworError = true;
    }

    public void hiddenErrView() {
        isNetworError = false;
        ((TextView) errorView.findViewById(R.id.errorMessage)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        errorView.setVisibility(View.INVISIBLE);
    }

    /**更新下载按钮的可用状态*/
    final void updateDownloadAbleState() {
        CommonUtil.log("========================", "updateDownloadAbleState isDownloadLayoutClickAble == " + isDownloadLayoutClickAble);

        // Enabled: after loading the bar is shown and redrawn from task state, while during
        // loading nothing changes and stopLoadingAnimation redraws later. Disabled: the bar is
        // hidden and reset to the plain install look tagged DOWNLOAD_STEP_DOWNLOAD, with both
        // progress bars and the uninstall button hidden.
        if (isDownloadLayoutClickAble) {
            CommonUtil.log("========================", "updateDownloadAbleState isWebDataLoading == " + isWebDataLoading);
            if (!isWebDataLoading) {
                if (isDownloadLayoutHidden) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    isDownloadLayoutHidden = false;
                }
                updateDownloadState();
            }

        } else {
            if (!isDownloadLayoutHidden) {
                downloadLayout.setVisibility(View.GONE);
                isDownloadLayoutHidden = true;
            }

            isDownloadLayoutHidden = true;

            //状态变成待下载，隐藏卸载按键
            progressBar.setVisibility(View.GONE);
            pauseProgressBar.setVisibility(View.GONE);
            downloadStateView.setText(" 安装");
            downloadStateView.setCompoundDrawablesWithIntrinsicBounds(2130837510, 0, 0, 0);

            downloadStateView.setTag(DOWNLOAD_STEP_DOWNLOAD);
            // 修改背景色
            downloadLayout.setBackgroundResource(2130837790);
            rightBtn.setVisibility(View.GONE);

        }
    }

    /**更新普通的软件状态*/
    final void updateDownloadState() {

        // Needs the page idle, app info and the service helper; if any is missing the bar keeps
        // its current look.
        if(isWebDataLoading
                || appInfo == null
                || downloadServiceHelper == null){

            CommonUtil.log("========================", "updateDownloadState downloadServiceHelper" + downloadServiceHelper);
            CommonUtil.log("========================", "updateDownloadState appInfo" + appInfo);
            CommonUtil.log("========================", "updateDownloadState isWebDataLoading" + isWebDataLoading);
            return;
        }

        // The task is looked up by appInfo.fileUrl each time, replacing whatever the handler
        // cached.
        taskInfo = downloadServiceHelper.queryTaskState(appInfo.fileUrl);

        CommonUtil.log("========================", "updateDownloadState taskInfo:" + appInfo);
        // No task: the bar shows install state instead, as install, 升级 or 打开.
        if (taskInfo == null) {
            updateAppInstallState();
            return;
        }

        CommonUtil.log("========================", "updateDownloadState taskInfo.mTaskState = " + taskInfo.mTaskState);
        // The icon is cleared first; branches that want the install icon set it again.
        downloadStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Service states map to tags: 0 waiting, 1 downloading, 2 paused, 3 and 8 verifying, 4
        // failed, 6 finished (then install state), 7 verify failed. Any other state leaves the bar
        // unchanged.
        switch (taskInfo.mTaskState) {

            case 0:

                downloadStateView.setText("等待中");
                downloadStateView.setTag(DOWNLOAD_STEP_WAITTING);

                rightBtn.setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);
                pauseProgressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                pauseProgressBar.setProgress(0);

                downloadLayout.setBackgroundResource(2130837509);

                break;

            case 1:

                progressBar.setVisibility(View.VISIBLE);
                pauseProgressBar.setVisibility(View.GONE);

                downloadStateView.setTag(DOWNLOAD_STEP_DOWNLOADING);

                updateProgress();

                rightBtn.setVisibility(View.GONE);
            break;

            case 2:
                // Paused types 10 and 9 keep the paused progress bar and progress text; other
                // pauses show the install look, or 升级 with the uninstall button when
                // compareInstalledVersion returns 3.
                if(taskInfo.mPausedType == 10 ||
                        taskInfo.mPausedType == 9){

                    progressBar.setVisibility(View.GONE);
                    pauseProgressBar.setVisibility(View.VISIBLE);

                    downloadStateView.setTag(DOWNLOAD_STEP_PAUSED);

                    updateProgress();

                    rightBtn.setVisibility(View.GONE);
                }else{

                    progressBar.setVisibility(View.GONE);
                    pauseProgressBar.setVisibility(View.GONE);

                    downloadStateView.setText(" 安装");
                    downloadStateView.setCompoundDrawablesWithIntrinsicBounds(2130837510, 0, 0, 0);

                    downloadStateView.setTag(DOWNLOAD_STEP_PAUSED);
                    // 修改背景色
                    downloadLayout.setBackgroundResource(2130837790);
                    rightBtn.setVisibility(View.GONE);

                    if(PackageHelper.compareInstalledVersion(this, appInfo) == 3){
                        downloadStateView.setText("升级");
                        downloadStateView.setTag(DOWNLOAD_STEP_UPDATE_PAUSED);

                        rightBtn.setVisibility(View.VISIBLE);
                        downloadLayout.setBackgroundResource(2130837792);
                    }

                }
                break;

            case 3:
            case 8:

                downloadStateView.setText("校验中");
                downloadStateView.setTag(DOWNLOAD_STEP_VERIFYING);

                rightBtn.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                pauseProgressBar.setVisibility(View.GONE);

                downloadLayout.setBackgroundResource(2130837589);

                break;

            case 6:
                progressBar.setVisibility(View.GONE);
                pauseProgressBar.setVisibility(View.GONE);

                // 下载完成时，需要判断apk是否已经安装
                updateAppInstallState();
                break;

            case 4:

                downloadStateView.setText("下载失败");
                downloadStateView.setTag(DOWNLOAD_STEP_FAILED);

                progressBar.setVisibility(View.GONE);
                pauseProgressBar.setVisibility(View.GONE);
                downloadLayout.setBackgroundResource(2130837589);
                rightBtn.setVisibility(View.GONE);

                break;

            case 7:

                downloadStateView.setText("校验失败");
                downloadStateView.setTag(DOWNLOAD_STEP_VERIFY_FAILED);

                rightBtn.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                pauseProgressBar.setVisibility(View.GONE);
                downloadLayout.setBackgroundResource(2130837589);

                break;

            default:
                break;
        }

    }

    /**
     * 计算任务进度
     */
    private void updateProgress() {
        // The percentage is cast to int and fed to both bars, so switching from one bar to the
        // other keeps the same position.
        int progress = (int) CommonUtil.getProgressPercent(
                taskInfo.mFileSize,
                taskInfo.mDownloadedSize);
        progressBar.setProgress(progress);
        pauseProgressBar.setProgress(progress);
        String text;
        // Paused tasks show one of two strings, with paused type 10 picking the other; running
        // tasks show speed as a formatted size per second, or a fixed string when the speed is 0.
        if (taskInfo.mTaskState == 2) {
            int resId = 2131165223;
            if(taskInfo.mPausedType == 10){
                resId = 2131165222;
            }

            text = getResources().getString(resId);
        } else {
            if (taskInfo.mDownloadSpeed == 0) {
                text = getResources().getString(
                        2131165241);
            } else {
                text = ""
                        + CommonUtil.formatSize(taskInfo.mDownloadSpeed, 0)
                                + "/s";
            }
        }
        downloadStateView.setText(text);
    }

    private void tryToShowOpenAppBtn(){
        // Only for an ADB launch whose page gave no app info and whose package is installed: the
        // bar becomes an open-only button. downloadLayoutClickAble runs first, and with appInfo
        // null its redraw returns early, so the lines below set the final look.
        if(appInfo == null && packageName != null && isLaunchByAdb &&
                PackageHelper.isPackageInstalled(this, packageName)){

            downloadLayoutClickAble(true);
            downloadStateView.setText("打开");
            downloadStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            downloadStateView.setTag(DOWNLOAD_STEP_OPEN_BY_MANUAL);
            //只支持打开应用，不支持更新
            rightBtn.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            downloadLayout.setBackgroundResource(2130837791);
        }
    }

    /**更新软件的安装状态*/
    private void updateAppInstallState() {
        CommonUtil.log("========================", "updateAppInstallState isWebDataLoading:" + isWebDataLoading);
        if(isWebDataLoading){
            return;
        }
        CommonUtil.log("========================", "updateAppInstallState appInfo:" + appInfo);
        if (appInfo == null) {
            return;
        }

        // Result 2 shows install, 3 shows 升级 and anything else shows 打开. With a task present, 2
        // and 3 change the text only when the task state is 6; other task states keep the text set
        // earlier.
        appInstalledState = PackageHelper.compareInstalledVersion(this, appInfo);
        CommonUtil.log("========================", "appInstalledState:" + appInstalledState);
        downloadStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        progressBar.setVisibility(View.GONE);
        pauseProgressBar.setVisibility(View.GONE);
        if (appInstalledState == 2) {
            if(taskInfo != null) {
                if(taskInfo.mTaskState == 6) {
                    downloadStateView.setText("安装");
                    downloadStateView.setTag(DOWNLOAD_STEP_INSTALL);

                    downloadLayout.setBackgroundResource(2130837790);

                    rightBtn.setVisibility(View.GONE);
                }
            }else {
                downloadStateView.setText(" 安装");
                downloadStateView.setTag(DOWNLOAD_STEP_DOWNLOAD);

                downloadLayout.setBackgroundResource(2130837790);
                downloadStateView.setCompoundDrawablesWithIntrinsicBounds(2130837510, 0, 0, 0);
                rightBtn.setVisibility(View.GONE);
            }

        } else if (appInstalledState == 3) {
            //升级
            if(taskInfo != null) {
                if(taskInfo.mTaskState == 6) {
                    downloadStateView.setText("升级");
                    // A finished download for an upgrade is tagged INSTALL, so a click installs
                    // the file instead of downloading again.
                    downloadStateView.setTag(DOWNLOAD_STEP_INSTALL);

                    rightBtn.setVisibility(View.VISIBLE);
                    downloadLayout.setBackgroundResource(2130837792);
                }
            }else {
                downloadStateView.setText("升级");
                downloadStateView.setTag(DOWNLOAD_STEP_UPDATE);

                rightBtn.setVisibility(View.VISIBLE);
                downloadLayout.setBackgroundResource(2130837792);
            }
        } else {
            downloadStateView.setText("打开");
            downloadStateView.setTag(DOWNLOAD_STEP_OPEN);

            rightBtn.setVisibility(View.VISIBLE);
            downloadLayout.setBackgroundResource(2130837791);
        }
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public boolean showEditBackButton() {
        return false;
    }

    @Override
    public void onBackButtonClick() {
        doBackProgress();
    }

    @Override
    public void onEditBackButtonClick(int type) {
        // Every edit-button type opens comments.
        comment();
    }

    @Override
    public void onBackPressed() {
        doBackProgress();
    }

    @Override
    public void doPageBack() {
        doBackProgress();
    }

    private void doBackProgress() {
        // With the push process running the page just closes; otherwise it waits for the download
        // service, and the $8 listener then opens MainActivity.
        if (XLMarketApplication.isPushProcessRunning()) {
            finish();
            overridePendingTransition(2130968587, 2130968590);
            return;
        }

        // 服务就绪后回到主界面
        AppDetailActivity$8 observer = new AppDetailActivity$8(this);

        DownloadServiceHelper.getInstance(AppDetailActivity.this)
                .addServiceStartFinishObserver(observer);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume re-checks the bar once both sides are ready; a missing app info disables it.
        if (isDownloadReady && isWebReady) {
            downloadLayoutClickAble(appInfo != null);
        }

        if(showCnt == 0)
            StatReporter.getInstance().reportBrowseView(600, null);
        showCnt ++;

        Intent intent = getIntent();
        String msgType = intent.getStringExtra("push_msg_type");
        // The name sent is the commonWebTitle extra, or the default title string when the intent
        // has none.
        if (msgType != null && showCnt == 1) {
            String apkName = intent.getStringExtra("commonWebTitle");
            StatEvents.reportPushMsgClick(this, "push_msg_to_app_detail_by_operation", apkName == null ? getString(2131165324) : apkName);
        }
    }

    /**
     * 签名变更时先提示用户，再更新
     */
    final void checkSignatureConflict() {
        // With no signature MD5 the check is skipped and the update goes straight on; a changed
        // signature first asks and continues through $2 on confirm.
        if (appInfo.signatureMD5 != null
                && SignatureManager.getInstance().isSignatureChanged(
                appInfo.packageName, appInfo.signatureMD5)) {
            CommonUtil
                    .showSignatureConflictDialog(AppDetailActivity.this,
                            appInfo.title, appInfo.packageName,
                            new AppDetailActivity$2(this));
            return;
        }
        appUpdateWithAppInfo(appInfo);
    }

    public void appDownloadWithAppInfo(AppInfo info) {
        // The dialog size matches what $10 will fetch: off network type 1 with a zip URL it is the
        // zip size, otherwise the full size. E.g. full 40 MB and zip 12 MB: type 1 shows 40 MB,
        // any other type shows 12 MB.
        long msg = info.size;
        // 非WiFi网络下有小包时提示小包大小
        int netType = NetworkUtil.getNetworkType(this);
        if(netType!=1
                && info.zipInfo != null && info.zipInfo.url != null){
            msg = info.zipInfo.size;
        }

        CommonUtil.showNetworkTrafficDialog(this, msg,
                new AppDetailActivity$10(this, info));
    }

    public void appUpdateWithAppInfo(AppInfo info) {
        long msg = info.size;
        // The zip size is shown whenever a zip URL exists, on any network, matching $11.
        if(info.zipInfo != null && info.zipInfo.url != null) msg = info.zipInfo.size;
        CommonUtil.showNetworkTrafficDialogForUpdate(this, msg,
                new AppDetailActivity$11(this, info), true);

    }

    public void appDeleteTaskWithTaskInfo(TaskInfo taskInfo) {
        // A null task is ignored; the delete passes true and no reply handler.
        if (taskInfo != null) {
            List<Integer> selectTaskIdList = new ArrayList<Integer>();
            selectTaskIdList.add(taskInfo.mTaskId);

            // 删除任务
            DownloadServiceHelper.getInstance(AppDetailActivity.this)
                    .deleteTasks(selectTaskIdList, true, null);
        }
    }

    public void appPauseWaittingNetworkTaskWithTaskInfo(TaskInfo taskInfo) {
        // Used for paused types 10 and 9 in place of resumeTasks; a null task is ignored.
        if (taskInfo != null) {
            // 暂停任务
            DownloadServiceHelper.getInstance(AppDetailActivity.this)
            .pauseNetworkWaitingTask(taskInfo.mTaskId, null);
        }
    }

    public void appPauseTaskWithTaskInfo(TaskInfo taskInfo) {
        // Sends a one-id list and no reply handler; a null task is ignored.
        if (taskInfo != null) {
            List<Integer> selectTaskIdList = new ArrayList<Integer>();
            selectTaskIdList.add(taskInfo.mTaskId);

            // 暂停任务
            DownloadServiceHelper.getInstance(AppDetailActivity.this)
                    .pauseTasks(selectTaskIdList, null);
        }
    }

    public void appRestartTaskWithTaskInfo(TaskInfo taskInfo) {
        // Sends a one-id list and no reply handler; a null task is ignored, and the bar updates
        // when the state message arrives.
        if (taskInfo != null) {
            List<Integer> selectTaskIdList = new ArrayList<Integer>();
            selectTaskIdList.add(taskInfo.mTaskId);
            // 继续任务
            DownloadServiceHelper.getInstance(AppDetailActivity.this)
                    .resumeTasks(selectTaskIdList, null);
        }
    }

    public void appOpenWithPackageName(String packageName) {
        if (packageName != null) {
            PackageHelper.launchApp(AppDetailActivity.this, packageName);
        }
    }

    /**
     * 根据包名和VersionCode，返回应用详情Url。
     * @param packageName 软件的包名
     * @param versionCode 软件版本号
     * @return 应用详情Url
     */
    private static String getAppDetailUrl(String packageName, int versionCode) {
        // Builds base/toDetail/package/versionCode/random with no query, e.g. com.x.y, 57 and
        // random 1234 give <base>/toDetail/com.x.y/57/1234; the random part is 0 to 9,999,999.
        StringBuilder strBuffer = new StringBuilder();
        strBuffer.append(ServerUrls.getApiBaseUrl());
        strBuffer.append("/toDetail/");
        strBuffer.append(packageName);
        strBuffer.append("/");
        strBuffer.append(versionCode);
        strBuffer.append("/");

        int from = (int) (Math.random() * 10000000);
        strBuffer.append(from);

        return strBuffer.toString();
    }

}
