/*
 * Reruns the application's start as the push process by giving the current pid the push process
 * name in the shadow ActivityManager. It then moves the main looper's clock through the timed
 * steps and checks each one's effect: app run counts sampled at 3 s, the two optimisation
 * databases after 20 s more, and the video app download after 3 min more. Files and the download
 * path arrive after real network work, so those checks poll in real time for up to 20 s, calling
 * Launcher.settle(500) between checks.
 */
package com.cyvolio.appmarket.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import com.cyvolio.appmarket.Launcher;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.commonapp.CommonAppUtil;
import com.cyvolio.appmarket.app.kankanVideo.KankanDownloader;
import com.cyvolio.appmarket.app.optimize.MobileOptimizeDBUtil;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The application run as the push process: its setup runs 3 s after the start, on to the DB timer. */
@RunWith(RobolectricTestRunner.class)
public class PushProcessTest {

    private static ActivityManager.RunningAppProcessInfo process(int pid, String name) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.pid = pid;
        p.processName = name;
        return p;
    }

    /**
     * Waits until f exists as a regular file or 20 s of real time pass, and returns whether it
     * arrived so the caller's assertTrue reports a miss.
     */
    private static boolean arrived(File f) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !f.isFile() && System.currentTimeMillis() < end; ) {
            Launcher.settle(500);
        }
        return f.isFile();
    }

    @Test
    public void pushProcessSetupRunsToTheEnd() throws Exception {
        TestServers.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is needed for the video download step at the end.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Besides this process, the list holds the market's main process and two processes of one
        // other app, one of them with a :remote suffix.
        shadowOf(am).setProcesses(Arrays.asList(process(Process.myPid(), "com.cyvolio.appmarket.pushmessage"),
                process(9001, "com.cyvolio.appmarket"), process(9002, "com.example.chat:remote"), process(9003, "com.example.chat")));
        // onCreate is called again by hand so the start reruns under the process list set above.
        app.onCreate();

        // 3 s on: CommonAppServer samples the running apps (once per app, none of the market's own processes)
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // idle() runs work that the tasks due at the 3 s mark posted to run now.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CommonAppUtil.getInstance().getAppRunCount("com.example.chat"));
        assertEquals(0, CommonAppUtil.getInstance().getAppRunCount("com.cyvolio.appmarket"));
        assertEquals(0, CommonAppUtil.getInstance().getAppRunCount("com.cyvolio.appmarket.pushmessage"));

        // 20 s on, the DB timer fetches the server's residue and white-list databases
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        MobileOptimizeDBUtil db = MobileOptimizeDBUtil.getInstance();
        assertTrue(arrived(new File(db.getDbSavedDir(MobileOptimizeDBUtil.TYPE_APP_RESIDUE_DB), "appResidue-2.db")));
        assertTrue(arrived(new File(db.getDbSavedDir(MobileOptimizeDBUtil.TYPE_WHITE_LIST_DB), "appWhitelist-2.db")));

        // 3 min on, on Wi-Fi, KankanDownloaderServer fetches the video app
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.MINUTES);
        // Polls the downloader in real time, for up to 20 s, until it reports a path.
        for (long end = System.currentTimeMillis() + 20000;
                KankanDownloader.getInstance().getDownloadKankanPath() == null && System.currentTimeMillis() < end; ) {
            Launcher.settle(500);
        }
        assertNotNull(KankanDownloader.getInstance().getDownloadKankanPath());
    }
}
