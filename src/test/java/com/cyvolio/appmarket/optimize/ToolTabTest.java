/*
 * Opens the main screen and starts one download that can never finish, then checks the tool tab's
 * list. The list must have three rows, the download row's badge must show the unfinished-task
 * count, and a click on each row must start its own screen. The ServerSocket stays open for the
 * whole test, so the download neither completes nor fails while the badge is read.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationHomepageActivity;
import com.cyvolio.appmarket.app.pctransfer.TransferActivity;
import com.cyvolio.appmarket.app.tab.download.DownloadActivity;
import com.cyvolio.appmarket.app.tab.tool.ToolPageView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolTabTest {

    /** The tool tab's download row shows the unfinished downloads as a badge; each row opens its screen. */
    @Test
    public void toolRowsShowBadgeAndOpenTheirScreens() throws Exception {
        Activity main = OptHost.startToMain();
        // Port 0 asks the system for any free port, which getLocalPort reads back for the URL.
        try (ServerSocket silent = new ServerSocket(0)) { // accepts and never answers: the download stays running
            AppInfo app = new AppInfo();
            app.title = "慢应用";
            app.version = "1.0";
            app.packageName = "com.example.slow";
            app.fileUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/slow.apk";
            DownloadServiceHelper helper = DownloadServiceHelper.getInstance(main);
            assertTrue(helper.createAppDownloadTaskByUrl(app.fileUrl, app, null));
            // The result is not asserted; if the count never reaches 1, the badge check further
            // down fails instead.
            OptHost.settleUntil(5000, () -> helper.getUnfinishedTaskCount() == 1);

            MainActivity.selectTab(5);
            ToolPageView tool = OptHost.find(main.findViewById(android.R.id.content), ToolPageView.class);
            // refresh runs after the tab is selected so the rows read the current unfinished
            // count, and the 1000 ms settle lets the ListView lay out its rows before they are
            // counted.
            tool.refresh();
            OptHost.settleUntil(1000, () -> false);
            ListView list = (ListView) tool.findViewById(R.id.tool_page_list);
            // getChildCount counts the row views that are laid out, so it only equals three when
            // all the rows fit on the screen.
            assertEquals(3, list.getChildCount());
            String shown = OptHost.texts(tool);
            assertTrue(shown, shown.contains("手机体检"));
            // Row 0 is the download row, and its badge shows the one unfinished task.
            assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.tool_page_item_num)).getText().toString());

            // The expected screens are listed in row order, download first.
            Class<?>[] opens = {DownloadActivity.class, MobileExaminationHomepageActivity.class, TransferActivity.class};
            for (int i = 0; i < 3; i++) {
                list.getChildAt(i).performClick();
                // getNextStartedActivity consumes the intent each click recorded, so each pass
                // through the loop sees only its own row's start.
                Intent next = shadowOf(main).getNextStartedActivity();
                assertEquals(opens[i].getName(), next.getComponent().getClassName());
            }
        }
    }
}
