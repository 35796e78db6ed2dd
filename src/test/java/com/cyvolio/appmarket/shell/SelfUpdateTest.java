/*
 * Drives the main screen's update check under Robolectric, from the server's answer to the
 * installer intent. One test lets MainActivity's own startup check bring up an UpdateDialog,
 * clicks its right button, then waits for the activity to start an install intent for the
 * downloaded APK. The other test runs a VersionQuery directly and shows its result in a new
 * UpdateDialog. Both tests call TestServers.start() first. Both wait out background work with
 * settle, which alternates main-looper idling with real sleeps.
 */
package com.cyvolio.appmarket.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.UpdateDialog;
import com.cyvolio.appmarket.query.UpdateCheckResult;
import com.cyvolio.appmarket.query.VersionParams;
import com.cyvolio.appmarket.query.VersionQuery;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    /**
     * Worker threads run in real time while the main looper is paused, so both have to advance.
     * Each pass runs main-looper tasks due within the next 200 ms of fake time, then sleeps 100 ms
     * so workers can post results. For 4000 that gives at most about 40 passes.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /**
     * Fails with ClassCastException if the view is not a TextView, and with NullPointerException
     * if the id is not in the dialog's layout.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The main screen's version check finds the server's newer version; "升级" downloads the APK and opens the installer. */
    @Test
    public void newerVersionShowsDialogAndDownloadsApk() throws Exception {
        TestServers.start();
        // Set before the activity is built, so the storage state is already in place when the
        // version check and its download run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four seconds gives the startup check time to answer. getLatestDialog returns whatever
        // dialog was shown last, so any other dialog fails the instanceof check and prints through
        // String.valueOf.
        settle(4000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("发现新版本 9.0，是否升级？", text(dialog, R.id.pop_msg_text));
        // The download runs in the background. The loop below polls up to 50 times, about 10 s of
        // real time, for the activity's next started intent.
        dialog.findViewById(R.id.right_button).performClick();
        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            settle(200);
            install = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a file URI. Its path is the saved APK, which must be named after
        // the offered version and hold some bytes.
        File apk = new File(Uri.parse(install.getDataString()).getPath());
        assertEquals("9.0.apk", apk.getName());
        assertTrue(apk.length() > 0);
    }

    /** When the server has nothing newer the dialog says so. */
    @Test
    public void noUpdateSaysSo() throws Exception {
        TestServers.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand back the result.
        final UpdateCheckResult[] answer = new UpdateCheckResult[1];
        VersionParams params = new VersionParams();
        // 900 is high enough that the server reports nothing newer, as the assertion below
        // expects.
        params.versionCode = 900;
        // The callback's id and status are ignored and only the result is kept. The loop stops
        // once it arrives or after 50 settles.
        new VersionQuery(params, (id, status, result) -> answer[0] = result).execute();
        for (int i = 0; i < 50 && answer[0] == null; i++) {
            settle(200);
        }
        // If the query never answered, answer[0] is still null when it is handed to the dialog.
        UpdateDialog dialog = new UpdateDialog(main, answer[0]);
        dialog.show();
        assertEquals("已是最新版本", text(dialog, R.id.pop_msg_text));
    }
}
