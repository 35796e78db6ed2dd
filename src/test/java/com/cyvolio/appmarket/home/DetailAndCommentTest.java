/*
 * Robolectric tests of the app detail screen: its JavaScript bridge "external", the download bar's
 * states, comment posting and its limits, the load timeout, the screenshot viewer and Back. The
 * page's script cannot run here. The helper detail() therefore fetches the page with get(), uses a
 * regex to pull out the AppInfo JSON that the page passes to onAppDetailInfoCallback, and makes
 * the same three bridge calls as the page. tag() then reads the bar's state, and submit() fills in
 * and sends the comment form. The tests set shared static state themselves, namely network info,
 * the device id and the push-process flag, because the download helper singleton and those statics
 * persist across calls.
 */
package com.cyvolio.appmarket.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.comment.CommentActivity;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.webview.WebViewController;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailAndCommentTest {
    /**
     * The path carries the package, version 21 and the app id 1001; that id comes back as the
     * "appid" extra of CommentActivity.
     */
    static final String DETAIL = "http://a.appmarket.example/toDetail/com.example.maps/21/1001";

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream even when
     * reading fails.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The detail page's bridge `external` hands the AppInfo JSON of the server's page (no script runs here, so the test
     * calls the bridge as the page does); the bar then downloads the app, the zip off Wi-Fi; the comment entry opens
     * CommentActivity.
     */
    @Test
    public void bridgeEnablesBarWhichDownloadsAndCommentOpens() throws Exception {
        Activity main = Host.startToMain();
        Host.inFront(main);
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(main, AppDetailActivity.class).putExtra(AppDetailActivity.INTENT_KEY_APP_DETAIL_URL, DETAIL)).setup().get();
        Host.settle(1500);
        WebView web = Host.find(detail.findViewById(android.R.id.content), WebView.class);
        WebViewController.WebViewJSInterface external =
                (WebViewController.WebViewJSInterface) shadowOf(web).getJavascriptInterface("external");
        // The bridge method must keep @JavascriptInterface, since a WebView on API 17 and later
        // hides unannotated methods from the page's script.
        assertNotNull(WebViewController.WebViewJSInterface.class.getMethod("onAppDetailInfoCallback", String.class, String.class)
                .getAnnotation(JavascriptInterface.class));
        // The lazy group stops at the first "', location", so it captures only the first argument
        // of the page's call.
        Matcher m = Pattern.compile("onAppDetailInfoCallback\\('(.*?)', location").matcher(get(DETAIL));
        assertTrue(m.find());
        // Undoes the JavaScript string escaping, for example it\'s becomes it's, <\/b> becomes
        // </b>, and a doubled backslash becomes one, so the result is plain JSON again.
        String json = m.group(1).replace("\\'", "'").replace("<\\/", "</").replace("\\\\", "\\");
        // The same three calls, in the same order, that the page's script makes: the app info,
        // then loading done, then show the bar.
        external.onAppDetailInfoCallback(json, DETAIL);
        external.stopLoading();
        external.showDownloadBtn();
        Host.settle(500);
        // a link to another host opens in the browser, not in the page that has the bridge
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/"));
        assertEquals("http://www.example.org/", shadowOf(detail).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.downloadLayout).performClick();
        // No Wi-Fi is set in this test, so the tap first raises the traffic dialog, and btn_right
        // accepts it.
        Dialog traffic = ShadowDialog.getLatestDialog();
        traffic.findViewById(R.id.btn_right).performClick();
        String zip = "http://a.appmarket.example/files/com.example.maps.zip";
        // Off Wi-Fi the task is keyed by the zip URL, and a non-null state means the helper has
        // created it.
        assertTrue(Host.waitFor(() -> DownloadServiceHelper.getInstance(main).queryTaskState(zip) != null, 10000));

        // Drops the intents started so far so the loop below only looks at what the comment call
        // starts.
        shadowOf(detail).clearNextStartedActivities();
        external.comment();
        Host.settle(300);
        Intent comment = shadowOf(detail).getNextStartedActivity();
        // An intent with no component is skipped; if none with a component is left,
        // getNextStartedActivity returns null and the test fails with a NullPointerException.
        while (comment.getComponent() == null) { // the finished zip's installer may come first
            comment = shadowOf(detail).getNextStartedActivity();
        }
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("1001", comment.getStringExtra("appid"));
    }

    /**
     * Waits for the status text to leave "提交中"; if the wait runs out, "提交中" is returned and the
     * caller's assertEquals fails.
     */
    static String submit(Activity c, String nick, String text) throws Exception {
        ((EditText) c.findViewById(R.id.name_et)).setText(nick);
        ((EditText) c.findViewById(R.id.comment_et)).setText(text);
        c.findViewById(R.id.submit_button).performClick();
        TextView error = c.findViewById(R.id.error_tv);
        Host.waitFor(() -> !error.getText().toString().equals("提交中"), 10000);
        return error.getText().toString();
    }

    /** A comment reaches the server (rtn 0: success, default nickname); the next within a minute gets rtn 5; empty and over-140 comments are refused. */
    @Test
    public void commentReachesServerWithItsLimits() throws Exception {
        Host.startToMain();
        java.lang.reflect.Field id = CommonUtil.class.getDeclaredField("deviceId");
        id.setAccessible(true);
        // Sets the private static deviceId by reflection; the hex of nanoTime gives each run a new
        // id, so the server's one-per-minute rule does not see earlier runs.
        id.set(null, Long.toHexString(System.nanoTime())); // a phone that has not commented this minute
        Activity c = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("type", CommentActivity.APP_DETAILS)
                .putExtra("appid", "1001").putExtra("packageName", "com.example.maps")).setup().get();
        assertEquals("请填写评论内容", submit(c, "", ""));
        // new char[141] holds 141 '\0' chars, and replace turns them into 141 copies of '好', one
        // over the 140 limit.
        assertEquals("评论内容不能超过140字", submit(c, "", new String(new char[141]).replace('\0', '好')));
        // The nanoTime suffix makes the text unique, so finding it in the server's received log
        // proves this run's post arrived.
        String text = "好用 " + System.nanoTime();
        assertEquals("提交成功", submit(c, "", text));
        String received = get("http://a.appmarket.example/received");
        // URLEncoder writes a space as '+', while a sender may use %20, so either form is
        // accepted.
        assertTrue(received.contains(java.net.URLEncoder.encode(text, "UTF-8").replace("+", "%20"))
                || received.contains(java.net.URLEncoder.encode(text, "UTF-8")));
        // The nickname was left empty, so the server must have been sent the default nickname,
        // encoded the same way.
        assertTrue(received, received.contains(java.net.URLEncoder.encode("星云用户", "UTF-8")));
        // Same device id within the same minute, so even a valid nickname and text are refused.
        assertEquals("一分钟只能评论一次", submit(c, "小明", "再来一条"));
    }

    /** A page not loaded in 20 s gives the error view whose Retry loads again; a screenshot tap (the page's pics(1)) opens the image viewer. */
    @Test
    public void loadTimeoutRetryAndScreenshotsOpenViewer() throws Exception {
        Activity main = Host.startToMain();
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(main, AppDetailActivity.class).putExtra(AppDetailActivity.INTENT_KEY_APP_DETAIL_URL, DETAIL)).setup().get();
        android.view.View error = detail.findViewById(R.id.errorView);
        // At 19 s the 20 s timeout has not fired yet; two more seconds take the clock to 21 s,
        // past it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(19, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!error.isShown());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(error.isShown());
        // Retry must hide the error view straight away, before any new timeout could run.
        error.findViewById(R.id.reloadBtn).performClick();
        assertTrue(!error.isShown());

        WebView web = Host.find(detail.findViewById(android.R.id.content), WebView.class);
        WebViewController.WebViewJSInterface external =
                (WebViewController.WebViewJSInterface) shadowOf(web).getJavascriptInterface("external");
        // Two screenshots, the second marked as selected, as the page's pics(1) hands them over.
        String shots = "[{\"url\":\"http://a.appmarket.example/icons/shot-com.example.maps-0.png\",\"selected\":0},"
                + "{\"url\":\"http://a.appmarket.example/icons/shot-com.example.maps-1.png\",\"selected\":1}]";
        external.onAppDetailImagesClick(shots);
        Host.settle(300);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.cyvolio.appmarket.app.detail.AppDetailImageGroupActivity.class.getName(), viewer.getComponent().getClassName());
    }
    /** Opens the detail page of url and hands the bar the page's AppInfo JSON (changed by edit) as the page's script does. */
    static Activity detail(Activity main, String url, java.util.function.UnaryOperator<String> edit) throws Exception {
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(main, AppDetailActivity.class).putExtra(AppDetailActivity.INTENT_KEY_APP_DETAIL_URL, url)).setup().get();
        Host.settle(1000);
        WebViewController.WebViewJSInterface external = (WebViewController.WebViewJSInterface)
                shadowOf(Host.find(detail.findViewById(android.R.id.content), WebView.class)).getJavascriptInterface("external");
        Matcher m = Pattern.compile("onAppDetailInfoCallback\\('(.*?)', location").matcher(get(url));
        assertTrue(m.find());
        // The edit is applied after unescaping, so callers can match and replace plain JSON text
        // such as a URL.
        external.onAppDetailInfoCallback(edit.apply(m.group(1).replace("\\'", "'").replace("<\\/", "</").replace("\\\\", "\\")), url);
        external.stopLoading();
        external.showDownloadBtn();
        Host.settle(500);
        return detail;
    }

    static int tag(Activity detail) {
        // The bar keeps its state as an Integer tag that matches the DOWNLOAD_STEP constants; a
        // missing tag would throw a NullPointerException here.
        return (Integer) detail.findViewById(R.id.downloadState).getTag();
    }

    /**
     * On Wi-Fi the bar downloads the APK itself (from a slow local server, so it is caught running): a tap pauses it,
     * the next resumes it, after completion it reads "安装" and a tap opens the installer. A failed download reads
     * "下载失败" and a tap deletes the task, turning the bar back to download.
     */
    @Test
    public void barPausesResumesInstallsAndDeletesFailedTask() throws Exception {
        Activity main = Host.startToMain();
        Host.inFront(main);
        // Arguments in order: detailed state, network type, subtype 0, available, and state.
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        // Each context gets its own ConnectivityManager shadow, so the Wi-Fi info is set on each
        // one the app may query.
        for (android.content.Context c : new android.content.Context[] {main, org.robolectric.RuntimeEnvironment.getApplication(),
                com.cyvolio.appmarket.XLMarketApplication.getInstance()}) {
            shadowOf((android.net.ConnectivityManager) c.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        }
        DownloadServiceHelper.getInstance(main).setEtmNetType(1);
        String apkUrl = "http://a.appmarket.example/files/com.example.maps-21.apk";
        // The real APK bytes are both served by the slow server and compared with the downloaded
        // file at the end.
        byte[] apk = new URL(apkUrl).openStream().readAllBytes();
        // Port 0 lets the system pick a free port; a backlog of 0 uses the default.
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> { // the APK in 20 parts over about 4 s; any other file is missing
            // Any path other than the version-21 APK, such as gone.apk, gets a 404 with no body,
            // so that download fails.
            if (!ex.getRequestURI().getPath().endsWith("-21.apk")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, apk.length);
            try (java.io.OutputStream out = ex.getResponseBody()) {
                // The step is length/20+1; for example, 1000 bytes give 51-byte parts, 19 full
                // ones and a last of 31, with 200 ms between them. The +1 keeps the step above
                // zero for files under 20 bytes.
                for (int at = 0; at < apk.length; at += apk.length / 20 + 1) {
                    out.write(apk, at, Math.min(apk.length / 20 + 1, apk.length - at));
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interrupt is wrapped in
                // one.
                throw new java.io.IOException(e);
            }
        });
        slow.start();
        String local = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
        try {
            // Pointing the page's APK URL at the slow server keeps the download running long
            // enough to catch it and pause it.
            Activity detail = detail(main, DETAIL, json -> json.replace(apkUrl, local + "com.example.maps-21.apk"));
            android.view.View bar = detail.findViewById(R.id.downloadLayout);
            bar.performClick(); // on Wi-Fi nothing is asked
            assertTrue(Host.waitFor(() -> tag(detail) == AppDetailActivity.DOWNLOAD_STEP_DOWNLOADING, 5000));
            // A second tap while the download is running pauses it.
            bar.performClick();
            assertTrue(Host.waitFor(() -> tag(detail) == AppDetailActivity.DOWNLOAD_STEP_PAUSED, 5000));
            assertEquals(2, DownloadServiceHelper.getInstance(main).queryTaskState(local + "com.example.maps-21.apk").mTaskState);
            // A third tap resumes it; the 20 s wait covers the roughly 4 s the server takes to
            // send the file.
            bar.performClick();
            assertTrue(Host.waitFor(() -> tag(detail) == AppDetailActivity.DOWNLOAD_STEP_INSTALL, 20000));
            assertEquals("安装", ((TextView) detail.findViewById(R.id.downloadState)).getText().toString());
            shadowOf(detail).clearNextStartedActivities();
            bar.performClick();
            Intent install = shadowOf(detail).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer's data path must name the finished file, and its bytes must equal
            // those that were served.
            assertTrue(java.util.Arrays.equals(apk, java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath())));

            Activity failing = detail(main, DETAIL, json -> json.replace(apkUrl, local + "gone.apk"));
            failing.findViewById(R.id.downloadLayout).performClick();
            assertTrue(Host.waitFor(() -> tag(failing) == AppDetailActivity.DOWNLOAD_STEP_FAILED, 10000));
            assertEquals("下载失败", ((TextView) failing.findViewById(R.id.downloadState)).getText().toString());
            // A tap on a failed download removes the task; the wait needs both the task gone and
            // the bar back to download.
            failing.findViewById(R.id.downloadLayout).performClick();
            assertTrue(Host.waitFor(() -> DownloadServiceHelper.getInstance(main).queryTaskState(local + "gone.apk") == null
                    && tag(failing) == AppDetailActivity.DOWNLOAD_STEP_DOWNLOAD, 5000));
        } finally {
            // stop(0) closes the server at once, even when an assertion above has failed.
            slow.stop(0);
        }
    }

    /**
     * The same version installed: the bar reads "打开" and opens the app, its uninstall button asks the system to remove it.
     * An older version: "升级"; with the page's signature differing from the installed one the conflict dialog comes
     * first, then the update downloads the zip. Back only finishes while MainActivity runs, else opens it.
     */
    @Test
    public void barOpensUninstallsUpdatesWithSignatureCheckAndBackOpensMain() throws Exception {
        com.cyvolio.appmarket.TestServers.start();
        // Version 21 matches the version in DETAIL, so the maps page should offer to open the app.
        EssentialsAndTopicRowsTest.install("com.example.maps", 21);
        android.content.pm.PackageInfo chat = new android.content.pm.PackageInfo();
        chat.packageName = "com.example.chat";
        chat.versionCode = 10;
        chat.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.sourceDir = chat.applicationInfo.publicSourceDir = java.io.File.createTempFile("chat", ".apk").getPath();
        // The installed chat package gets a signature so the app has one to compare with the
        // page's signatureMD5.
        chat.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0a0b")};
        android.content.pm.PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(chat);
        android.content.ComponentName mapsMain = new android.content.ComponentName("com.example.maps", "com.example.maps.Main");
        // A launcher activity for maps gives the app's launch intent a component to resolve to.
        shadowOf(pm).addActivityIfNotPresent(mapsMain);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(mapsMain, launcher);
        Activity main = Host.startToMain();
        Host.inFront(main);

        Activity maps = detail(main, DETAIL, json -> json);
        assertEquals(AppDetailActivity.DOWNLOAD_STEP_OPEN, tag(maps));
        assertEquals("打开", ((TextView) maps.findViewById(R.id.downloadState)).getText().toString());
        maps.findViewById(R.id.downloadLayout).performClick();
        assertEquals(mapsMain, shadowOf(maps).getNextStartedActivity().getComponent());
        maps.findViewById(R.id.appUnInstall).performClick();
        Intent remove = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, remove.getAction());
        assertEquals("package:com.example.maps", remove.getDataString());

        // Chat's page offers version 20 over the installed 10, and the inserted signatureMD5 of
        // "00" becomes the first key of the JSON; it differs from the installed signature, so the
        // update first raises the conflict dialog.
        Activity update = detail(main, "http://a.appmarket.example/toDetail/com.example.chat/20/1000",
                json -> json.replaceFirst("\\{", "{\"signatureMD5\":\"00\","));
        assertEquals(AppDetailActivity.DOWNLOAD_STEP_UPDATE, tag(update));
        update.findViewById(R.id.downloadLayout).performClick();
        Dialog conflict = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(conflict.getWindow().getDecorView()).contains("签名不一致"));
        conflict.findViewById(R.id.btn_right).performClick();
        Dialog traffic = ShadowDialog.getLatestDialog();
        // After the conflict is accepted, a separate traffic dialog must follow.
        assertTrue(traffic != conflict);
        traffic.findViewById(R.id.btn_right).performClick();
        assertTrue(Host.waitFor(() -> DownloadServiceHelper.getInstance(main)
                .queryTaskState("http://a.appmarket.example/files/com.example.chat.zip") != null, 10000));

        shadowOf(update).clearNextStartedActivities();
        update.onBackPressed(); // MainActivity runs: just finish
        assertTrue(update.isFinishing());
        // No activity may be started when only a finish is expected.
        assertEquals(null, shadowOf(update).getNextStartedActivity());
        com.cyvolio.appmarket.XLMarketApplication.setPushProcessRunning(false); // as when the page was opened from outside
        shadowOf(maps).clearNextStartedActivities();
        maps.onBackPressed();
        Host.settle(300);
        Intent back = shadowOf(maps).getNextStartedActivity();
        // An intent with no component is skipped, as in the first test; if none with a component
        // is left, the test fails with a NullPointerException.
        while (back.getComponent() == null) { // the finished zip's installer may come first
            back = shadowOf(maps).getNextStartedActivity();
        }
        assertEquals(com.cyvolio.appmarket.MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(maps.isFinishing());
    }
}
