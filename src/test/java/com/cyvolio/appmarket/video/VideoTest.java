/*
 * Drives the video screens end to end under Robolectric against the test servers. videoHome
 * reaches the video home through the main screen's categories tab. installKankan fakes the
 * external video app in the shadow package manager. Each test taps views, lets loaders finish with
 * Host.settle, and then checks shown texts or the Intent the activity started.
 */
package com.cyvolio.appmarket.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.kankanVideo.KankanDetailActivity;
import com.cyvolio.appmarket.app.kankanVideo.KankanInstallActivity;
import com.cyvolio.appmarket.app.kankanVideo.KankanUtil;
import com.cyvolio.appmarket.app.kankanVideo.KankanVideoHomepageActivity;
import java.io.File;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** The categories tab's video entry opens the video home. */
    static Activity videoHome() throws Exception {
        // Host.startToMain resets singletons left over from an earlier test before opening the
        // main screen, so every test starts from it.
        Activity main = Host.startToMain();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // The categories tab's content loads from the server, so the text search below needs this
        // wait.
        Host.settle(3000);
        ((View) Host.findText(main.findViewById(android.R.id.content), "影视").getParent()).performClick();
        // Host.next builds the activity the click asked for, using its own Intent. It fails if the
        // click started nothing.
        Activity home = Host.next(main);
        // Waits for the home JSON to load before callers read banners and sections.
        Host.settle(4000);
        return home;
    }

    /**
     * Registers a PackageInfo under the video app's package name so code that checks for the
     * installed app finds it. The tests pass versionCode 30, matching the version the server
     * offers.
     */
    static void installKankan(Activity a, int versionCode) {
        PackageInfo p = new PackageInfo();
        p.packageName = KankanUtil.KANKAN_PACKAGE_NAME;
        p.versionCode = versionCode;
        shadowOf(a.getPackageManager()).installPackage(p);
    }

    /** Job 1: the home JSON's banner (its dots) and channel sections show; a banner tap opens that movie's detail. */
    @Test
    public void videoHomeShowsBannerAndSectionsAndOpensDetail() throws Exception {
        // The home's texts must contain the section titles and items that come from the home JSON.
        Activity home = videoHome();
        String shown = Host.texts(home);
        assertTrue(shown, shown.contains("电影") && shown.contains("功夫熊猫") && shown.contains("电视剧") && shown.contains("变形计"));
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.page_control_ll)).getChildCount()); // two banner movies
        // Child 1 of the banner scroll layout is the banner whose detail carries id 12345.
        View banner = ((ViewGroup) home.findViewById(R.id.image_scrollLayout)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart form a tap the banner's touch handling
        // turns into a detail launch.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(KankanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(12345, detail.getIntExtra("id", 0));
        assertEquals("星际旅行", detail.getStringExtra("title"));
    }

    /** Job 2: the detail JSON is shown; once the video app is installed the detail hands over to it and closes. */
    @Test
    public void detailShowsDataAndHandsOverToInstalledApp() throws Exception {
        // Starting main first resets the singletons the detail screen relies on.
        Host.startToMain();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), KankanDetailActivity.class)
                .putExtra("page_type", 2).putExtra("id", 12346).putExtra("type", 1).putExtra("productId", 7)
                .putExtra("title", "功夫熊猫");
        // setup runs create, start and resume. The detail JSON then loads, which the settle waits
        // for.
        ActivityController<KankanDetailActivity> c = Robolectric.buildActivity(KankanDetailActivity.class, intent).setup();
        Host.settle(4000);
        String shown = Host.texts(c.get());
        assertTrue(shown, shown.contains("功夫熊猫") && shown.contains("陈导") && shown.contains("熊大") && shown.contains("2011")
                && shown.contains("8.1") && shown.contains("熊猫学功夫"));
        installKankan(c.get(), 30);
        // The app is installed only after the first resume, so pause and resume make the screen
        // check again and hand over.
        c.pause().resume();
        Intent handed = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("com.kankan.phone.DETAIL", handed.getAction());
        assertEquals(12346, handed.getIntExtra("id", 0));
        // After handing over, the detail finishes itself instead of staying on the back stack.
        assertTrue(c.get().isFinishing());
    }

    /** Job 3: with the video app installed, a typed word brings the server's suggestions; a choice opens the app's search. */
    @Test
    public void searchSuggestionsComeAndAChoiceOpensTheAppSearch() throws Exception {
        Activity home = videoHome();
        // Installing first makes the search go to the app; without it, the install page would
        // open, as in Job 4.
        installKankan(home, 30);
        home.findViewById(R.id.kankan_homepage_search_btn).performClick();
        ((EditText) home.findViewById(R.id.kankan_homepage_search_edittext)).setText("变形");
        // Setting the text triggers the suggestion request, and the wait lets the answer fill the
        // popup.
        Host.settle(3000);
        // The suggestions show in a PopupWindow rather than in the activity's views, so the popup
        // is fetched through the application shadow.
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) popup.findViewById(R.id.kankansearchassociation_listview);
        assertEquals(2, list.getAdapter().getCount()); // 变形计, 变形金刚 剧集版
        // Row 1 is the second suggestion. Its tag holds the row's TextView.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("变形金刚 剧集版", ((android.widget.TextView) row.getTag()).getText().toString());
        row.performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals("com.kankan.phone.SEARCH", search.getAction());
        assertEquals("变形金刚 剧集版", search.getStringExtra("search_keyword"));
    }

    /** Job 4: without the video app, history opens the install page; its button fetches queryKankan's APK and opens the installer; once installed the asked-for page opens. */
    @Test
    public void installPageDownloadsTheAppAndOpensTheAskedPageOnceInstalled() throws Exception {
        Activity home = videoHome();
        // Without the video app installed, history opens the install page. page_type 0 names the
        // page to open once the app is there.
        home.findViewById(R.id.kankan_homepage_history_btn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("page_type", -1));
        ActivityController<KankanInstallActivity> c = Robolectric.buildActivity(KankanInstallActivity.class, next).setup();
        // The progress text doubles as the download button.
        c.get().findViewById(R.id.progress_txt).performClick();
        Intent installer = null;
        // The download runs in the background, so this polls for the started installer for at most
        // 20 seconds in 500 ms rounds. On timeout installer stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 20000; installer == null && System.currentTimeMillis() < end; ) {
            Host.settle(500);
            installer = shadowOf(c.get()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        // The APK is saved in the video app directory under its version name, so version "3.0"
        // gives 3.0.apk.
        assertEquals(com.cyvolio.appmarket.app.config.AppPathUtil.getKankanDir() + "/3.0.apk", apk.getPath());
        // The whole file must have arrived: its length is compared with the server's
        // Content-Length for the package at versionCode 30.
        assertEquals(new URL("http://a.appmarket.example/files/" + KankanUtil.KANKAN_PACKAGE_NAME + "-30.apk").openConnection()
                .getContentLengthLong(), apk.length());
        installKankan(c.get(), 30);
        // Resuming after the install makes the page open the asked-for page (page_type 0, the play
        // record) and finish.
        c.pause().resume();
        assertEquals("com.kankan.phone.PLAY_RECORD", shadowOf(c.get()).getNextStartedActivity().getAction());
        assertTrue(c.get().isFinishing());
    }

    /** A home page missing a required key fails as a whole: the error view shows, and its retry loads the page. */
    @Test
    public void videoHomeMissingKeyShowsErrorViewAndRetryLoads() throws Exception {
        Host.startToMain();
        // The server's control switch leaves apiVersion out of the video home answer.
        Host.control("videoHomeDrop=apiVersion");
        Activity home;
        try {
            home = Robolectric.buildActivity(KankanVideoHomepageActivity.class).setup().get();
            Host.settle(3000);
        } finally {
            // The switch is reset in finally, so a failing setup cannot leave later tests with a
            // broken home page.
            Host.control("videoHomeDrop=");
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.kankan_homepage_loadingfailview_layout).getVisibility());
        // None of the page's titles may show when the home failed. The shown texts serve as the
        // failure message.
        assertTrue(Host.texts(home), Host.findText(home.findViewById(android.R.id.content), "功夫熊猫") == null);
        // Retry runs while the switch is off again, so it loads the full page and hides the error
        // view.
        home.findViewById(R.id.loadingfail_reload_btn).performClick();
        Host.settle(3000);
        assertEquals(View.GONE, home.findViewById(R.id.kankan_homepage_loadingfailview_layout).getVisibility());
        assertTrue(Host.texts(home).contains("功夫熊猫"));
    }
}
