/*
 * Checks the residue screen. Folders are seeded on shadowed external storage: one belongs to an
 * uninstalled package and one to an installed app, and AppResidueActivity must list and clean only
 * the first. The static file helper is shared with ResidueDetectorTest.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResidueTest {

    /**
     * Writes a zero-filled file of the given byte count at a path relative to the external storage
     * root, creating any missing parent folders and overwriting an existing file. The caller must
     * set the storage state to mounted first.
     */
    static File file(String path, int bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** The bundled DB names /mapsdata/cache for the uninstalled com.example.maps: listed, selected, deleted. */
    @Test
    public void residueOfUninstalledAppFoundAndCleaned() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File maps = file("mapsdata/cache/tiles.bin", 5000);
        File chat = file("chatdata/log.txt", 100); // its app is installed: not residue
        Phone.runningApp("com.example.chat", "聊天", 0, 0, 0, false);
        AppResidueActivity activity = Robolectric.buildActivity(AppResidueActivity.class).setup().get();
        // The list fills in after setup, so the test waits up to 8000 ms for the uninstalled app's
        // label to appear among the list's texts.
        assertTrue(OptHost.settleUntil(8000, () -> OptHost.texts(activity.findViewById(R.id.app_residue_list)).contains("地图导航")));
        String shown = OptHost.texts(activity.findViewById(R.id.app_residue_list));
        // The listed texts are passed as the failure message, so a failure shows what was listed.
        assertFalse(shown, shown.contains("聊天"));

        activity.findViewById(R.id.app_residue_clean).performClick();
        assertTrue(OptHost.settleUntil(5000, () -> !maps.getParentFile().exists()));
        // An extra 500 ms gives any stray deletion of the installed app's folder time to happen
        // before that folder is checked.
        OptHost.settleUntil(500, () -> false);
        assertTrue(chat.exists());
        // Only the prefix is compared, so the text after it is free to vary.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("清理完毕"));
    }
}
