/*
 * Download tests that reuse DownloadTest's setup through the instance d, which @Before readies
 * before each test, then exercise DownloadServiceHelper, the task handlers, dialogs,
 * notifications, PackageHelper and the record store. The static helpers show the latest dialog
 * only if it is showing, fake a launcher in front so the app counts as in the background, and
 * build numbered offline AppInfo objects. Several tests reset static state by reflection (the
 * helper's handlePausedTasksInvoked flag and SignatureManager's instance) or set static flags such
 * as BaseActivity.isRootAlarm, so results depend on those being set before the step under test.
 * Time is driven through the main looper's idleFor, alongside short real sleeps where background
 * threads run.
 */
package com.cyvolio.appmarket.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationHomepageActivity;
import com.cyvolio.appmarket.app.tab.classify.ttpod.MusicInfo;
import com.cyvolio.appmarket.app.tab.download.DefaultTaskHandler;
import com.cyvolio.appmarket.app.tab.download.DownloadActivity;
import com.cyvolio.appmarket.app.tab.download.DownloadNotificationManager;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadcache.DownloadCacheLoader;
import com.cyvolio.appmarket.downloadcache.DownloadDbHelper;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.helper.SignatureManager;
import com.cyvolio.appmarket.util.root.RootInstallHelper;
import android.widget.TextView;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The download rules and paths beyond DownloadTest: music, root, observers, installs, resume and disk rules, signature guard, package helpers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    /**
     * One DownloadTest per test instance. Its ready() and helper are reused so setup matches
     * DownloadTest's.
     */
    final DownloadTest d = new DownloadTest();
    DownloadServiceHelper helper;

    @Before
    public void ready() throws Exception {
        d.ready();
        // Keeps the same DownloadServiceHelper that d readied, so every call below goes to that
        // instance.
        helper = d.helper;
    }

    static Dialog dialog() {
        // Runs queued main-looper work first so a dialog posted by the step under test is shown
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was ever shown and when the latest one is no longer
        // showing, so a dismissed dialog counts as none.
        return shown != null && shown.isShowing() ? shown : null;
    }

    static void background(Context service) {
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        // The only reported task has the launcher on top, so the app looks like it is in the
        // background to checks made through this context.
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
    }

    /**
     * Every field follows n: offline("com.example.many", 3) gives title 应用3, package
     * com.example.many3, version 1.3, versionCode 3, size 1000 and url FILES +
     * "com.example.many3.apk".
     */
    static AppInfo offline(String pkg, int n) {
        AppInfo info = new AppInfo();
        info.title = "应用" + n;
        info.packageName = pkg + n;
        info.version = "1." + n;
        info.versionCode = n;
        info.size = 1000;
        info.fileUrl = DownloadTest.FILES + pkg + n + ".apk";
        return info;
    }



    /** Job 4: finished in the foreground a GPK goes to Muzhiwan (not installed: its download dialog); two in the background ring and are offered by "install 2 apps?" on resume. */
    @Test
    public void gpkAndPendingInstallDialogWithSound() throws Exception {
        // A DownloadActivity in front gives dialogs and started activities a screen to attach to.
        BaseActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        AppInfo gpk = DownloadTest.app("控制台", "com.example.console", "4.4", 44);
        gpk.fileUrl = DownloadTest.FILES + "com.example.console-44.gpk";
        gpk.isGpk = true;
        d.waitFor(511, d.create(gpk.fileUrl, gpk), 6);
        // Finished in the foreground with the helper absent, the GPK shows a dialog and starts no
        // activity.
        assertNotNull(dialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
        dialog().dismiss();

        background(d.service);
        // Counts MediaPlayer creations through Robolectric's shadow listener. The one-element
        // array lets the lambda add to it.
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        ((AudioManager) XLMarketApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        DownloadNotificationManager.getInstance().setDownloadFinishNotification();
        for (Context c : new Context[] {d.service, RuntimeEnvironment.getApplication(), XLMarketApplication.getInstance()}) {
            // No active network on any of the three contexts during the two background downloads.
            shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        for (String[] a : new String[][] {{"相机美颜", "com.example.camera", "2.3", "23"}, {"新闻头条", "com.example.news", "2.6", "26"}}) {
            AppInfo info = DownloadTest.app(a[0], a[1], a[2], Integer.parseInt(a[3]));
            d.waitFor(511, d.create(info.fileUrl, info), 6);
        }
        // Two downloads finish in the background, yet exactly one MediaPlayer is created.
        assertEquals(1, players[0]);

        // Building a new activity runs its resume, which raises the pending-install dialog for the
        // two APKs.
        screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Dialog ask = dialog();
        String shown = DownloadTest.texts(ask.getWindow().getDecorView());
        // The dialog names the last app, 新闻头条, and shows the count 2.
        assertTrue(shown, shown.contains("新闻头条") && shown.contains("2"));
        ask.findViewById(R.id.btn_right).performClick();
        Intent install = shadowOf(screen).getNextStartedActivity();
        // The right button starts an intent typed as an APK, the standard Android package-archive
        // MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Job 5 and the network rules: 3 s after the start finishes, tasks the app paused resume on a network; a task the user paused stays. */
    @Test
    public void autoResumeThreeSecondsAfterStart() throws Exception {
        // With no network set, both tasks are created while offline.
        d.network(null);
        int waiting = d.create(offline("com.example.wait", 1).fileUrl, offline("com.example.wait", 1));
        int user = d.create(offline("com.example.user", 2).fileUrl, offline("com.example.user", 2));
        d.waitFor(511, user, 2);
        // The user task is paused through the helper's own call, which marks it as paused by the
        // user, unlike the waiting task.
        helper.pauseNetworkWaitingTask(user, d.handler);
        d.waitFor(98, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS); // the first start's own check has run
        d.network(DownloadTest.wifi());
        helper.pauseTasksByApp(new ArrayList<>(List.of(waiting)), null); // the engine holds it paused until resumed
        // The flag is static (set on null). Clearing it lets the restarted engine run its
        // paused-task handling again.
        Field invoked = DownloadServiceHelper.class.getDeclaredField("handlePausedTasksInvoked");
        invoked.setAccessible(true);
        invoked.set(null, false);
        // The private handler field is read by its name as it stands. WHAT_START_ENGINE on it
        // restarts the engine the way the service start does.
        Field starter = DownloadServiceHelper.class.getDeclaredField("mSerivceHandler");
        starter.setAccessible(true);
        ((android.os.Handler) starter.get(helper)).sendEmptyMessage(DownloadServiceHelper.WHAT_START_ENGINE);
        // 2900 ms of looper time plus a 300 ms real sleep is still short of 3 s, so the waiting
        // task must still be in state 2.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertEquals(2, helper.queryTaskState(offline("com.example.wait", 1).fileUrl).mTaskState);
        d.got.clear();
        // 200 more ms passes the 3 s mark, after which the waiting task must leave state 2.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        DownloadTest.await(() -> helper.queryTaskState(offline("com.example.wait", 1).fileUrl).mTaskState != 2);
        // The user-paused task is still in state 2 after the resume.
        assertEquals(2, helper.queryTaskState(offline("com.example.user", 2).fileUrl).mTaskState);
    }




    /** Job 1: a song of the music page downloads as singer_song.mp3 into a music record; no su here, so the first app download takes the code's no-root path: no prompt, no prompt flag. */
    @Test
    public void musicDownloadAndNoRootPath() throws Exception {
        String page = new String(new URL("http://m.ttpod.com/").openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Finds the first http url ending in song- plus eight uppercase hex digits and .mp3. The
        // class [^"&;] keeps the match from running past an attribute's quote or into an entity.
        Matcher url = Pattern.compile("http[^\"&;]*song-[0-9A-F]{8}\\.mp3").matcher(page);
        assertTrue(page, url.find()); // the first song: 夏日微风 by 林小雨
        MusicInfo song = new MusicInfo();
        song.singer = "林小雨";
        song.songName = "夏日微风";
        // The MusicInfo is built by hand with only singer, song name and url, the fields the file
        // name and download need.
        song.url = url.group();
        assertTrue(helper.createMusicDownloadTaskByUrl(song.url, song, d.handler));
        // The arg1 of the message waited on first carries the new task id used for the record
        // lookup and the finish wait.
        int id = d.waitFor(100, 0, 0).arg1;
        assertEquals("music", DownloadRecordHelper.getInstance().getRecord(id).type);
        TaskInfo done = (TaskInfo) d.waitFor(511, id, 6).obj;
        // The name is singer + "_" + songName + ".mp3", here 林小雨 + _ + 夏日微风 + .mp3.
        assertEquals("林小雨_夏日微风.mp3", done.mFileName);
        try (java.io.InputStream in = new URL(song.url).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(done.getFilePath()).toPath()));
        }

        // Clearing the static flag first means the true at the assert below must come from this
        // app download.
        BaseActivity.isRootAlarm = false;
        Robolectric.buildActivity(DownloadActivity.class).setup();
        AppInfo info = DownloadTest.app("输入法", "com.example.ime", "2.8", 28);
        d.create(info.fileUrl, info);
        // The checks are only meaningful when no su is found, which this assert confirms first.
        assertFalse(RootInstallHelper.isDeviceRooted()); // no /system/bin/su or /system/xbin/su
        assertTrue(BaseActivity.isRootAlarm);
        assertNull(dialog());
        // Besides setting isRootAlarm, the no-root path shows no dialog and leaves the
        // auto-install prompt flag unset.
        assertFalse(RootInstallHelper.hasRootAutoInstallAlarmFlag());
    }

    /** Job 5: disk full: the create error's toast, notification 74 in the background (opens the check-up), and the dialog that opens the check-up. */
    @Test
    public void diskFullToastNotificationAndDialog() throws Exception {
        // The handler is called directly with crafted messages, so the engine does not have to
        // fail for real.
        DefaultTaskHandler handler = new DefaultTaskHandler(); // the engine's default handler
        handler.handleMessage(Message.obtain(null, 101, 3173, 0));
        // The expected text is read from the string resource, so it follows the resource and not a
        // copy in the test.
        assertEquals(XLMarketApplication.getInstance().getString(R.string.task_disk_space_not_enough),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The activity is built then paused before the 511 message, the background case that posts
        // notification 74.
        Robolectric.buildActivity(DownloadActivity.class).setup().pause();
        handler.handleMessage(Message.obtain(null, 511, 3173, 0));
        NotificationManager nm = (NotificationManager) XLMarketApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(MobileExaminationHomepageActivity.class.getName(),
                shadowOf(shadowOf(nm).getNotification(74).contentIntent).getSavedIntent().getComponent().getClassName());

        BaseActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        TaskInfo failed = new TaskInfo();
        failed.mTaskState = 4;
        failed.mTaskFailedCode = 3173;
        // A TaskInfo in state 4 with code 3173 is passed to the helper's failure handling with a
        // screen in front, which shows the dialog.
        helper.handleTaskDownloadFail(failed);
        dialog().findViewById(R.id.btn_right).performClick();
        assertEquals(MobileExaminationHomepageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 5: more than 20 paused tasks show the clean-up dialog, then not again within 3 days; after 3 days again, and "全部清除" deletes them. */
    @Test
    public void over20PausedDialogAtMostEvery3Days() throws Exception {
        // Removing "time" means no earlier dialog time is stored, so the first time the count
        // passes 20 nothing holds it back.
        SharedPreferences log = d.service.getSharedPreferences("deletelog", Context.MODE_PRIVATE); // the helper's (first test's) application
        log.edit().remove("time").commit();
        Robolectric.buildActivity(DownloadActivity.class).setup();
        d.network(null);
        // Creates numbered offline tasks while at most 20 are paused, asserting there is no dialog
        // before each one. The loop ends with 21 paused, and the dialog is read right after.
        for (int i = 1; helper.getAllPausedTasks().size() <= 20; i++) {
            assertNull(dialog());
            AppInfo info = offline("com.example.many", i);
            d.waitFor(511, d.create(info.fileUrl, info), 2);
        }
        String shown = DownloadTest.texts(dialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("全部清除"));
        dialog().dismiss();
        // A second check right after the first one shows nothing, because it falls inside the
        // 3-day window.
        helper.handlePausedTasksOver20();
        assertNull(dialog());
        // Backdates "time" by 3 × 24 × 3600 × 1000 = 259,200,000 ms plus 1,000 ms, just past the
        // window, so the next check shows the dialog.
        log.edit().putLong("time", System.currentTimeMillis() - 3L * 24 * 3600 * 1000 - 1000).commit();
        helper.handlePausedTasksOver20();
        dialog().findViewById(R.id.btn_right).performClick();
        // The right button, 全部清除, must delete every paused task. The deletion happens off the
        // calling thread, so the test polls for it.
        DownloadTest.await(() -> helper.getAllPausedTasks().isEmpty());
    }

    /** Job 8: an APK whose signature differs from the installed app's shows the certificate dialog; "uninstall" starts the removal, and after it the next resume installs the APK. */
    @Test
    public void signatureGuardAndPendingInstallOnResume() throws Exception {
        Field single = SignatureManager.class.getDeclaredField("instance"); // as in a new process: held by this test's application
        single.setAccessible(true);
        // Clearing the static instance before init binds SignatureManager to this test's
        // application.
        single.set(null, null);
        SignatureManager.init(XLMarketApplication.getInstance());
        AppInfo info = DownloadTest.app("聊天", "com.example.chat", "2.0", 20);
        TaskInfo done = (TaskInfo) d.waitFor(511, d.create(info.fileUrl, info), 6).obj;
        BaseActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.chat";
        installed.versionCode = 10;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // An installed version 10 with signature 0a0b, against which the downloaded APK is
        // checked.
        installed.signatures = new Signature[] {new Signature("0a0b")};
        shadowOf(screen.getPackageManager()).installPackage(installed);
        // Records a different signature for the downloaded path, so the install check sees a
        // mismatch.
        SignatureManager.getInstance().saveSignature(done.getFilePath(), new Signature("0c0d")); // the test APKs are unsigned

        // The call returns false when the install is held back for the certificate dialog.
        assertFalse(PackageHelper.installWithSignatureCheck(screen, done.getFilePath()));
        Dialog guard = dialog();
        assertTrue(DownloadTest.texts(guard.getWindow().getDecorView()).contains(screen.getString(R.string.certificate_problem)));
        guard.findViewById(R.id.btn_right).performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(screen.getPackageManager()).removePackage("com.example.chat");
        // The removal broadcast goes through the application, and idling the looper lets its
        // receivers run before the next resume.
        XLMarketApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        shadowOf(Looper.getMainLooper()).idle();

        // The new activity's resume installs the held APK. After 300 ms of looper time, the
        // install intent's data path is the downloaded file.
        screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(done.getFilePath(), shadowOf(screen).getNextStartedActivity().getData().getPath());
    }

    /** Job 9 and the rules: version compare 2/3/4/5; the record store round trip; the legacy table moves into it. */
    @Test
    public void versionCompareRecordStoreAndLegacyMigration() throws Exception {
        Context c = XLMarketApplication.getInstance();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.torch";
        installed.versionCode = 34;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(c.getPackageManager()).installPackage(installed);
        // Against the installed 34, codes 33, 34 and 35 expect 5, 4 and 3, since 38 - code maps
        // newer, same and older.
        for (int code = 33; code <= 35; code++) { // the installed 34 is newer, the same, older
            AppInfo info = offline("com.example.torch", code);
            info.packageName = "com.example.torch";
            assertEquals(38 - code, PackageHelper.compareWithPackageManager(c, info));
        }
        // A package that is not installed compares as 2.
        assertEquals(2, PackageHelper.compareWithPackageManager(c, offline("com.example.none", 1)));

        AppDownloadRecord record = new AppDownloadRecord();
        record.appInfo = offline("com.example.store", 7);
        record.createNet = 3;
        record.stopType = 6;
        record.verifyStatus = 8;
        record.downloadType = 0;
        DownloadRecordHelper.getInstance().putRecord(9001, record);
        // The reload runs between put and get, so the assertions cover the values read after a
        // reload.
        DownloadRecordHelper.getInstance().reloadAll();
        AppDownloadRecord back = (AppDownloadRecord) DownloadRecordHelper.getInstance().getRecord(9001);
        assertEquals("com.example.store7", back.appInfo.packageName);
        assertEquals(3, back.createNet);
        assertEquals(6, back.stopType);
        assertEquals(8, back.verifyStatus);

        DownloadDbHelper legacy = new DownloadDbHelper(c);
        ContentValues row = new ContentValues();
        // The columns are named exactly as the legacy download_apk table declares them, including
        // downlaodtype.
        row.put("taskid", 9002);
        row.put("appname", "旧任务");
        row.put("packname", "com.example.old");
        row.put("version", "1.0");
        row.put("vcode", 1);
        row.put("fileurl", DownloadTest.FILES + "old.apk");
        row.put("downlaodtype", 0);
        row.put("createnet", 4);
        row.put("stoptype", 7);
        legacy.getWritableDatabase().insert("download_apk", null, row);
        legacy.close();
        // Restoring moves the legacy row into the record store under its taskid 9002, keeping
        // fields such as createnet.
        DownloadCacheLoader.restoreDownloads();
        AppDownloadRecord moved = (AppDownloadRecord) DownloadRecordHelper.getInstance().getRecord(9002);
        assertEquals("com.example.old", moved.appInfo.packageName);
        assertEquals(4, moved.createNet);
        legacy = new DownloadDbHelper(c);
        // After the move the legacy table holds no rows.
        assertEquals(0, legacy.loadAll().size());
        legacy.close();
    }
}
