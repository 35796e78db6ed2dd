/*
 * Checks that a download running on Wi-Fi is paused, and a confirmation dialog shown, when the
 * active network turns to 2G mobile data. A local server socket accepts connections and never
 * answers, so the download stays unfinished and can be paused. Each network change sets the active
 * network on the shadow ConnectivityManager of both the activity and the download service's
 * context, then sends the connectivity broadcast.
 */
package com.cyvolio.appmarket.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkPolicyTest {

    /**
     * For millis of real time, advances the main looper 200 ms per 100 ms of sleep, so its clock
     * runs about twice as fast as the wall clock; settle(1000) moves it roughly 2 s.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void network(Context ctx, int type, int subtype) throws InterruptedException {
        // The download service (a JVM-wide singleton here) may belong to an earlier test's application.
        final Context[] service = new Context[1];
        // The observer hands back the service's context once its start has finished; the loop
        // waits up to 50 rounds, about 5 s of sleeping and 10 s of looper time.
        DownloadServiceHelper.getInstance(ctx).addServiceStartFinishObserver(s -> service[0] = s);
        for (int i = 0; i < 50 && service[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // Each context can have its own shadow ConnectivityManager, so both are set before the
        // broadcast makes listeners re-read the network.
        for (Context c : new Context[] {ctx, service[0]}) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, subtype, true, NetworkInfo.State.CONNECTED));
        }
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A download started on Wi-Fi pauses when the phone moves to mobile data, and the user is asked to go on. */
    @Test
    public void mobileDataPausesDownloadsAndAsks() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<Socket> held = new ArrayList<>();
        // Port 0 takes a free local port; closing the socket at the end of the try makes accept
        // throw, which ends the accept thread.
        try (ServerSocket stall = new ServerSocket(0)) {
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        // Accepted sockets are kept open and never written to, so the download
                        // waits for a response and stays unfinished.
                        held.add(stall.accept());
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            accept.setDaemon(true);
            accept.start();
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(1000);
            network(main, ConnectivityManager.TYPE_WIFI, 0);
            settle(1000);
            AppInfo app = new AppInfo();
            app.title = "慢应用";
            app.packageName = "com.example.slow";
            app.version = "1.0";
            app.fileUrl = "http://127.0.0.1:" + stall.getLocalPort() + "/slow.apk";
            DownloadServiceHelper helper = DownloadServiceHelper.getInstance(main);
            assertTrue(helper.createAppDownloadTaskByUrl(app.fileUrl, app, null));
            settle(1000);
            // EDGE is a 2G subtype, which the expected dialog text names.
            network(main, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
            settle(2000);
            Dialog dialog = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Keeps the last XLDialog shown and ignores other dialogs.
                dialog = d instanceof XLDialog ? d : dialog;
            }
            StringBuilder tasks = new StringBuilder();
            for (Object t : helper.getUnfinishedTask()) {
                tasks.append(((TaskInfo) t).mTaskState).append(' ');
            }
            // On failure, the message lists the shown dialogs and each unfinished task's state.
            assertTrue(ShadowDialog.getShownDialogs() + " tasks " + tasks, dialog != null && dialog.isShowing());
            assertEquals("当前为2G网络，继续下载会消耗手机流量，是否继续下载？",
                    ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
            boolean paused = false;
            for (Object t : helper.getUnfinishedTask()) {
                // Passes if any unfinished task is paused.
                paused |= ((TaskInfo) t).mTaskState == TaskInfo.STATE_PAUSED;
            }
            assertTrue(paused);
        }
    }
}
