/*
 * Checks PC-to-phone file transfer end to end. A separate JVM runs the sender script against the
 * app's socket server, and the test then inspects the notification, the transfer screen's file
 * list and the received bytes. Whether a transfer raises a notification or reopens the screen
 * depends on the faked top task, so top() is set before each send. The three sends happen in one
 * test and build on one another: the second needs the screen opened from the first notification,
 * and the third needs it destroyed.
 */
package com.cyvolio.appmarket.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.app.pctransfer.TransferActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Files sent by the PC-side sender (stubs/pcsender/TmpSend.java) to the socket server the program starts. */
@RunWith(RobolectricTestRunner.class)
public class FileReceiveTest {

    /**
     * Fakes the running task list as a single task whose top activity is the given class. The
     * test's steps show that the receiving side's choice between a notification and reopening the
     * screen follows this.
     */
    private static void top(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Builds a command that runs the sender with the current JDK's java binary as a single-file
     * source program. It passes -p with the port from the tmpserver.port system property (default
     * 5160), then each file path.
     */
    private static void send(File... files) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("stubs/pcsender/TmpSend.java");
        cmd.add("-p");
        cmd.add(String.valueOf(Integer.getInteger("tmpserver.port", 5160)));
        for (File f : files) {
            cmd.add(f.getPath());
        }
        // stderr is merged into stdout so one read drains both and the child cannot stall on a
        // full pipe. The output becomes the failure message when the exit code is not 0.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // readAllBytes returns only once the child closes its output, so the 60 s limit mostly
        // covers the exit after that.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(out, 0, p.exitValue());
        // Runs whatever the receipt posted to the main looper before the caller starts asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File file(String name, int size) throws Exception {
        File f = new File(Files.createTempDirectory("pc").toFile(), name);
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable and non-zero, so the byte
        // comparison shows that a real copy arrived.
        new Random(size).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    private static List<File> listed(TransferActivity activity) {
        // Reads the adapter's items rather than the visible rows, so files scrolled off screen are
        // included too. Each item must be a File.
        ListView list = activity.findViewById(com.cyvolio.appmarket.R.id.lv_file_filelist);
        List<File> files = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            files.add((File) list.getAdapter().getItem(i));
        }
        return files;
    }

    @Test
    public void sentFileArrivesCompleteRaisesTheNotificationAndShowsOnTheScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        top(MainActivity.class);
        File sent = file("photo.jpg", 300000);
        send(sent);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0xF2);
        assertNotNull(n);
        // The saved intent from the notification's PendingIntent must target TransferActivity, and
        // it is reused to start the screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TransferActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<TransferActivity> screen = Robolectric.buildActivity(TransferActivity.class, open).setup();
        // From here on the transfer screen counts as the top task, which the second send relies
        // on.
        top(TransferActivity.class);
        List<File> files = listed(screen.get());
        // The list puts the newest file first, as the later check with notes.txt also requires.
        File got = files.get(0);
        assertEquals("photo.jpg", got.getName());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(got.toPath())));
        for (File f : files) {
            assertFalse(f.getName().endsWith(".td"));
        }
        assertNull(shadowOf(nm).getNotification(0xF2)); // cancelled on resume

        // a second file while the screen is on top: no notification, the screen is re-opened and lists it first
        Thread.sleep(1100);
        send(file("notes.txt", 1000));
        assertNull(shadowOf(nm).getNotification(0xF2));
        // Instead of a notification, the app starts TransferActivity again. newIntent hands that
        // intent to the existing screen, the way a reused activity would receive it.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), again.getComponent().getClassName());
        screen.newIntent(again);
        assertEquals("notes.txt", listed(screen.get()).get(0).getName());

        // all screens closed, the app has no running task: a file then raises the notification
        screen.pause().stop().destroy();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.emptyList());
        send(file("late.txt", 1000));
        assertNotNull(shadowOf(nm).getNotification(0xF2));
    }
}
