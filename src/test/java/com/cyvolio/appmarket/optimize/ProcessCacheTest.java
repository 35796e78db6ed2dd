/*
 * Opens the process manager and the cache cleaner from the rows of the check-up home. It checks
 * how each screen groups, marks and counts the apps, and what one-key clean does. Each test
 * registers its own apps through Phone before the screen is built. openFromCheckUp both checks
 * that the row starts the expected screen and returns that screen set up from the recorded intent.
 * The tests reach rows through row, which only looks at the list's current child views.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.MobileExaminationOptimizeProxy;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationHomepageActivity;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.AppCacheActivity;
import com.cyvolio.appmarket.app.optimize.speedup.processcache.AppProcessActivity;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Processes.class, Phone.Caches.class})
public class ProcessCacheTest {

    @Before
    public void phone() {
        // The same reset as the check-up tests: frames are held back, the kill log is cleared, and
        // the proxy singleton is reset.
        ShadowChoreographer.setPaused(true);
        Phone.killed.clear();
        MobileExaminationOptimizeProxy.getInstance().resetInUI();
    }

    /** The check-up home's row (before a scan) opens the screen; returns it started. */
    static <T extends Activity> ActivityController<T> openFromCheckUp(int row, Class<T> screen) {
        MobileExaminationHomepageActivity home = Robolectric.buildActivity(MobileExaminationHomepageActivity.class).setup().get();
        home.findViewById(row).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    // Only the rows currently laid out as children are searched. A missing text fails with the
    // list's whole visible text.
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (OptHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + OptHost.texts(list));
    }

    /** Running apps but this one, user and system sections; the white-listed app is kept; one-key clean ends the rest. */
    @Test
    public void processManagerKeepsWhiteListAndCleansTheRest() throws Exception {
        Phone.runningApp("com.example.game", "游戏", 101, 4096, 0, false);
        Phone.runningApp("com.example.ime", "输入法", 102, 2048, 0, false); // in the bundled white-list
        // The system flag puts this app in the system section.
        Phone.runningApp("com.example.sync", "同步服务", 103, 1024, 0, true);
        Activity screen = openFromCheckUp(R.id.examination_fast_process_conclude_item, AppProcessActivity.class).get();
        ListView list = (ListView) screen.findViewById(R.id.app_process_list);
        assertTrue(OptHost.settleUntil(5000, () -> OptHost.texts(list).contains("同步服务")));
        String shown = OptHost.texts(list);
        // The game and the input method are user processes and sync is a system process; the app
        // under test is not listed.
        assertTrue(shown, shown.contains("用户进程（2）") && shown.contains("系统进程（1）"));
        assertTrue(OptHost.texts(row(list, "输入法")).contains("保留"));
        assertTrue(OptHost.texts(row(list, "游戏")).contains("可清理"));
        Button oneKey = (Button) screen.findViewById(R.id.btn_one_key);
        // The count of 2 is the game and sync; the white-listed input method is kept and not
        // counted.
        assertEquals("一键清理（2）", oneKey.getText().toString());

        // Marking sync as kept drops the count from 2 to 1.
        row(list, "同步服务").findViewById(R.id.junk_clean_choose_layout).performClick(); // keep it
        assertEquals("一键清理（1）", oneKey.getText().toString());
        oneKey.performClick();
        assertTrue(OptHost.settleUntil(5000, () -> !OptHost.texts(list).contains("游戏")));
        // Only the game is killed. The kept and white-listed apps are left running.
        assertEquals(Arrays.asList("com.example.game"), Phone.killed);
        assertTrue(OptHost.texts(list).contains("输入法"));
    }

    /** Going back while the freed memory is counted up after a one-key clean closes the screen; the count stops. */
    @Test
    public void backDuringTheCountAfterACleanClosesTheScreen() throws Exception {
        Phone.runningApp("com.example.game", "游戏", 101, 4096, 0, false);
        Phone.runningApp("com.example.sync", "同步服务", 103, 1024, 0, true);
        Activity screen = openFromCheckUp(R.id.examination_fast_process_conclude_item, AppProcessActivity.class).get();
        ListView list = (ListView) screen.findViewById(R.id.app_process_list);
        assertTrue(OptHost.settleUntil(5000, () -> OptHost.texts(list).contains("同步服务")));
        row(list, "同步服务").findViewById(R.id.junk_clean_choose_layout).performClick(); // kept, so the count runs
        Button oneKey = (Button) screen.findViewById(R.id.btn_one_key);
        // The handler and the tick are read by reflection so the loop below can see when the count
        // has been posted.
        Handler handler = ReflectionHelpers.getField(screen, "mHandler");
        Runnable tick = ReflectionHelpers.getField(screen, "mProgressRunnable");
        oneKey.performClick();
        // settleUntil would run the whole count; a millisecond at a time stops at its start, the first tick is 10 ms ahead
        for (long end = System.currentTimeMillis() + 5000; !handler.hasCallbacks(tick) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        }
        assertTrue(handler.hasCallbacks(tick)); // the count has begun
        screen.findViewById(R.id.title_back_hyper).performClick();
        // This runs the ticks that were already due after the back press, so the test checks that
        // closing survives them.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS); // the ticks that were due
        assertTrue(screen.isFinishing());
    }

    /** Apps with more than 12 KB of cache are listed; a row opens the app's details and is marked on return; one key frees the rest. */
    @Test
    public void cacheCleanerListsAboveTwelveKbAndCleans() throws Exception {
        // These apps have no process and only cache: 40960, 20480 and 12288 bytes, that is 40, 20
        // and 12 KB. 12 KB is not above the limit, so the small tool is not listed.
        Phone.runningApp("com.example.news", "新闻", 0, 0, 40960, false);
        Phone.runningApp("com.example.maps", "地图", 0, 0, 20480, false);
        Phone.runningApp("com.example.tiny", "小工具", 0, 0, 12288, false);
        ActivityController<AppCacheActivity> c = openFromCheckUp(R.id.examination_fast_cache_conclude_item, AppCacheActivity.class);
        AppCacheActivity screen = c.get();
        ListView list = (ListView) screen.findViewById(R.id.acc_cache_listview_id);
        assertTrue(OptHost.settleUntil(8000, () -> OptHost.texts(list).contains("地图")));
        assertFalse(OptHost.texts(list).contains("小工具"));
        // The count of 2 is news and maps.
        assertEquals("一键清理(2)", ((Button) screen.findViewById(R.id.acc_rightbtn)).getText().toString());

        row(list, "地图").findViewById(R.id.acc_cache_item_clear).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.maps", details.getDataString());
        // Maps is registered again with no cache, as if cleared in the settings screen.
        Phone.runningApp("com.example.maps", "地图", 0, 0, 0, false); // the user cleared it there
        // Returning to the screen makes it check the app again, so the row shows as cleaned.
        c.pause().resume();
        assertTrue(OptHost.settleUntil(5000, () -> OptHost.texts(list).contains("已清理")));
        // Only news is left to clean.
        assertEquals("一键清理(1)", ((Button) screen.findViewById(R.id.acc_rightbtn)).getText().toString());

        // One-key clean goes through Phone.Caches, which zeroes every cache.
        screen.findViewById(R.id.acc_rightbtn).performClick();
        assertTrue(OptHost.settleUntil(5000, () -> screen.findViewById(R.id.acc_cache_list).getVisibility() == View.GONE));
        String toast = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        // The toast names one item, since news is the only app left.
        assertTrue(toast, toast.startsWith("1项 "));
        assertTrue(OptHost.texts(screen.findViewById(android.R.id.content)).contains("缓存已清理完毕"));
    }
}
