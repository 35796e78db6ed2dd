/*
 * Opens the file list screen in two ways. The first test gives it a root folder under external
 * storage holding a folder and a file, enters the folder, then presses back twice. The second test
 * gives it no root at all. The second back at the root, and the only back with no root, are both
 * expected to finish the activity.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.fileexplorer.FileListActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /** Lists the root's folders and files, enters a folder, back goes up to the root and then closes. */
    @Test
    public void listsEntersAndGoesBackUp() throws Exception {
        // External storage must be reported as mounted for the folder under it to be listed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(Environment.getExternalStorageDirectory(), "share");
        // photos is a folder holding a.jpg, and readme.txt is a plain file; both sit directly
        // under the share root.
        BigFileTest.sized("share/photos/a.jpg", 2048);
        BigFileTest.sized("share/readme.txt", 10);
        // The INTENT_NAME_ROOT_DIR extra sets the folder the screen starts in and returns to.
        Intent intent = new Intent().putExtra("INTENT_NAME_ROOT_DIR", root.getPath());
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        OptHost.settleUntil(300, () -> false);
        String shown = OptHost.texts(list);
        assertTrue(shown, shown.contains("photos") && shown.contains("readme.txt"));

        // The test does not fix the listing order, so the folder's position is taken from the text
        // order. With only two rows, it is 0 if "photos" comes first and 1 otherwise.
        int photos = shown.indexOf("photos") < shown.indexOf("readme.txt") ? 0 : 1;
        list.performItemClick(list.getChildAt(photos), photos, photos);
        OptHost.settleUntil(300, () -> false);
        assertTrue(OptHost.texts(list).contains("a.jpg"));

        // The first back leaves the folder. The title shows the root's absolute path again, and
        // the activity stays open.
        activity.onBackPressed();
        OptHost.settleUntil(300, () -> false);
        assertEquals(root.getAbsolutePath(), ((android.widget.TextView) activity.findViewById(R.id.title_path)).getText().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opened with no root folder (the home page's Wi-Fi transfer item): back closes instead of crashing. */
    @Test
    public void noRootBackCloses() {
        // The intent carries no INTENT_NAME_ROOT_DIR extra.
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
