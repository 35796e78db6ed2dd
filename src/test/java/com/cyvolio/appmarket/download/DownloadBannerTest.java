package com.cyvolio.appmarket.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.tab.download.DownloadActivity;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.ZipInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6, in a class (so a JVM) of its own: the engine adds the saved bytes to the preferences of the context it was
 * started with, and the screen reads its own; in one process they are the same application, in a test class only the
 * first test's are.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadBannerTest {
    final DownloadTest d = new DownloadTest();

    /** Job 6: after a zip download the saved-traffic banner shows; tapping the finished row opens the app's detail page. */
    @Test
    public void savedBannerAndTapOpensDetail() throws Exception {
        d.ready();
        AppInfo info = DownloadTest.app("日历", "com.example.calendar", "3.3", 33);
        info.size = 1000000;
        info.detailUrl = "http://a.appmarket.example/toDetail/com.example.calendar";
        info.zipInfo = new ZipInfo();
        info.zipInfo.url = DownloadTest.FILES + "com.example.calendar.zip";
        info.zipInfo.size = DownloadTest.served("com.example.calendar.zip").length;
        d.waitFor(511, d.create(info.zipInfo.url, info), 6);
        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        DownloadTest.row(screen, "日历");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloadTotalSaved).getVisibility());
        DownloadTest.row(screen, "日历").findViewById(R.id.appDlBg).performClick();
        assertEquals(AppDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

}
