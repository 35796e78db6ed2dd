/*
 * Tests the statistics path. StatReporter writes report rows that StatDbHelper reads back, uploads
 * send them to an endpoint whose received text the tests fetch over HTTP, and rows stay after a
 * refused upload but go after an accepted one. Host.control switches that endpoint between 503 and
 * 200. Each test that sets 503 restores 200 in a finally block, so later uploads go through. Other
 * tests check installApp reporting, the crash log file and events recorded on a_2. Each test
 * begins with Host.startToMain().
 */
package com.cyvolio.appmarket.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import com.cyvolio.appmarket.app.config.AppPathUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;
import com.cyvolio.appmarket.video.Host;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatTest {

    /**
     * Uses a new helper on each call, so every check reads the table as it is now.
     */
    static List<StatRecord> stored() {
        return new StatDbHelper(RuntimeEnvironment.getApplication()).queryStats(0, 1000);
    }

    /**
     * Fetches the endpoint's record of received uploads as UTF-8 text. The tests only search it
     * with matches and contains.
     */
    static String received() throws Exception {
        return new String(new URL("http://stat.appmarket.example:9001/received").openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static boolean storedHas(String text) {
        for (StatRecord r : stored()) {
            if (r.content.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** From the start: the install and start reports reach the stat stand-in as {"stat":[{"content":...}]} and the sent rows are deleted. */
    @Test
    public void startAndInstallReportsAreUploadedAndDeleted() throws Exception {
        Host.startToMain();
        // Polls for up to 15 s of real time while the first stored row is still an install report.
        // It stops once the table is empty or its first row is something else.
        for (long end = System.currentTimeMillis() + 15000; !stored().isEmpty() && stored().get(0).content.startsWith("u=installProgram&")
                && System.currentTimeMillis() < end; ) {
            Host.settle(500); // the first upload runs 12 s after the start
        }
        for (StatRecord r : stored()) {
            assertTrue(r.content, !r.content.startsWith("u=installProgram&") && !r.content.startsWith("u=startProgram&"));
        }
        String got = received();
        // Quotes inside the uploaded JSON show up backslash-escaped in the received text, hence
        // the escaped quotes in the pattern. (?s) lets .* cross line breaks. u7 must be hex digits
        // ending in 003V, and u9 the text null.
        assertTrue(got, got.matches("(?s).*\\{\\\\\"stat\\\\\":\\[.*\\{\\\\\"content\\\\\":\\\\\"u=installProgram&u1=0&u2=1\\.0&u3=official"
                + "&u4=[^&|]+\\|[^&|]+&u5=\\d+&u6=\\d+&u7=[0-9A-F]+003V&u8=official&u9=null\\\\\"\\}.*"));
        assertTrue(got, got.matches("(?s).*u=startProgram&u1=0&u2=1\\.0&u3=official&u4=[^&|]+\\|[^&|]+&u5=\\d+&u6=\\d+"
                + "&u7=[0-9A-F]+003V&u8=official&u9=null&u10=\\d\\\\\".*"));
    }

    /** A refused upload keeps its rows; the next tick (5 min on) sends and deletes them. */
    @Test
    public void refusedUploadKeepsRowsUntilTheNextTickSendsThem() throws Exception {
        Host.startToMain();
        // With uploads refused, a 5 min tick of fake time plus 3 s of settling must leave the
        // search row stored. The space in the word is stored form-encoded as +.
        Host.control("stat=503");
        try {
            StatReporter.getInstance().reportSearchNoDownload("kept word");
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
            Host.settle(3000);
            assertTrue(storedHas("u=searchNoDownload&") && storedHas("&u7=kept+word"));
        } finally {
            Host.control("stat=200");
        }
        // With 200 restored, the next 5 min tick sends the kept rows, and the loop waits up to 10
        // s for them to go.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        for (long end = System.currentTimeMillis() + 10000; storedHas("&u7=kept+word") && System.currentTimeMillis() < end; ) {
            Host.settle(500);
        }
        assertTrue(!storedHas("&u7=kept+word") && received().contains("&u7=kept+word"));
    }

    /** A package installed after its download (watched through reportInstall) reports installApp once; others report nothing. */
    @Test
    public void watchedPackageInstallReportsInstallApp() throws Exception {
        Host.startToMain();
        Host.control("stat=503"); // keep the rows here to read them
        try {
            // Only the package passed to reportInstall is watched. The other package and the
            // second add of the watched one must add no installApp row, so exactly one is
            // expected.
            StatReporter.getInstance().reportInstall("com.example.watched");
            for (String pkg : new String[] {"com.example.watched", "com.example.other", "com.example.watched"}) {
                PackageInfo p = new PackageInfo();
                p.packageName = pkg;
                p.versionName = "2.1";
                p.applicationInfo = new android.content.pm.ApplicationInfo();
                p.applicationInfo.packageName = pkg;
                // Each install points its source paths at a newly created temporary file, so the
                // path names a file that exists.
                p.applicationInfo.sourceDir = p.applicationInfo.publicSourceDir = File.createTempFile("installed", ".apk").getPath();
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
                // The package-added broadcast carries the package in a package: URI. Idling
                // delivers it before the next package is installed.
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
                shadowOf(Looper.getMainLooper()).idle();
            }
            int installs = 0;
            for (StatRecord r : stored()) {
                if (r.content.startsWith("u=installApp&")) {
                    installs++;
                    // The row must carry the watched package and the versionName 2.1 set above.
                    assertTrue(r.content, r.content.contains("&u8=com.example.watched&u9=2.1&u10=0&u11=0&u12=0"));
                }
            }
            assertEquals(1, installs);
        } finally {
            Host.control("stat=200");
        }
    }

    /** An uncaught exception on a thread writes crash-<time>.log (device data and the stack) into the crash log folder. */
    @Test
    public void uncaughtExceptionWritesCrashLog() throws Exception {
        Host.startToMain();
        File dir = new File(AppPathUtil.getCrashLogDir());
        SecurityManager before = System.getSecurityManager();
        // System.setSecurityManager works only on JVMs that still allow it. The empty
        // checkPermission allows everything, so only checkExit refuses.
        System.setSecurityManager(new SecurityManager() { // the handler ends the process: keep the test JVM
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Thread t = new Thread(() -> {
                throw new IllegalStateException("boom in worker");
            });
            t.start();
            // The uncaught-exception handler runs on the worker thread itself, so join waits, for
            // at most 10 s, until the handler is done.
            t.join(10000);
        } finally {
            // Restored in finally, so later code runs with the previous manager even if the join
            // is interrupted.
            System.setSecurityManager(before);
        }
        // Exactly one log must exist, so the folder must hold no earlier crash-*.log. listFiles
        // returns null if the folder is missing, which fails with NullPointerException.
        File[] logs = dir.listFiles((d, n) -> n.startsWith("crash-") && n.endsWith(".log"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("versionName=1.0") && log.contains("IllegalStateException: boom in worker"));
    }

    /** Analytics events reach the analytics stand-in, with their parameters. */
    @Test
    public void analyticsEventsReachTheStandIn() throws Exception {
        Host.startToMain();
        // Cleared after startup, so only the two reports below end up in the lists.
        com.umeng.a.a_2.events.clear();
        com.umeng.a.a_2.eventParams.clear();
        // With these arguments the call records event_download_fail. Its parameters sit at index
        // 0, the same index as the event.
        StatReporter.getInstance().reportDownloadState("QQ", "com.tencent.qq", "1.0", 100, 1);
        StatEvents.reportClickTopicVideo(RuntimeEnvironment.getApplication());
        assertEquals("[event_download_fail, event_click_topic_video]", com.umeng.a.a_2.events.toString());
        assertEquals("com.tencent.qq", com.umeng.a.a_2.eventParams.get(0).get("PackageName"));
    }
}
