/*
 * Checks the big-file screen. Sparse files of chosen sizes are made on the emulated SD card, and
 * the list is polled until the 10 MB file shows; the file one byte smaller, the .obb, the .db and
 * the dot-named file must not show. The test then closes the first-run tip and selects the file's
 * row. It cancels the delete confirm with back, asks again once the clean button's guard has
 * passed, and confirms until the file is gone. sized is also used by ApkFileTest.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.BigFileActivity;
import java.io.File;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BigFileTest {

    /**
     * setLength on a new file extends it to that length without writing the bytes, so 20 MB files
     * cost little disk.
     */
    static File sized(String path, long bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(bytes); // sparse
        }
        return f;
    }

    /** Files of 10 MB or more are listed but hidden ones and .obb/.db; the tip shows, then a chosen file is deleted after the confirm. */
    @Test
    public void bigFilesFoundAndDeleted() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 10L * 1024 * 1024 is 10,485,760 bytes and must be listed, while 10,485,759 must not, so
        // 10 MB itself counts as big.
        File movie = sized("Movies/film.mp4", 10L * 1024 * 1024);
        sized("Movies/small.mp4", 10L * 1024 * 1024 - 1);
        // These three are 20 MB, large enough on size alone, so only their folder, extension or
        // leading dot can keep them off the list.
        sized("Android/obb/game.obb", 20L * 1024 * 1024);
        sized("data/big.db", 20L * 1024 * 1024);
        sized("Movies/.hidden.mp4", 20L * 1024 * 1024);
        BigFileActivity activity = Robolectric.buildActivity(BigFileActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.use_less_file_list_app);
        assertTrue(OptHost.settleUntil(8000, () -> OptHost.texts(list).contains("film.mp4")));
        String shown = OptHost.texts(list);
        // The list text is the assertion message, so a failure shows what was listed.
        assertFalse(shown, shown.contains("small") || shown.contains("game.obb") || shown.contains("big.db") || shown.contains("hidden"));

        Dialog tip = ShadowDialog.getLatestDialog(); // "don't show again" tip
        assertTrue(tip != null && tip.isShowing());
        // The checkbox is ticked before the single button closes the tip.
        tip.findViewById(R.id.checkbox).performClick();
        tip.findViewById(R.id.btn_left).performClick(); // its single button

        // The condition is never true, so this runs a full 300 ms of pending work before the rows
        // are searched.
        OptHost.settleUntil(300, () -> false);
        View row = null;
        // Only rows laid out now are list children; the row holding film.mp4 is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (OptHost.texts(list.getChildAt(i)).contains("film.mp4")) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.ll_biginfofile_selectbox).performClick();
        View clean = activity.findViewById(R.id.clean_button);
        clean.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.onBackPressed(); // the back key cancels the confirm, past both its buttons
        // tapping again once the button's 2 s guard is over asks again
        assertTrue(OptHost.settleUntil(8000, () -> {
            clean.performClick();
            return ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing();
        }));
        // The right button confirms the delete; the wait below allows 5 s for the file to
        // disappear.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(OptHost.settleUntil(5000, () -> !movie.exists()));
        assertFalse(com.cyvolio.appmarket.app.optimize.OptimizeController.getInstance().getNotification());
    }
}
