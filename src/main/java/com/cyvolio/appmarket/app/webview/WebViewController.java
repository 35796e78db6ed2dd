/*
 * Drives an app-supplied WebView. It sets up the view's settings and clients, exposes a JavaScript
 * bridge under the "external" namespace, and forwards page events and bridge calls to a single
 * WebViewListener. Calls from page script are turned into Messages on mHandler, and mJSListener
 * dispatches them by their I_ codes to the matching listener method. The field mUrlToLoad is
 * shared state: loadUrl and same-host navigation set it, releaseWebContent clears it, page start
 * and finish callbacks are forwarded only while it is non-empty, and link routing compares hosts
 * against it. Expected order is construct, loadUrl, then finish, which blanks the page and
 * destroys the view.
 */
package com.cyvolio.appmarket.app.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.tab.manager.ClientAppInfo;
import com.cyvolio.appmarket.app.tab.manager.MyInstalledAppInfo;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.classify.model.LinkInfo;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.stat.StatEvents;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Field initializers (the two clients, mJSListener, then mHandler) run in textual order before the
 * constructor body. So initWebView always sees non-null clients, and mHandler is built with a
 * non-null callback.
 */
public class WebViewController {

    public static final String URL = "key_url";// 加载的URL_KEY值

    private static final String TAG = "WebViewControler";

    private static final String KANKAN_JUMP_URL_END = "?jump=sjxlmp4"; // 看看跳转标识

    /**
     * 默认的推荐网站地址
     */
    private static final String DEFAULT_INDEX_URL = "http://m.market.example/topic/list.html?type=citie_list";

    /**
     * Becomes null after destorySelf. Only reload checks for that, so other methods must not run
     * after finish.
     */
    public WebView mWebView;

    /**
     * Empty means no page is current. isCurrentWebValid, loadUrl's duplicate check, reload and the
     * same-host test all read this value.
     */
    String mUrlToLoad = "";

    // webview 的反馈接口
    public interface WebViewListener {
        void onPageStart(String url);

        void onPageFinish(String url);

        void onReceivedError(int errorCode, String description, String failingUrl);

        void onTitleChanged(String title);

        void onAppDetailImagesClick(String url, String title);

        void onAppDetailPageChanged(String mobileId);

        void onAppDetailInfoCallback(AppInfo appInfo1,String appInfo);

        void hiddenDownloadBtn();

        void showDownloadBtn();

        void doPageBack();

        void startLoadingAnimation();

        void stopLoadingAnimation();

        void loadUrl(String url, String title);

        void loadCommonUrl(String url, String title);

        void loadUrl(String url);

        void comment();

        void onCommentidCallback(String callback);
    }

    // load webpage 的回调接口

    WebViewListener mWebViewListener = null;

    /**
     * The listener is stored before initUI so that any client callback fired during setup can
     * already reach it.
     */
    public WebViewController(Context context, WebView webView, WebViewListener webViewListener) {
        mWebViewListener = webViewListener;

        initUI(webView);
    }

    private String getDefaultRecommendSiteUrl() {
        String url =
                "http://m.market.example/topic/list.html?type=citie_list";
        return url;
    }

    /**
     * Blanks the page and clears mUrlToLoad before destroying the view, because destroy leaves
     * mWebView null and nothing could be cleared after that.
     */
    public void finish() {
        // 清除webview的内容
        releaseWebContent();
        destorySelf();
    }

    private void initUI(WebView webView) {
        mWebView = webView;
        initWebView();
    }

