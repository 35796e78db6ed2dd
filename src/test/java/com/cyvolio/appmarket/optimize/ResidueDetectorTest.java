/*
 * Checks the prompt that offers to clean an uninstalled app's leftover folder, using Robolectric.
 * The helper stands in for the system's PACKAGE_REMOVED delivery: it builds each receiver that the
 * manifest declares and calls onReceive on it directly. The tests then let OptHost.settleUntil
 * advance the main looper while they wait for a dialog. Folders are seeded with ResidueTest.file
 * under the shadowed external storage, so the storage state is set to mounted before any file is
 * written.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.fileexplorer.FileListActivity;
import com.cyvolio.appmarket.util.CommonUtil;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResidueDetectorTest {

    /** The system hands PACKAGE_REMOVED to the receivers the manifest declares for it (Robolectric's sendBroadcast drops their data filter). */
    static void uninstalled(String pkg) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package name rides in the data Uri's scheme-specific part, for example
        // package:com.example.maps, as in the system's own broadcast.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
        // Each matching receiver is created with its no-argument constructor, so a receiver class
        // without one makes this throw. All matching receivers get the same intent, in query
        // order.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(removed, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, removed);
        }
    }

    /** Removing com.example.maps leaves /mapsdata/cache (bundled DB): the dialog offers it; view opens it, clean deletes it with progress and a toast. */
    @Test
    public void uninstallOffersResidueAndCleansIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File tiles = ResidueTest.file("mapsdata/cache/tiles.bin", 5000);
        uninstalled("com.example.maps");
        // The dialog is not expected right after onReceive returns, so the test polls for up to
        // 5000 ms until one exists.
        assertTrue(OptHost.settleUntil(5000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog d = ShadowDialog.getLatestDialog();
        // The expected text formats 5000 bytes with the same CommonUtil.formatSize as the code
        // under test, so the check holds whatever units that method picks.
        assertEquals("“地图导航”已卸载，发现残留文件" + CommonUtil.formatSize(5000) + "，是否清理？",
                ((TextView) d.findViewById(R.id.update_msg)).getText().toString());

        d.findViewById(R.id.opt_opt_more).performClick();
        // getNextStartedActivity consumes the intent that the view button recorded, so only that
        // one start is checked.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), view.getComponent().getClassName());

        d.findViewById(R.id.opt_clear).performClick();
        // The progress view must already be visible right after the click, before the deletion
        // finishes and the dialog closes.
        assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_progress).getVisibility());
        assertTrue(OptHost.settleUntil(5000, () -> !d.isShowing()));
        // The whole cache folder must be removed, not only tiles.bin, so the check is on the
        // parent directory.
        assertFalse(tiles.getParentFile().exists());
        assertEquals("已清理残留文件，释放空间 " + CommonUtil.formatSize(5000), ShadowToast.getTextOfLatestToast());
    }

    /** An update's PACKAGE_REMOVED (the package is still installed) and a package whose folder is absent show nothing. */
    @Test
    public void updateOrNoFolderShowsNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResidueTest.file("mapsdata/cache/tiles.bin", 5000);
        // Puts com.example.maps on the faked phone, so its PACKAGE_REMOVED is the update case even
        // though its folder exists.
        Phone.runningApp("com.example.maps", "地图导航", 0, 0, 0, false);
        uninstalled("com.example.maps");
        // No folder was seeded for com.example.music, so this covers the missing-folder case.
        uninstalled("com.example.music");
        // The condition never holds, so the looper simply runs for the full 1500 ms, which gives a
        // late dialog time to appear before the assertion that there is none.
        OptHost.settleUntil(1500, () -> false);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
