/*
 * Robolectric tests of two app lists: the essentials list reached from the "install more" dialog,
 * and the topic detail list reached through the topic list page's bridge. Each test downloads apps
 * from these lists and then installs them. install() registers a fake installed package whose APK
 * file is the server's copy of that version, so the app sees older, equal or missing versions.
 * row() scrolls a ListView to a position and returns that row's view. Downloads are polled through
 * the DownloadServiceHelper singleton, and a later tap on the row is expected to start the package
 * installer.
 */
package com.cyvolio.appmarket.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.cyvolio.appmarket.Launcher;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.tab.homepage.AppItemViewNew;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForInstalledActivity;
import com.cyvolio.appmarket.app.topic.TopicActivity;
import com.cyvolio.appmarket.app.topic.TopicAppUpdateItem;
import com.cyvolio.appmarket.app.topic.TopicDetailActivity;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EssentialsAndTopicRowsTest {

    /**
     * On the support query's first reply, with the home tab on top, the "install more" dialog opens the essentials page;
     * it lists the server's support apps under their type's head, and a row downloads its app and then installs it.
     */
    @Test
    public void installMoreDialogOpensEssentialsWhoseRowDownloadsAndInstalls() throws Exception {
        // The preference is written before MainActivity starts, so it is already set when
        // MainActivity reads its preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putBoolean("hasShowBootFigure", true).commit();
        Activity main = Host.startToMain();
        Host.inFront(main);
        // Polls for up to 15 s until the latest dialog is the one whose text contains "装机必备".
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("装机必备"), 15000));
        Dialog more = ShadowDialog.getLatestDialog();
        // The dialog must come together with isFirstLoading stored as true.
        assertTrue(main.getSharedPreferences("MainActivity", 0).getBoolean("isFirstLoading", false));
        more.findViewById(R.id.btn_right).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicForInstalledActivity.class.getName(), next.getComponent().getClassName());

        Activity essentials = Launcher.start(next);
        ListView list = Host.find(essentials.findViewById(android.R.id.content), ListView.class);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6, 10000));
        Host.settle(500);
        String shown = Host.texts(list);
        // indexOf from 1 returns -1 only if "APP" appears once, at the start, so the group has a
        // single head.
        assertTrue(shown, shown.startsWith("APP\n聊天\n") && shown.indexOf("APP", 1) < 0); // one head over the APP group
        // getItem(5) returns an AppInfo, so the last of the six items is an app and not a head.
        assertEquals("浏览器", ((com.cyvolio.appmarket.classify.model.AppInfo) list.getAdapter().getItem(5)).title);

        AppItemViewNew row = Host.find(list, AppItemViewNew.class);
        TextView button = row.findViewById(R.id.right_opreation_tv);
        button.performClick();
        Dialog traffic = ShadowDialog.getLatestDialog();
        traffic.findViewById(R.id.btn_right).performClick();
        DownloadServiceHelper helper = DownloadServiceHelper.getInstance(main);
        String apk = HomeTabTest.CHAT_APK;
        // Polls the chat APK's task until it reaches the state the row needs before it offers
        // install.
        assertTrue(Host.waitFor(() -> helper.queryTaskState(apk) != null && helper.queryTaskState(apk).mTaskState == 6, 20000));
        Host.settle(500);
        shadowOf(essentials).clearNextStartedActivities();
        // The row is looked up again because the list may have rebuilt its views when the task
        // state changed.
        row = Host.find(list, AppItemViewNew.class);
        row.findViewById(R.id.right_opreation_tv).performClick();
        Host.settle(500);
        Intent install = shadowOf(essentials).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * Fakes an installed package; for example, ("com.example.chat", 10) gives versionName "1.10"
     * and the server's com.example.chat-10.apk as its source file.
     */
    static void install(String pkg, int versionCode) throws Exception {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "1." + versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        java.io.File apk = java.io.File.createTempFile(pkg, ".apk"); // the server's APK of that version
        try (java.io.InputStream in = new java.net.URL("http://a.appmarket.example/files/" + pkg + "-" + versionCode + ".apk").openStream()) {
            // REPLACE_EXISTING is needed because createTempFile has already created the empty
            // target file.
            java.nio.file.Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Scrolls to the position and lets layout run; the child index is the position minus the first
     * visible one, so position 3 with row 2 first on screen gives child 1.
     */
    static View row(ListView list, int position) throws Exception {
        list.setSelection(position);
        Host.settle(200);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * The topic list page's bridge TopicJsInterface.enterTopic (called as the page's link does) opens the topic; its rows
     * act on each app's state: an older installed app gets the update row whose update downloads and then installs, an app
     * not installed gets the download row whose download completes and then installs, the same version installed opens.
     */
    @Test
    public void topicListEntersTopicWhoseRowsDownloadUpdateAndInstall() throws Exception {
        com.cyvolio.appmarket.TestServers.start();
        install("com.example.chat", 10);
        install("com.example.maps", 21);
        Activity main = Host.startToMain();
        Host.inFront(main);
        Activity topics = Robolectric.buildActivity(TopicActivity.class,
                new Intent().putExtra(TopicActivity.INTENT_URL, "http://a.appmarket.example/topic/list")).setup().get();
        WebView web = Host.find(topics.findViewById(android.R.id.content), WebView.class);
        Object bridge = shadowOf(web).getJavascriptInterface("TopicJsInterface");
        // the page calls the loading bridge on its own thread; the view changes on the UI thread
        FutureTask<Object> stopLoading = new FutureTask<>(() -> ReflectionHelpers.callInstanceMethod(bridge, "stopLoading"));
        new Thread(stopLoading).start();
        stopLoading.get();
        // The bridge's view change is posted to the UI thread, so the looper must run before the
        // visibility is checked.
        Host.settle(100);
        assertEquals(View.GONE, topics.findViewById(R.id.loading_view).getVisibility());
        // a link to the page's own host opens in the page; one to another host opens in the browser
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://a.appmarket.example/topic/list?page=2"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/"));
        assertEquals("http://www.example.org/", shadowOf(topics).getNextStartedActivity().getDataString());
        // Captures the two arguments of the first enterTopic call on the list page, which are
        // passed to the bridge method unchanged.
        Matcher m = Pattern.compile("enterTopic\\('(.*?)', '(.*?)'\\)").matcher(DetailAndCommentTest.get("http://a.appmarket.example/topic/list"));
        assertTrue(m.find());
        Method enter = bridge.getClass().getMethod("enterTopic", String.class, String.class);
        assertTrue(enter.isAnnotationPresent(JavascriptInterface.class));
        enter.setAccessible(true); // the WebView reaches a package-private bridge class's public methods
        enter.invoke(bridge, m.group(1), m.group(2));
        Intent next = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity topic = Launcher.start(next);
        ListView list = Host.find(topic.findViewById(android.R.id.content), ListView.class);
        // Four adapter items; the row checks below use positions 1 to 3.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000));
        Host.settle(500);
        assertTrue(row(list, 1) instanceof TopicAppUpdateItem); // 聊天 1.10 installed, 2.0 offered
        // Maps is installed at version 21, matching the offered version, so its row offers to open
        // it.
        assertEquals("打开", ((TextView) row(list, 2).findViewById(R.id.download_app_item_download)).getText().toString());
        TextView music = row(list, 3).findViewById(R.id.download_app_item_download);
        // Music is not installed, so its row shows "安装" and starts a download when tapped.
        assertEquals("安装", music.getText().toString());

        DownloadServiceHelper helper = DownloadServiceHelper.getInstance(main);
        music.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick(); // mobile traffic
        row(list, 1).findViewById(R.id.topic_app_operate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick(); // update size confirmation
        // Chat's update is the same file as HomeTabTest.CHAT_APK, so one URL covers both the
        // update row and the home tab.
        String[] apks = {"http://a.appmarket.example/files/com.example.music-22.apk", HomeTabTest.CHAT_APK};
        for (String apk : apks) {
            assertTrue(apk, Host.waitFor(() -> helper.queryTaskState(apk) != null && helper.queryTaskState(apk).mTaskState == 6, 20000));
        }
        Host.settle(1500);
        // The music row is checked first, then the chat update row, which has its own operate
        // button.
        for (int position : new int[] {3, 1}) {
            shadowOf(topic).clearNextStartedActivities();
            // Both activities are cleared because the installer intent is read from main, not from
            // the topic page.
            shadowOf(main).clearNextStartedActivities();
            View button = row(list, position).findViewById(position == 1 ? R.id.topic_app_operate : R.id.download_app_item_download);
            button.performClick();
            Host.settle(300);
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals("row " + position, "application/vnd.android.package-archive", install.getType());
        }
    }
}