    /**
     * 初始化webview各项参数
     */
    private void initWebView() {

        WebSettings webSettings = mWebView.getSettings();
        /**
         * 默认支持js
         */
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setPluginsEnabled(true);

        // 禁用缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.requestFocus();

        // 修改浏览器表头
        String oldAgent = mWebView.getSettings().getUserAgentString();
        // Prefixes a fixed token to the platform user agent, so pages can tell they are running
        // inside this client. The value read back afterwards is not used again.
        String newAgent = "Thunder." + oldAgent;

        mWebView.getSettings().setUserAgentString(newAgent);
        oldAgent = mWebView.getSettings().getUserAgentString();

        // 初始化js接口
        CommonUtil.log(TAG, "add js interface, name space isshare");
        // Page script reaches every @JavascriptInterface method of WebViewJSInterface as
        // window.external.<method>.
        mWebView.addJavascriptInterface(new WebViewJSInterface(), WebViewJSInterface.JSNAMESPACE);

        // 为让滚动条滚动时覆盖在内容之上，而不是增加长度
        // 代码设置webView控件的滚动条遮盖在内容上而不是增加长度
        mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setDownloadListener(new WebViewDownloadListener());
        // 响应点击、触摸事件
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            // Returns false, so the WebView still handles the touch; taking focus is the only side
            // effect.
            public boolean onTouch(View v, MotionEvent event) {
                // 当webview处于焦点时，退出软键盘
                v.requestFocus();
                return false;
            }
        });

        // 禁用长按事件
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the WebView's own long-press handling
            // never runs.
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mWebView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    /**
     * Download URLs ending in the jump suffix open as video. Any other URL is handed to whatever
     * activity handles ACTION_VIEW, started from the WebView's context.
     */
    private class WebViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            if (isKanKanVideo(url)) {
                openKanKanVideo(url);
            } else {
                // WebView 下载把url交给系统处理
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mWebView.getContext().startActivity(intent);
            }
        }
    }

    /**
     * The title reported here is not forwarded; the listener gets titles only through the bridge's
     * onTitleChanged. Progress is ignored.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, final String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
        }

    };

    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // After releaseWebContent, mUrlToLoad is empty, so the blank placeholder page's finish
            // event fails the validity check and is not reported.
            CommonUtil.log(TAG, "onPageFinished, url = " + url + ", mUrl = " + mUrlToLoad);

            // 检查有效性
            if (isCurrentWebValid()) {
                // 通知listener webpage 加载及渲染完毕
                if (null != mWebViewListener) {
                    mWebViewListener.onPageFinish(url);
                }

            } else {
                return;
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Gated the same way as onPageFinished, so the blank page loaded by releaseWebContent
            // produces no onPageStart.
            CommonUtil.log(TAG, "onPageStarted, url = " + url + ", mUrl = " + mUrlToLoad);

            // 检查有效性
            if (isCurrentWebValid()) {
                // 通知listener webpage 开始加载
                if (null != mWebViewListener) {
                    mWebViewListener.onPageStart(url);
                }
            } else {
                return;
            }

        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Clearing first empties mUrlToLoad. The blank page loaded here therefore raises no
            // start or finish callbacks, and a later loadUrl of the same failing URL is not
            // skipped as a duplicate.
            releaseWebContent();

            CommonUtil.log(TAG, "onReceivedError, errorCode = " + errorCode + ", description = " + description + ", failingUrl = "
                    + failingUrl);

            // 通知listener web页面加载出错
            if (null != mWebViewListener) {
                mWebViewListener.onReceivedError(errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // There are three outcomes: a jump-suffix URL opens as video, another host goes to an
            // external ACTION_VIEW activity, and the same host loads here and becomes the new
            // mUrlToLoad.
            if (isKanKanVideo(url)) {
                // 打开看看视频
                openKanKanVideo(url);
            } else if (!CommonUtil.isSameHost(url, mUrlToLoad)) {
                // A link to another host opens in the browser, away from the JS interface.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                mUrlToLoad = url;
                view.loadUrl(url);
                CommonUtil.log(TAG, "shouldOverrideUrlLoading, url = " + url);
            }
            // Always true, so the WebView never navigates by itself; every in-view load goes
            // through the branch above.
            return true;
        }

    };

    /**
     * Each bridge method either returns a value straight to the page or posts a Message whose what
     * is one of the I_ codes below. UI work is then done by mJSListener through mHandler, not on
     * the thread that WebView uses to call the bridge.
     */
    public class WebViewJSInterface {
        public static final String JSNAMESPACE = "external";
        /**
         * The codes run from 0 to 14, and each value is distinct because mJSListener switches on
         * them.
         */
        public static final int I_onTitleChanged = 0x0000;
        public static final int I_onReceivedError = I_onTitleChanged + 1;
        public static final int I_onAppDetailImagesClick = I_onTitleChanged + 2;
        public static final int I_onAppDetailPageChanged = I_onTitleChanged + 3;
        public static final int I_onAppDetailInfoCallback = I_onTitleChanged + 4;
        public static final int I_showDownloadBtn = I_onTitleChanged + 5;
        public static final int I_hiddenDownloadBtn = I_onTitleChanged + 6;
        public static final int I_doPageBack = I_onTitleChanged + 7;

        public static final int I_startLoading = I_onTitleChanged + 8;
        public static final int I_stopLoading = I_onTitleChanged + 9;

        public static final int I_onAppReloadUrl = I_onTitleChanged + 10;
        public static final int I_onAppReloadWebUrl = I_onTitleChanged + 11;
        public static final int I_onAppReloadUrlWithTitle = I_onTitleChanged + 12;

        public static final int I_comment = I_onTitleChanged + 13;
        public static final int I_evalidcallback = I_onTitleChanged + 14;

        @JavascriptInterface
        public void onWebPageClick(String name, String title) {
            name.equalsIgnoreCase("moreCommentClick");
        }

        @JavascriptInterface
        public void onAppDetailInfoCallback(String jsonString, String webUrl) {
            // Only the JSON text is passed on; webUrl is not used.
            Message msg = mHandler.obtainMessage(I_onAppDetailInfoCallback);
            msg.obj = jsonString;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void onAppDetailImagesClick(String imgUrl) {
            Message msg = mHandler.obtainMessage(I_onAppDetailImagesClick);
            msg.obj = imgUrl;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void onAppDetailPageChanged(String toContentKey) {
            Message msg = mHandler.obtainMessage(I_onAppDetailPageChanged);
            msg.obj = toContentKey;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void onTitleChanged(String title) {
            Message msg = mHandler.obtainMessage(I_onTitleChanged);
            msg.obj = title;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void onCommentCommintSuccess(String id) {
            StatEvents.reportCommentCommitSuccess(BaseActivity.getTopActivity(), id);
        }

        @JavascriptInterface
        public void onRecommendAppClick(String mobileidString, String pageReportString) {
        }

        @JavascriptInterface
        public int getVersionCode() {
            // These getters return their values to the page script directly, with no message round
            // trip.
            return CommonUtil.getVersionCode();
        }

        @JavascriptInterface
        public String getVersionName() {
            return CommonUtil.getVersionName();
        }

        @JavascriptInterface
        public String getPeerId() {
            return CommonUtil.getPeerId();
        }

        @JavascriptInterface
        public String getAppVersionInfo(String ipkgname) {
            String jSONObjectString = null;
            // Returns null when the package is not found or has no versionName. Otherwise it
            // returns text such as {"version":"1.2","versionCode":"12"}, where versionCode is
            // quoted as a string.
            MyInstalledAppInfo installedAppInfo = PackageHelper.getInstalledAppInfoByPackage(ipkgname);

            if (installedAppInfo != null) {
                ClientAppInfo linkinfo = installedAppInfo.clientAppInfo;
                if (linkinfo != null && linkinfo.versionName != null) {
                    jSONObjectString = "{\"version\":\"" + linkinfo.versionName + "\"" + ", \"versionCode\":\""
                            + Integer.toString(linkinfo.versionCode) + "\"}";
                }
            }
            return jSONObjectString;
        }

        @JavascriptInterface
        public int isApkInstalledWithPackageName(String ipkgname) {
            // Stays -1 when the package is not found or its versionCode is negative. Otherwise it
            // returns the versionCode, so 0 and above mean installed.
            int isInstalled = -1;
            MyInstalledAppInfo installedAppInfo = PackageHelper.getInstalledAppInfoByPackage(ipkgname);
            if (installedAppInfo != null) {
                ClientAppInfo linkinfo = installedAppInfo.clientAppInfo;
                if (linkinfo != null && linkinfo.versionCode >= 0) {
                    isInstalled = linkinfo.versionCode;
                }

            }
            return isInstalled;
        }

        @JavascriptInterface
        public void startLoading() {
            mHandler.obtainMessage(I_startLoading).sendToTarget();
        }

        @JavascriptInterface
        public void stopLoading() {
            mHandler.obtainMessage(I_stopLoading).sendToTarget();
        }

        @JavascriptInterface
        public void sendStat(int statId) {
            // Only statId 0 is reported; every other id is ignored.
            if (0 == statId) {
                // 跳转评论
                StatEvents.reportCommentJump(BaseActivity.getTopActivity());
            }
        }

        @JavascriptInterface
        public void hiddenDownloadBtn() {
            mHandler.obtainMessage(I_hiddenDownloadBtn).sendToTarget();
        }

        @JavascriptInterface
        public void showDownloadBtn() {
            mHandler.obtainMessage(I_showDownloadBtn).sendToTarget();
        }

        @JavascriptInterface
        public void onAppReloadUrl(String url) {
            Message msg = mHandler.obtainMessage(I_onAppReloadUrl);
            msg.obj = url;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void onAppReloadWebUrl(String url, String title) {
            Message msg = mHandler.obtainMessage(I_onAppReloadWebUrl);
            // Packed as [title, url]; the I_onAppReloadWebUrl case reads url from index 1 and
            // title from index 0.
            String[] localstrings = new String[2];
            localstrings[0] = title;
            localstrings[1] = url;
            msg.obj = localstrings;

            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void onAppReloadUrlWithTitle(String url, String title) {
            Message msg = mHandler.obtainMessage(I_onAppReloadUrlWithTitle);
            String[] localstrings = new String[2];
            localstrings[0] = title;
            localstrings[1] = url;
            msg.obj = localstrings;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void doPageBack() {
            Message msg = mHandler.obtainMessage(I_doPageBack);
            // The back action reaches the listener one second (1000 ms) after the page asks for
            // it.
            mHandler.sendMessageDelayed(msg, 1000);
        }

        @JavascriptInterface
        public void comment() {
            mHandler.obtainMessage(I_comment).sendToTarget();
        }

        @JavascriptInterface
        public void onCommentidCallback(String callback) {
            Message msg = mHandler.obtainMessage(I_evalidcallback);
            msg.obj = callback;
            msg.sendToTarget();
        }

        @JavascriptInterface
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            Message msg = mHandler.obtainMessage(I_onReceivedError);
            // Only the description travels; errorCode and failingUrl are dropped here and replaced
            // in the handler.
            msg.obj = description;
            msg.sendToTarget();
        }

        @JavascriptInterface
        public String getScreenSize() {
            // Joins width and height with "*". A width of 720 and a height of 1280 give
            // "720*1280".
            int mCurDipWidth = CommonUtil.getScreenWidth();
            int mCurDipHeight = CommonUtil.getScreenHeight();
            return Integer.toString(mCurDipWidth) + "*" + Integer.toString(mCurDipHeight);
        }

    }

    /**
     * Translates each I_ code back into a listener call. Null payloads are skipped for every case
     * that carries a String, except I_evalidcallback. Unknown codes fall to the empty default.
     */
    private MessageCallback mJSListener = new MessageCallback() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WebViewJSInterface.I_onTitleChanged:
                    String newTitle = (String) msg.obj;
                    if (null != newTitle) {
                        mWebViewListener.onTitleChanged(newTitle);
                    }
                    break;

                case WebViewJSInterface.I_onReceivedError:
                    String description = (String) msg.obj;
                    if (null != description) {
                        // Page-reported errors carry no real code, so they are passed on with
                        // errorCode -1 and a null failingUrl.
                        mWebViewListener.onReceivedError(-1, description, null);
                    }
                    break;
                case WebViewJSInterface.I_onAppDetailImagesClick:
                    String imgUrl = (String) msg.obj;
                    if (null != imgUrl) {
                        mWebViewListener.onAppDetailImagesClick(imgUrl, null);
                    }
                    break;
                case WebViewJSInterface.I_onAppDetailPageChanged:
                    String mobileId = (String) msg.obj;
                    if (null != mobileId) {
                        mWebViewListener.onAppDetailPageChanged(mobileId);
                    }
                    break;
                case WebViewJSInterface.I_onAppDetailInfoCallback:
                    String jsonObj = (String) msg.obj;
                    if (null != jsonObj) {
                        // If either step throws a JSONException, it is printed and the listener is
                        // still called. mAppInfo is null if parseAppInfo never returned.
                        JSONObject jsonobject = null;
                        try {
                            jsonobject = new JSONObject(jsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppInfo mAppInfo = null;
                        try {
                            mAppInfo = AppJsonParser.parseAppInfo(jsonobject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mWebViewListener.onAppDetailInfoCallback(mAppInfo, null);
                    }

                    break;
                case WebViewJSInterface.I_hiddenDownloadBtn:
                    mWebViewListener.hiddenDownloadBtn();
                    break;
                case WebViewJSInterface.I_showDownloadBtn:
                    mWebViewListener.showDownloadBtn();
                    break;
                case WebViewJSInterface.I_doPageBack:
                    mWebViewListener.doPageBack();
                    break;
                case WebViewJSInterface.I_startLoading:
                    mWebViewListener.startLoadingAnimation();
                    break;
                case WebViewJSInterface.I_stopLoading:
                    mWebViewListener.stopLoadingAnimation();
                    break;
                case WebViewJSInterface.I_onAppReloadUrl:
                    String url = (String) msg.obj;
                    if (null != url) {
                        mWebViewListener.loadUrl(url);
                    }
                    break;
                case WebViewJSInterface.I_onAppReloadWebUrl:
                    String[] urlinfo = (String[]) msg.obj;
                    // Bridge-built arrays always have length 2, so this check only guards against
                    // a different payload with the same what.
                    if (urlinfo != null && urlinfo.length == 2) {
                        mWebViewListener.loadCommonUrl(urlinfo[1], urlinfo[0]);
                    }
                    break;
                case WebViewJSInterface.I_onAppReloadUrlWithTitle:
                    String[] urlinfo2 = (String[]) msg.obj;
                    if (urlinfo2 != null && urlinfo2.length == 2) {
                        mWebViewListener.loadUrl(urlinfo2[1], urlinfo2[0]);
                    }
                    break;
                case WebViewJSInterface.I_comment:
                    mWebViewListener.comment();
                    break;

                case WebViewJSInterface.I_evalidcallback:
                    // Concatenating with "" turns a null payload into the text "null", so the
                    // listener never receives a null String here.
                    String commentid = "" + (String) msg.obj;
                    mWebViewListener.onCommentidCallback(commentid);
                    break;
                default:
                    ;
            }
        }

    };

    /**
     * Declared after mJSListener so that mJSListener is already assigned when this initializer
     * runs.
     */
    WeakMessageHandler mHandler = new WeakMessageHandler(mJSListener);

    public boolean isCurrentWebValid() {

        boolean isVaild;
        // Only a non-empty mUrlToLoad counts as valid. Both "" (the state after releaseWebContent)
        // and null fail the check.
        isVaild = (null != mUrlToLoad && mUrlToLoad.length() > 0);
        CommonUtil.log(TAG, "isCurrentWebValid = " + isVaild);
        return isVaild;
    }

    public void releaseWebContent() {
        // Replacing the content with an empty document and resetting mUrlToLoad makes the next
        // loadUrl of any URL proceed, even the one shown before.
        mWebView.loadData("<html></html>", "text/html", "utf-8");
        mWebView.clearCache(false);
        mUrlToLoad = "";
    }

    public void loadUrl(String url) {
        CommonUtil.log(TAG, "loadUrl, intent to load :" + url);

        String urlToLoad = url;
        // Null or empty input falls back to the default recommend page. Calling loadUrl(null)
        // twice loads it once; the second call matches mUrlToLoad and is skipped.
        if (null == urlToLoad || urlToLoad.length() == 0) {
            urlToLoad = getDefaultRecommendSiteUrl();
        }
        // 去重复加载
        if (mUrlToLoad.equals(urlToLoad)) {
            CommonUtil.log(TAG, "loadUrl, load skip :" + url);
            return;
        }

        // Set before the load starts so that onPageStarted and onPageFinished see a non-empty
        // value and forward the events.
        mUrlToLoad = urlToLoad;

        CommonUtil.log(TAG, "load url :" + mUrlToLoad);

        mWebView.loadUrl(mUrlToLoad);
    }

    public void reload() {
        // Does nothing when no page is current, for example after an error has run
        // releaseWebContent, or after destorySelf.
        if (null != mUrlToLoad && mUrlToLoad.length() > 0 && mWebView != null) {
            // loadUrl() would skip the unchanged url, so load it directly
            mWebView.loadUrl(mUrlToLoad);
        }
    }

    /**
     * 检查url是否为看看跳转链接
     */
    final boolean isKanKanVideo(String url1) {
        // Lower-casing with Locale.US makes the suffix match case-insensitive, and the result does
        // not depend on the device's default locale.
        String urlsString = url1.toLowerCase(Locale.US);
        boolean kankanUrlEnd = urlsString.endsWith(KANKAN_JUMP_URL_END);
        CommonUtil.log(TAG, "isKanKanVideo = " + kankanUrlEnd + "; urlsString" + urlsString);
        return kankanUrlEnd;
    }

    /**
     * 打开看看视频
     *
     * @param url
     */
    final void openKanKanVideo(String url) {
        // 删除跳转后缀"?jump=sjxlmp4"
        String urlsString = url.substring(0, url.indexOf(KANKAN_JUMP_URL_END));
        Uri uri = Uri.parse(urlsString);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // The activity is started from the application object rather than an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XLMarketApplication.getInstance().startActivity(intent);
    }

    public void destorySelf() {
        // After this, mWebView is null and the controller cannot load pages again.
        mWebView.destroy();
        mWebView = null;
    }
}
