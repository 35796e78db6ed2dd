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
    static final String DETAIL = "http://a.appmarket.example/toDetail/com.example.maps/21/1001";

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
        assertNotNull(WebViewController.WebViewJSInterface.class.getMethod("onAppDetailInfoCallback", String.class, String.class)
                .getAnnotation(JavascriptInterface.class));
        Matcher m = Pattern.compile("onAppDetailInfoCallback\\('(.*?)', location").matcher(get(DETAIL));
        assertTrue(m.find());
        String json = m.group(1).replace("\\'", "'").replace("<\\/", "</").replace("\\\\", "\\");
        external.onAppDetailInfoCallback(json, DETAIL);
        external.stopLoading();
        external.showDownloadBtn();
        Host.settle(500);

        detail.findViewById(R.id.downloadLayout).performClick();
        Dialog traffic = ShadowDialog.getLatestDialog();
        traffic.findViewById(R.id.btn_right).performClick();
        String zip = "http://a.appmarket.example/files/com.example.maps.zip";
        assertTrue(Host.waitFor(() -> DownloadServiceHelper.getInstance(main).queryTaskState(zip) != null, 10000));

        shadowOf(detail).clearNextStartedActivities();
        external.comment();
        Host.settle(300);
        Intent comment = shadowOf(detail).getNextStartedActivity();
        while (comment.getComponent() == null) { // the finished zip's installer may come first
            comment = shadowOf(detail).getNextStartedActivity();
        }
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("1001", comment.getStringExtra("appid"));
    }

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
        id.set(null, Long.toHexString(System.nanoTime())); // a phone that has not commented this minute
        Activity c = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("type", CommentActivity.APP_DETAILS)
                .putExtra("appid", "1001").putExtra("packageName", "com.example.maps")).setup().get();
        assertEquals("请填写评论内容", submit(c, "", ""));
        assertEquals("评论内容不能超过140字", submit(c, "", new String(new char[141]).replace('\0', '好')));
        String text = "好用 " + System.nanoTime();
        assertEquals("提交成功", submit(c, "", text));
        String received = get("http://a.appmarket.example/received");
        assertTrue(received.contains(java.net.URLEncoder.encode(text, "UTF-8").replace("+", "%20"))
                || received.contains(java.net.URLEncoder.encode(text, "UTF-8")));
        assertTrue(received, received.contains(java.net.URLEncoder.encode("星云用户", "UTF-8")));
        assertEquals("一分钟只能评论一次", submit(c, "小明", "再来一条"));
    }

    /** A page not loaded in 20 s gives the error view whose Retry loads again; a screenshot tap (the page's pics(1)) opens the image viewer. */
    @Test
    public void loadTimeoutRetryAndScreenshotsOpenViewer() throws Exception {
        Activity main = Host.startToMain();
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(main, AppDetailActivity.class).putExtra(AppDetailActivity.INTENT_KEY_APP_DETAIL_URL, DETAIL)).setup().get();
        android.view.View error = detail.findViewById(R.id.errorView);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(19, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!error.isShown());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(error.isShown());
        error.findViewById(R.id.reloadBtn).performClick();
        assertTrue(!error.isShown());

        WebView web = Host.find(detail.findViewById(android.R.id.content), WebView.class);
        WebViewController.WebViewJSInterface external =
                (WebViewController.WebViewJSInterface) shadowOf(web).getJavascriptInterface("external");
        String shots = "[{\"url\":\"http://a.appmarket.example/icons/shot-com.example.maps-0.png\",\"selected\":0},"
                + "{\"url\":\"http://a.appmarket.example/icons/shot-com.example.maps-1.png\",\"selected\":1}]";
        external.onAppDetailImagesClick(shots);
        Host.settle(300);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.cyvolio.appmarket.app.detail.AppDetailImageGroupActivity.class.getName(), viewer.getComponent().getClassName());
    }
}
