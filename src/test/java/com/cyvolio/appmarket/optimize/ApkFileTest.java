/*
 * Checks the APK-file cleaner screen end to end. Five .apk files are put on the emulated SD card:
 * four copied from the market test server and one 1000-byte file made by BigFileTest.sized. Three
 * packages are registered with the shadow PackageManager at chosen version codes, and the screen
 * is opened from the check-up page. The test then checks each row's status and the count of
 * preselected files on the clean button, deletes a hand-picked pair, and checks that tapping a row
 * starts an install of that file.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.APKFileActivity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ApkFileTest {

    /** The market server's APK of that package and version, put on the SD card. */
    static File apk(String path, String serverName) throws Exception {
        // The path is relative to the external storage directory; mkdirs creates nested folders
        // such as backup/apps before the copy.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (InputStream in = new URL("http://a.appmarket.example/files/" + serverName).openStream()) {
            // Files.copy throws FileAlreadyExistsException if the target exists, so each path must
            // be new within a test.
            Files.copy(in, f.toPath());
        }
        return f;
    }

    /**
     * Registers a minimal PackageInfo: only the package name, the version code and an
     * ApplicationInfo carrying the same package name.
     */
    static void installed(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Finds the row whose texts contain the title and returns the texts of its state view.
     */
    static String state(ListView list, String title) {
        return OptHost.texts(ProcessCacheTest.row(list, title).findViewById(R.id.apkfile_item_state));
    }

    /** Each .apk gets its status against the installed version; installed/old/broken are preselected and deleted; tap installs. */
    @Test
    public void apkStatusesPreselectionDeleteAndInstall() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The storage is reported as mounted before any file is written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestServers.start();
        // Expected rows against the versions installed below: chat same as installed, maps older,
        // camera newer, music not installed, and the 1000-byte file broken, listed as 未知.
        File same = apk("Download/chat.apk", "com.example.chat-20.apk");
        File old = apk("Download/maps.apk", "com.example.maps-11.apk");
        File newer = apk("Download/camera.apk", "com.example.camera-23.apk");
        File absent = apk("backup/apps/music.apk", "com.example.music-22.apk");
        File broken = BigFileTest.sized("Download/broken.apk", 1000);
        installed("com.example.chat", 20);
        installed("com.example.maps", 21);
        installed("com.example.camera", 10);

        APKFileActivity screen = ProcessCacheTest.openFromCheckUp(R.id.connect_apk_file_item, APKFileActivity.class).get();
        ListView list = (ListView) screen.findViewById(R.id.boost_apk_file_list);
        // Waits up to 8000 ms until all five rows are laid out as list children.
        assertTrue(OptHost.settleUntil(8000, () -> list.getChildCount() == 5));
        assertEquals("已安装\n", state(list, "com.example.chat"));
        assertEquals("旧版本\n", state(list, "com.example.maps"));
        assertEquals("未安装\n", state(list, "com.example.camera")); // newer than the installed one
        assertEquals("未安装\n", state(list, "com.example.music"));
        assertEquals("已损坏\n", state(list, "未知"));
        Button clean = (Button) screen.findViewById(R.id.boost_apk_file_clean);
        // Preselected are the installed chat, the old maps and the broken file, giving 3.
        assertEquals("一键清理(3)", clean.getText().toString());

        screen.findViewById(R.id.boost_apk_file_check).performClick(); // select all
        // Select-all takes the count to 5; a second tap clears every row, and the label loses its
        // count.
        assertEquals("一键清理(5)", clean.getText().toString());
        screen.findViewById(R.id.boost_apk_file_check).performClick(); // none
        assertEquals("一键清理", clean.getText().toString());
        // With nothing selected, these two taps select exactly the old maps file and the broken
        // file.
        ProcessCacheTest.row(list, "com.example.maps").findViewById(R.id.linearLayout1).performClick();
        ProcessCacheTest.row(list, "未知").findViewById(R.id.linearLayout1).performClick();
        clean.performClick();
        // Two deletions leave 3 of the 5 entries; the unselected files must still be on disk.
        assertTrue(OptHost.settleUntil(5000, () -> list.getAdapter().getCount() == 3));
        assertFalse(old.exists() || broken.exists());
        assertTrue(same.exists() && newer.exists() && absent.exists());

        ProcessCacheTest.row(list, "com.example.music").findViewById(R.id.update_container_right).performClick();
        // The install intent is read from the application's shadow and must point at the music
        // file's path.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(absent.getPath(), install.getData().getPath());
    }
}
