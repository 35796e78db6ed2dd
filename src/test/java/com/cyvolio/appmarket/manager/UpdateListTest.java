package com.cyvolio.appmarket.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen shows every row of the update list
public class UpdateListTest {
    static final String PATCH = "http://a.appmarket.example/files/com.example.chat.patch";


    static ListView updates(MainActivity main) {
        return (ListView) main.getManagerView().findViewById(R.id.update_listview);
    }

    /** The shown row of the update list holding the app name. */
    static View row(MainActivity main, String name) {
        ListView list = updates(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder texts = new StringBuilder();
            Phone.texts(list.getChildAt(i), texts);
            if (texts.indexOf(name) >= 0) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown: " + Phone.rows(list));
    }

    static String text(View row) {
        StringBuilder texts = new StringBuilder();
        Phone.texts(row, texts);
        return texts.toString();
    }

    /** The server's newer versions show as updates, the often-run app in its own section above the others. */
    @Test
    public void updatesListedFromServer() throws Exception {
        Phone.installUpdatable();
        Phone.runCount("com.example.chat", 12);
        MainActivity main = Phone.openManager();
        assertEquals("常用应用（1） 一键升级 聊天 1.0 →2.0 修复已知问题，提升稳定性 升级 |\n"
                + "不常用应用（2） 一键升级 音乐播放器 1.2 →2.2 修复已知问题，提升稳定性 升级 |\n"
                + "地图导航 1.1 →2.1 建议升级 升级 |\n", Phone.rows(updates(main)).replaceAll("\\d+B ", "").replace("→ ", "→"));
    }

    /**
     * A row's upgrade fetches the server's patch through the download service, which rebuilds the new APK from the
     * installed one; the row's button then hands that APK to the package installer.
     */
    @Test
    public void upgradeRowDownloadsPatchAndInstalls() throws Exception {
        Phone.installUpdatable();
        MainActivity main = Phone.openManager();
        row(main, "聊天").findViewById(R.id.operator_btn).performClick();
        DownloadServiceHelper downloads = DownloadServiceHelper.getInstance(main);
        assertTrue(Phone.settle(20000, () -> {
            TaskInfo task = downloads.queryTaskState(PATCH);
            return task != null && task.mTaskState == 6;
        }));
        String apk = downloads.queryTaskState(PATCH).getFilePath();
        assertArrayEquals(Files.readAllBytes(Phone.apk("com.example.chat-20.apk").toPath()), Files.readAllBytes(new File(apk).toPath()));
        shadowOf(main).clearNextStartedActivities();
        row(main, "聊天").findViewById(R.id.operator_btn).performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk, install.getData().getPath());
    }

    /** One-click update of a section queues every app of it for download and greys the section's button. */
    @Test
    public void oneClickUpdateQueuesSection() throws Exception {
        Phone.installUpdatable();
        MainActivity main = Phone.openManager();
        View button = row(main, "不常用应用").findViewById(R.id.btn_oneclick_update);
        button.performClick();
        assertFalse(button.isEnabled());
        DownloadServiceHelper downloads = DownloadServiceHelper.getInstance(main);
        assertTrue(Phone.settle(5000, () -> downloads.queryTaskState(PATCH) != null
                && downloads.queryTaskState("http://a.appmarket.example/files/com.example.maps.patch") != null
                && downloads.queryTaskState("http://a.appmarket.example/files/com.example.music.patch") != null));
    }

    /** Long press, "ignore update", confirm: stored per package and installed version, the row leaves the list. */
    @Test
    public void ignoreUpdateStoredAndHidden() throws Exception {
        Phone.installUpdatable();
        MainActivity main = Phone.openManager();
        row(main, "地图导航").findViewById(R.id.app_bg).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_ignore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Phone.settle(1000, () -> false);
        assertTrue(main.getSharedPreferences("IgnoreAppUpdateByManual", 0).getBoolean("com.example.maps_11", false));
        String rows = Phone.rows(updates(main));
        assertTrue(rows, rows.contains("不常用应用（2）") && !rows.contains("地图导航"));
    }

    /** The manager tab's badge counts the often-used apps' updates, or all of them once the setting allows. */
    @Test
    public void managerBadgeCountsUpdates() throws Exception {
        Phone.installUpdatable();
        Phone.runCount("com.example.chat", 12);
        MainActivity main = Phone.openManager();
        assertEquals("1", badge(main));
        SettingController.getInstance().setOnlyNotifyCommonApp(main, false);
        Phone.controller.pause().resume(); // back to the main screen after changing the setting
        assertEquals("3", badge(main));
    }

    static String badge(MainActivity main) {
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        TextView badge = (TextView) tabs.getChildTabViewAt(2).findViewById(R.id.bottom_text);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** On a mobile network (downloads there not allowed by default) the upgrade asks first and downloads on "continue". */
    @Test
    public void upgradeOnMobileNetworkAsksFirst() throws Exception {
        // an app no other test downloads (the download engine's tasks outlive a test in this JVM); no patch: the zip
        Phone.install("com.example.camera", "相机美颜", "0.5", 5, System.currentTimeMillis() - 30 * Phone.DAY,
                "com.example.camera-23.apk");
        MainActivity main = Phone.openManager();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        row(main, "相机美颜").findViewById(R.id.operator_btn).performClick();
        DownloadServiceHelper downloads = DownloadServiceHelper.getInstance(main);
        String zip = "http://a.appmarket.example/files/com.example.camera.zip";
        Phone.settle(1000, () -> false);
        assertNull(downloads.queryTaskState(zip));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(Phone.settle(5000, () -> downloads.queryTaskState(zip) != null));
    }
}
