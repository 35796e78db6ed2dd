/*
 * Adds four records to the residue database the program opened at start, and creates a file under
 * each record's folder. It then opens the residue screen to check which records are shown. The
 * activity is built only after the database is closed, so its scan sees the new rows.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.MobileOptimizeDBUtil;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptimizeRulesTest {

    /**
     * Residue matching: only first- and second-level folders are looked up, shared folders named in a record are never
     * residue, a blank app name shows as "未知应用".
     */
    @Test
    public void residueMatchesFirstAndSecondLevelButNotSharedFolders() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // rows added to the residue DB the program opened at its start (the bundled one)
        SQLiteDatabase d = SQLiteDatabase.openDatabase(MobileOptimizeDBUtil.getInstance().getNewDbFilePath(0), null, 0);
        // The records cover four cases. /DCIM is a shared folder, /top/mid/deep sits at the third
        // level, /notes is at the first level, and the record with a blank name points at
        // /blank/cache at the second level.
        String[][] rows = {{"com.gone.photo", "旧相册", "/DCIM"}, {"com.gone.deep", "深目录", "/top/mid/deep"},
            {"com.gone.notes", "笔记", "/notes"}, {"com.gone.blank", " ", "/blank/cache"}};
        for (String[] r : rows) {
            d.execSQL("INSERT INTO uninstall_residue (packagename, name, versionName, versionCode, residueDir) VALUES (?, ?, '1.0', 1, ?)",
                    new Object[] {r[0], r[1], r[2]});
            // Dropping the leading slash turns the record's path into a relative one, for example
            // /notes into notes/f.bin.
            ResidueTest.file(r[2].substring(1) + "/f.bin", 100);
        }
        d.close();
        AppResidueActivity activity = Robolectric.buildActivity(AppResidueActivity.class).setup().get();
        assertTrue(OptHost.settleUntil(8000, () -> OptHost.texts(activity.findViewById(R.id.app_residue_list)).contains("未知应用")
                && OptHost.texts(activity.findViewById(R.id.app_residue_list)).contains("笔记")));
        // The extra 500 ms gives rows that arrive late a chance to appear before the test asserts
        // that they are absent.
        OptHost.settleUntil(500, () -> false);
        String shown = OptHost.texts(activity.findViewById(R.id.app_residue_list));
        assertFalse(shown, shown.contains("旧相册") || shown.contains("深目录"));
    }
}
