/*
 * Checks how MobileOptimizeDBUtil picks and cleans its database files. Index 0 is the app-residue
 * database and index 1 is the white-list database. The first test starts the push process against
 * TestServers, then advances the main looper until both version-2 files have been downloaded. The
 * second test plants files by name to show how the newest version is chosen and what gets deleted.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Looper;
import android.os.Process;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.optimize.MobileOptimizeDBUtil;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueDataBase;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.AppWhiteListDataBase;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptimizeDbTest {

    /** Runs the application as the push process, as the push service's process start does. */
    static void startPushProcess() {
        // This process's pid is given the push process name and is the only entry, so onCreate
        // takes the push-process start path.
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo();
        push.pid = Process.myPid();
        push.processName = "com.cyvolio.appmarket.pushmessage";
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Collections.singletonList(push));
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * The bundled databases (version 1) serve until the push process's daily query, 3 + 20 s after its start, finds
     * version 2 on the server and downloads it; the main process's next start drops version 1.
     */
    @Test
    public void pushProcessDownloadsNewerDatabases() throws Exception {
        TestServers.start();
        MobileOptimizeDBUtil db = MobileOptimizeDBUtil.getInstance();
        // Before any download, the bundled version-1 files are the newest.
        File bundled = new File(db.getNewDbFilePath(0));
        assertEquals("appResidue-1.db", bundled.getName());
        assertEquals("appWhitelist-1.db", new File(db.getNewDbFilePath(1)).getName());

        startPushProcess();
        File residue2 = new File(db.getDbSavedDir(0), "appResidue-2.db");
        File whitelist2 = new File(db.getDbSavedDir(1), "appWhitelist-2.db");
        // The loop polls for up to 30 s of real time, advancing the looper 1 s per pass. The query
        // is due at 3 + 20 = 23 s of looper time, so it takes about 23 passes unless a file is
        // slow to arrive.
        long end = System.currentTimeMillis() + 30000;
        while (!(residue2.exists() && whitelist2.exists()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        // Once both files exist, version 2 is the newest residue database.
        assertEquals(residue2.getPath(), db.getNewDbFilePath(0));
        assertEquals("/music/cache", new AppResidueDataBase(RuntimeEnvironment.getApplication()).queryRecordByPackageName("com.example.music").residueDir);
        // The white-list instance must be created before getInstatnce returns it.
        AppWhiteListDataBase.createInstance(RuntimeEnvironment.getApplication());
        assertEquals(28, AppWhiteListDataBase.getInstatnce().queryRecordByPackageName("com.example.ime").versionCode);

        db.cleanAllOldDbFile(); // XLMarketApplication.createMainProcess
        // The bundled version 1 is deleted and the downloaded version 2 is kept.
        assertFalse(bundled.exists());
        assertTrue(residue2.exists());
    }

    /** The version is the number in the name: 10 is newer than 9; files not ending in .db are never chosen nor deleted. */
    @Test
    public void newestVersionByNumberWinsAndOnlyOldDbFilesGo() throws Exception {
        MobileOptimizeDBUtil db = MobileOptimizeDBUtil.getInstance();
        File dir = new File(db.getDbSavedDir(0));
        // The last name ends in ".db_1.tmp" rather than ".db", so it is neither chosen nor deleted
        // despite its higher number.
        for (String name : new String[] {"appResidue-9.db", "appResidue-10.db", "appResidue-11.db_1.tmp"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        // Comparing the numbers, 10 beats 9, whereas comparing the names as text would rank "9"
        // above "10".
        assertEquals(new File(dir, "appResidue-10.db").getPath(), db.getNewDbFilePath(0));
        db.cleanAllOldDbFile();
        String[] left = dir.list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        java.util.Arrays.sort(left);
        assertEquals("[appResidue-10.db, appResidue-11.db_1.tmp]", java.util.Arrays.toString(left));
    }
}
