/*
 * Tests the download path under Robolectric: tasks are created through DownloadServiceHelper, run
 * by the bound DownloadService and its engine, and fetched from the test servers under FILES.
 * Every state change and batch answer that the helper posts lands on one main-looper Handler,
 * which copies each Message into got. waitFor polls got for a what code (and, for 511, a task id
 * and state) and removes the match, so a later wait for the same values finds the next message.
 * ready() must run first, because it binds the service and registers that handler. The static
 * helpers are shared with DownloadScreenTest.
 */
package com.cyvolio.appmarket.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import com.cyvolio.appmarket.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.tab.download.DownloadActivity;
import com.cyvolio.appmarket.app.tab.download.DownloadNotificationManager;
import com.cyvolio.appmarket.classify.model.PatchInfo;
import com.cyvolio.appmarket.classify.model.ZipInfo;
import com.cyvolio.appmarket.downloadengine.BatchOperationResult;
import com.cyvolio.appmarket.downloadengine.DownloadEngine;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.helper.PendingQueue;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Downloads through the program's DownloadServiceHelper, its service and engine, from the market server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Base URL of the files the test servers publish; served, app and patched build their names
     * under it.
     */
    static final String FILES = "http://a.appmarket.example/files/";
    DownloadServiceHelper helper;
    DownloadService service;
    /**
     * Copies of every message the handler receives, in arrival order; waitFor removes each one it
     * returns.
     */
    final List<Message> got = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) makes a copy, because the looper recycles the original once
            // handleMessage returns.
            got.add(Message.obtain(msg));
        }
    };

    @Before
    public void ready() throws Exception {
        TestServers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        helper = DownloadServiceHelper.getInstance(RuntimeEnvironment.getApplication());
        // The one-element array lets the lambda store the started service, and await polls it
        // until the start observer has fired.
        DownloadService[] ready = {null};
        helper.addServiceStartFinishObserver(s -> ready[0] = s);
        await(() -> ready[0] != null);
        service = ready[0];
        // From here on, every task-state message and batch answer is sent to got through this
        // handler.
        helper.addTaskStateChangedObserver(handler);
        // the device's task list: the market in front
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The main screen is listed as the front task; the background tests replace it with
        // another task or with an empty list.
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(front));
        // Every test starts on a connected mobile network; tests that need Wi-Fi or no network
        // call network() again.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls done for up to 30 s. Each round advances the main looper by 100 ms, running posted and
     * delayed work, and then sleeps 50 ms of real time so the engine's threads can progress. It
     * fails with "timed out" once the real deadline has passed.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Waits for a message what (and for 511 the task state) about the task. */
    Message waitFor(int what, int taskId, int state) throws InterruptedException {
        // The array carries the match out of the lambda.
        Message[] found = {null};
        await(() -> {
            for (Message m : got) {
                // Codes other than 511 match on what alone, so waitFor(100, 0, 0) takes the oldest
                // 100 for any task; a 511 message must also carry a TaskInfo with the given id and
                // state.
                if (m.what == what && (what != 511 || ((TaskInfo) m.obj).mTaskId == taskId && ((TaskInfo) m.obj).mTaskState == state)) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        // Removing the match lets the same call wait again for a later message, as with state 2
        // twice or 8 and then 7.
        got.remove(found[0]);
        return found[0];
    }

    /**
     * Fetches a served file whole, giving the expected bytes and sizes.
     */
    static byte[] served(String name) throws Exception {
        try (InputStream in = new URL(FILES + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The file URL is pkg-code.apk under FILES; for example, com.example.chat and 20 give FILES +
     * com.example.chat-20.apk. The size is the real served length, so that file must exist on the
     * server.
     */
    static AppInfo app(String title, String pkg, String version, int code) throws Exception {
        AppInfo info = new AppInfo();
        info.title = title;
        info.packageName = pkg;
        info.version = version;
        info.versionCode = code;
        info.fileUrl = FILES + pkg + "-" + code + ".apk";
        info.size = served(pkg + "-" + code + ".apk").length;
        return info;
    }

    /** Sets the device's network for every context the program holds (the service's, the application's). */
    void network(NetworkInfo info) {
        // Sets the network on each context's ConnectivityManager shadow; null means there is no
        // active network.
        for (Context c : new Context[] {service, RuntimeEnvironment.getApplication(), XLMarketApplication.getInstance()}) {
            shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        }
        // The engine keeps its own network type apart from the shadows, so without this call it
        // would go on using the old one.
        helper.setEtmNetType(NetworkUtil.getNetworkType(service)); // as SettingController's connectivity receiver does
    }

    static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }

    /**
     * Asserts that the request was accepted, then returns the task id carried in arg1 of the next
     * 100 answer.
     */
    int create(String url, AppInfo info) throws Exception {
        assertTrue(helper.createAppDownloadTaskByUrl(url, info, handler));
        return waitFor(100, 0, 0).arg1;
    }

    /** Jobs 1, 3 (plain APK), 4: the download answers 100 with its id, stores its record, completes with the server's bytes and opens the installer. */
    @Test
    public void apkDownloadCompletesAndOpensInstaller() throws Exception {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        AppInfo info = app("聊天", "com.example.chat", "2.0", 20);
        int id = create(info.fileUrl, info);
        AppDownloadRecord record = (AppDownloadRecord) DownloadRecordHelper.getInstance().getRecord(id);
        assertEquals("com.example.chat", record.appInfo.packageName);
        // downloadType is 0 for a plain APK URL, against 1 for the zip download below.
        assertEquals(0, record.downloadType);
        TaskInfo done = (TaskInfo) waitFor(511, id, 6).obj;
        // The file name is the title followed by the version.
        assertEquals("聊天2.0", done.mFileName);
        assertArrayEquals(served("com.example.chat-20.apk"), Files.readAllBytes(new File(done.getFilePath()).toPath()));
        assertEquals(6, DownloadRecordHelper.getInstance().getRecord(id).verifyStatus);
        // The next activity recorded on the screen's shadow must be a view intent for the finished
        // APK, with the package-archive type and the file's path.
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(done.getFilePath(), install.getData().getPath());
    }

    /** Job 3: a zip download is uncompressed into the APK, the saved bytes are added up; then deleted with its file. */
    @Test
    public void zipDownloadBuildsApkAndCountsSavedBytes() throws Exception {
        AppInfo info = app("地图导航", "com.example.maps", "2.1", 21);
        // Declaring a size larger than the zip is what makes the saved total grow: a declared
        // 1000000 with a 400000-byte zip adds 600000.
        info.size = 1000000; // as the server's list would give it for a real app
        info.zipInfo = new ZipInfo();
        info.zipInfo.url = FILES + "com.example.maps.zip";
        info.zipInfo.size = served("com.example.maps.zip").length;
        // The total is read before the download, so the check below compares a difference and not
        // an absolute value.
        SharedPreferences saved = service.getSharedPreferences(DownloadEngine.TOTAL_SAVED_PREFERENCE, Context.MODE_PRIVATE);
        long before = saved.getLong(DownloadEngine.TOTAL_SAVED_KEY, 0);
        int id = create(info.zipInfo.url, info);
        assertEquals(1, ((AppDownloadRecord) DownloadRecordHelper.getInstance().getRecord(id)).downloadType);
        TaskInfo done = (TaskInfo) waitFor(511, id, 6).obj;
        // The task name keeps the .zip suffix, while the file at getFilePath holds the unzipped
        // APK.
        assertEquals("地图导航2.1.zip", done.mFileName);
        assertArrayEquals(served("com.example.maps-21.apk"), Files.readAllBytes(new File(done.getFilePath()).toPath()));
        assertEquals(before + info.size - info.zipInfo.size, saved.getLong(DownloadEngine.TOTAL_SAVED_KEY, 0));

        // Passing true also removes the file; 99 answers the delete.
        helper.deleteTasks(new ArrayList<>(List.of(id)), true, handler);
        waitFor(99, 0, 0);
        assertFalse(new File(done.mFilePath + done.mFileName).exists());
        assertNull(DownloadRecordHelper.getInstance().getRecord(id));
    }

    /**
     * Works like app, but also attaches the pkg.patch file under FILES with its served length.
     */
    AppInfo patched(String title, String pkg, String version, int code) throws Exception {
        AppInfo info = app(title, pkg, version, code);
        info.patchInfo = new PatchInfo();
        info.patchInfo.url = FILES + pkg + ".patch";
        info.patchInfo.size = served(pkg + ".patch").length;
        return info;
    }

    /** Job 3: a patch download is applied to the installed older APK and turns ready. */
    @Test
    public void patchDownloadIsAppliedToInstalledApk() throws Exception {
        // Writes the version-10 APK to a temp file and registers it with the package manager as
        // the installed com.example.chat, with sourceDir pointing at it, so the patch has a base
        // to apply to.
        File old = File.createTempFile("installed", ".apk");
        Files.write(old.toPath(), served("com.example.chat-10.apk"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.chat";
        installed.versionCode = 10;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.sourceDir = old.getPath();
        shadowOf(service.getPackageManager()).installPackage(installed);
        AppInfo info = patched("聊天", "com.example.chat", "2.0", 20);
        int id = create(info.patchInfo.url, info);
        TaskInfo done = (TaskInfo) waitFor(511, id, 6).obj;
        // The patched result must match the served version-20 APK byte for byte.
        assertArrayEquals(served("com.example.chat-20.apk"), Files.readAllBytes(new File(done.getFilePath()).toPath()));
    }

    /** Build failure: a patch for an app that is not installed turns build-failed (7) and the record says so. */
    @Test
    public void patchWithoutInstalledApkFailsBuild() throws Exception {
        AppInfo info = patched("音乐播放器", "com.example.music", "2.2", 22);
        int id = create(info.patchInfo.url, info);
        // The record's verifyStatus reaches 8 on its own schedule, so it is polled after the 7
        // message has arrived.
        waitFor(511, id, 7);
        await(() -> DownloadRecordHelper.getInstance().getRecord(id).verifyStatus == 8);
    }

    /** Job 2 and 5: without network a task waits paused (type 10); the user's pause makes it type 11; resumed on Wi-Fi it completes; a delete of an unlisted id leaves it; deleted without its file. */
    @Test
    public void pauseResumeAndDeleteKeepingFile() throws Exception {
        // There is no network from the start, so the task is created waiting.
        network(null);
        AppInfo info = app("文件管家", "com.example.files", "2.4", 24);
        int id = create(info.fileUrl, info);
        assertEquals(10, ((TaskInfo) waitFor(511, id, 2).obj).mPausedType);
        assertEquals(2, helper.queryTaskState(info.fileUrl).mTaskState);

        // The user's pause answers 98 with a batch result; afterwards the record's stopType is 6
        // and the paused type has changed from 10 to 11.
        helper.pauseNetworkWaitingTask(id, handler);
        assertTrue(((BatchOperationResult) waitFor(98, 0, 0).obj).mSuccessList.contains(id));
        assertEquals(6, DownloadRecordHelper.getInstance().getRecord(id).stopType);
        assertEquals(11, helper.queryTaskState(info.fileUrl).mPausedType);

        network(wifi());
        // The resume answers 97, and on Wi-Fi the task then runs to state 6 with progress 100.
        helper.resumeTasks(new ArrayList<>(List.of(id)), handler);
        assertTrue(((BatchOperationResult) waitFor(97, 0, 0).obj).mSuccessList.contains(id));
        TaskInfo done = (TaskInfo) waitFor(511, id, 6).obj;
        assertEquals(100, helper.getTaskProgress(done));

        helper.deleteTasks(new ArrayList<>(List.of(id + 1000)), true, handler); // an id the list no longer holds
        // The 99 answer lists the deleted tasks; here the list is empty, and both the file and the
        // task remain.
        assertTrue(((List<?>) waitFor(99, 0, 0).obj).isEmpty());
        assertTrue(new File(done.getFilePath()).exists());
        assertNotNull(helper.queryTaskState(info.fileUrl));

        // With false, the task is removed but its file stays on disk.
        helper.deleteTasks(new ArrayList<>(List.of(id)), false, handler);
        assertEquals(id, ((TaskInfo) ((List<?>) waitFor(99, 0, 0).obj).get(0)).mTaskId);
        assertTrue(new File(done.getFilePath()).exists());
        assertNull(helper.queryTaskState(info.fileUrl));
    }

    /** Job 5: a task made on Wi-Fi waits for Wi-Fi (paused type 9) on mobile data and resumes when Wi-Fi is back. */
    @Test
    public void wifiTaskWaitsForWifiOnMobileData() throws Exception {
        network(wifi());
        helper.setEtmNetType(-1); // the engine has no network yet: the task is created waiting
        AppInfo info = app("天气预报", "com.example.weather", "2.5", 25);
        int id = create(info.fileUrl, info);
        waitFor(511, id, 2);
        // createNet records the network at creation; here it must read 3.
        assertEquals(3, DownloadRecordHelper.getInstance().getRecord(id).createNet);

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        helper.handleNetworkChange(); // as NetChangeTaskManager does on a connectivity change
        // On mobile data, the Wi-Fi-created task stays paused, now with type 9.
        assertEquals(9, ((TaskInfo) waitFor(511, id, 2).obj).mPausedType);

        network(wifi());
        helper.handleNetworkChange();
        waitFor(511, id, 6);
    }

    /** Job 4: finished in the background with no network, it is announced by notification 3 (opens the installer), a second one by the summary 2. */
    @Test
    public void notificationsWhenFinishedInBackgroundWithoutNetwork() throws Exception {
        // With a launcher as the front task, the market is not in front.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
        AudioManager audio = (AudioManager) XLMarketApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL); // the sound plays, no vibration
        DownloadNotificationManager.getInstance().setDownloadFinishNotification();
        NotificationManager notifications = (NotificationManager) XLMarketApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the shadows lose the network; network() is not called, so the engine keeps the type
        // set in ready() and goes on downloading.
        for (Context c : new Context[] {service, RuntimeEnvironment.getApplication(), XLMarketApplication.getInstance()}) {
            shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        } // the engine still downloads: its own network state is not told

        AppInfo info = app("相机美颜", "com.example.camera", "2.3", 23);
        TaskInfo done = (TaskInfo) waitFor(511, create(info.fileUrl, info), 6).obj;
        // Notification 3 announces a single finished task; its sound is on, it has no vibration,
        // and its content intent opens the file.
        Notification single = shadowOf(notifications).getNotification(3);
        assertEquals(0, single.defaults & Notification.DEFAULT_VIBRATE);
        Intent open = shadowOf(single.contentIntent).getSavedIntent();
        assertEquals(done.getFilePath(), open.getData().getPath());

        info = app("新闻头条", "com.example.news", "2.6", 26);
        waitFor(511, create(info.fileUrl, info), 6);
        // After a second finish, notification 3 is gone and summary 2 opens the download list.
        assertNull(shadowOf(notifications).getNotification(3));
        Intent list = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        assertEquals("application/browseDownloadList", list.getType());
    }

    /** Job 4: finished with a network after the user left, the device listing no running task: no installer over another app, the APK waits for the next resume. */
    @Test
    public void finishedWithNoRunningTaskWaitsForResume() throws Exception {
        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().pause().stop().get(); // the user left the market
        // An empty task list means no app is in front.
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
        AppInfo info = app("日历", "com.example.calendar", "3.3", 33);
        TaskInfo done = (TaskInfo) waitFor(511, create(info.fileUrl, info), 6).obj;
        // The finished path is put on the pending queue, and pollPending also takes it off; no
        // installer is started.
        await(() -> done.getFilePath().equals(PendingQueue.getInstance().pollPending())); // what BaseActivity.onResume offers
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The list row of the download screen that shows this title, or null. */
    static View row(Activity screen, String title) {
        // Runs the pending main-looper work so that the list has bound its current data before the
        // views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // Measures and lays out the window at 480×800 so the list creates its rows;
        // findViewsWithText only searches views that already exist.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Climbs from the matching text view to the direct child of the nearest AbsListView,
            // which is the row; a match that is outside any list moves the loop on to the next
            // match.
            while (v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) {
                v = (View) v.getParent();
            }
            if (v.getParent() instanceof AbsListView) {
                return v;
            }
        }
        return null;
    }

    /**
     * Joins the text of every shown TextView (buttons included) in depth-first order, each
     * followed by "|". Hidden text views add nothing, and a view that is neither a TextView nor a
     * ViewGroup gives an empty string.
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return v.isShown() ? ((TextView) v).getText() + "|" : "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** Job 6: the download screen lists a waiting task with its button; a click pauses it, the next resumes it, and it moves to the finished rows with "安装". */
    @Test
    public void downloadScreenRowsAndButtons() throws Exception {
        // There is no network, so the task is listed as waiting, with a pause button.
        network(null);
        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        AppInfo info = app("浏览器", "com.example.browser", "2.9", 29);
        int id = create(info.fileUrl, info);
        waitFor(511, id, 2);
        String shown = texts(row(screen, "浏览器"));
        assertTrue(shown, shown.contains("等待网络中") && shown.contains("暂停"));

        // The first click pauses the task; the state stays 2, but the row now shows the paused
        // labels.
        row(screen, "浏览器").findViewById(R.id.operate_btn).performClick();
        waitFor(511, id, 2);
        shown = texts(row(screen, "浏览器"));
        assertTrue(shown, shown.contains("已暂停") && shown.contains("继续下载"));

        // Wi-Fi is set before the second click, so the resume runs and the download finishes.
        network(wifi());
        row(screen, "浏览器").findViewById(R.id.operate_btn).performClick();
        waitFor(511, id, 6);
        shown = texts(row(screen, "浏览器"));
        assertTrue(shown, shown.contains("安装"));
    }

    /** Error path: a URL the engine cannot download answers 101 with code 102439 and stores no record. */
    @Test
    public void badUrlAnswers101() throws Exception {
        AppInfo info = app("视频播放", "com.example.player", "2.7", 27);
        // The request is still accepted (true), but the engine then answers 101 with 102439 in
        // arg1, and queryTaskState finds no task for the URL.
        info.fileUrl = "market://com.example.player";
        assertTrue(helper.createAppDownloadTaskByUrl(info.fileUrl, info, handler));
        assertEquals(102439, waitFor(101, 0, 0).arg1);
        assertNull(helper.queryTaskState(info.fileUrl));
    }
}
