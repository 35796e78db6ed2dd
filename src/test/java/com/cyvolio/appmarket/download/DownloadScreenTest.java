/*
 * Drives the download screen (DownloadActivity) under Robolectric and reuses a DownloadTest
 * instance for its helper, message handler, network switching and row lookup. Each test creates a
 * task through the helper and waits on the task-state messages the handler collects. It then reads
 * or clicks the matching list row and checks the task state, record and file that result. The
 * fixture must be readied before each test, because the helper, service and collected messages all
 * come from it.
 */
package com.cyvolio.appmarket.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.tab.classify.ttpod.MusicInfo;
import com.cyvolio.appmarket.app.tab.download.DownloadActivity;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import android.widget.ProgressBar;
import com.cyvolio.appmarket.classify.model.PatchInfo;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 6: the download screen's finished rows, edit mode, detail page, saved banner and the mobile-data question. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    final DownloadTest d = new DownloadTest();

    @Before
    public void ready() throws Exception {
        // Starts the test servers, binds the service, registers the handler and sets a connected
        // mobile network; tests that need Wi-Fi or no network change it afterwards.
        d.ready();
    }



    /** Job 2: 510 adds the row, 10001 moves its progress bar while it downloads; a failed build shows "校验失败"/"重试", and "重试" verifies again (8, then 7). */
    @Test
    public void observerMessagesReachTheScreenAndVerifyAgain() throws Exception {
        byte[] apk = DownloadTest.served("com.example.money-32.apk");
        // Port 0 lets the system choose a free port, which is read back through getAddress below;
        // this server runs apart from the shared test servers, so progress can be seen before the
        // file is complete.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> { // sends the file in parts over about 3 s
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                // Chunks are length/10 + 1 bytes: a 1000-byte APK gives nine chunks of 101 bytes
                // and a last one of 91 (Math.min keeps it in range), and with 300 ms between
                // writes the transfer lasts about 3 s.
                for (int at = 0; at < apk.length; at += apk.length / 10 + 1) {
                    out.write(apk, at, Math.min(apk.length / 10 + 1, apk.length - at));
                    out.flush();
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                // The exchange handler may only throw IOException, so the interrupt is wrapped.
                throw new IOException(e);
            }
        });
        slow.start();
        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        AppInfo info = DownloadTest.app("记账", "com.example.money", "3.2", 32);
        info.fileUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/com.example.money-32.apk";
        int id = d.create(info.fileUrl, info);
        DownloadTest.await(() -> DownloadTest.row(screen, "记账") != null);
        // A value above zero can only appear while the slow server is still sending, so the row's
        // bar is updated mid-download.
        DownloadTest.await(() -> ((ProgressBar) DownloadTest.row(screen, "记账").findViewById(R.id.progressBar1)).getProgress() > 0);
        // State 1 is read while the transfer is still running.
        assertEquals(1, d.helper.queryTaskState(info.fileUrl).mTaskState);
        // Completion is awaited before the server is stopped, so stop(0) cannot cut the transfer
        // short.
        d.waitFor(511, id, 6);
        slow.stop(0);

        info = DownloadTest.app("地图导航", "com.example.maps", "2.1", 21);
        info.patchInfo = new PatchInfo();
        info.patchInfo.url = DownloadTest.FILES + "com.example.maps.patch";
        info.patchInfo.size = DownloadTest.served("com.example.maps.patch").length;
        id = d.create(info.patchInfo.url, info); // maps is not installed: the build fails
        d.waitFor(511, id, 7);
        // The row text is read only after state 7 has arrived, so the failure labels are already
        // shown.
        String shown = DownloadTest.texts(DownloadTest.row(screen, "地图导航"));
        assertTrue(shown, shown.contains("校验失败") && shown.contains("重试"));
        // The click in the failed state starts the build again, which goes through 8 and then
        // fails with 7 again, because the app is still not installed.
        DownloadTest.row(screen, "地图导航").findViewById(R.id.operate_btn).performClick();
        d.waitFor(511, id, 8);
        d.waitFor(511, id, 7);
    }

    /** Job 6: a finished song; after a long press (edit mode) its button asks, and with "delete file" ticked the row, record and file go. */
    @Test
    public void editModeDeletesSongWithFileBox() throws Exception {
        // Reads the remote page as UTF-8; the pattern matches an http URL without quote, ampersand
        // or semicolon that ends in song- plus eight hex digits and .mp3.
        String page = new String(new URL("http://m.ttpod.com/").openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher url = Pattern.compile("http[^\"&;]*song-[0-9A-F]{8}\\.mp3").matcher(page);
        assertTrue(url.find() && url.find()); // the second song: 远方 by 陈默
        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        MusicInfo song = new MusicInfo();
        song.singer = "陈默";
        song.songName = "远方";
        song.url = url.group();
        // Music tasks use their own create call, but the task id still arrives in arg1 of the 100
        // answer.
        assertTrue(d.helper.createMusicDownloadTaskByUrl(song.url, song, d.handler));
        int id = d.waitFor(100, 0, 0).arg1;
        TaskInfo done = (TaskInfo) d.waitFor(511, id, 6).obj;

        // The long press on the row background enters edit mode, after which the status button
        // opens the delete question.
        DownloadTest.row(screen, "远方").findViewById(R.id.appDlBg).performLongClick();
        DownloadTest.row(screen, "远方").findViewById(R.id.appDlStatus).performClick();
        Dialog ask = DownloadRulesTest.dialog();
        assertTrue(DownloadTest.texts(ask.getWindow().getDecorView()).contains(screen.getString(R.string.download_tip_delete_items_checkout)));
        // Ticking the box before confirming is what makes the file on disk go along with the row
        // and the record.
        ask.findViewById(R.id.checkbox).performClick();
        ask.findViewById(R.id.btn_right).performClick();
        // The deletion finishes asynchronously, so the file check is polled.
        DownloadTest.await(() -> !new File(done.getFilePath()).exists());
        assertNull(DownloadRecordHelper.getInstance().getRecord(id));
        assertNull(DownloadTest.row(screen, "远方"));
    }

    /** On 2G/3G with mobile downloads off, resuming a paused task asks first; confirming resumes it. */
    @Test
    public void resumeOnMobileDataAsksFirst() throws Exception {
        // With no network, the new task is created waiting in state 2.
        d.network(null);
        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        AppInfo info = DownloadTest.app("阅读", "com.example.reader", "3.1", 31);
        int id = d.create(info.fileUrl, info);
        d.waitFor(511, id, 2);
        // The first click pauses the waiting task, and it stays in state 2.
        DownloadTest.row(screen, "阅读").findViewById(R.id.operate_btn).performClick();
        d.waitFor(511, id, 2);
        // A mobile connection is set before the second click, so that click is a resume on mobile
        // data.
        d.network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 3, true, NetworkInfo.State.CONNECTED));
        DownloadTest.row(screen, "阅读").findViewById(R.id.operate_btn).performClick();
        Dialog ask = DownloadRulesTest.dialog();
        // The task is still in state 2 while the question is open, which shows that the resume
        // waits for the answer.
        assertEquals(2, d.helper.queryTaskState(info.fileUrl).mTaskState);
        ask.findViewById(R.id.btn_right).performClick();
        // Confirming resumes the task, and it runs to completion.
        d.waitFor(511, id, 6);
    }
}
