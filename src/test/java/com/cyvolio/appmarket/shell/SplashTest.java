/*
 * Exercises LoadingActivity under Robolectric: its image, the move to MainActivity after a delay
 * or a fling, the home-screen shortcut broadcasts and the start event's openType parameter. Each
 * splash is built through splash, which first clears a_2's events and eventParams so that
 * lastStartReport sees only that launch. Broadcast intents are never cleared within a test, so
 * they pile up across launches, and the shortcut assertions count on that. Time moves only when
 * the paused main looper is idled.
 */
package com.cyvolio.appmarket.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.cyvolio.appmarket.LoadingActivity;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.umeng.a.a_2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash: built-in image, on to MainActivity after its delay or a left fling, the shortcut once, the launch source. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Keeps, in send order, the part after the last dot of each action that contains _SHORTCUT.
     * For example, com.android.launcher.action.INSTALL_SHORTCUT gives INSTALL_SHORTCUT. The list
     * covers every launch so far in the test.
     */
    private static List<String> shortcutBroadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (i.getAction() != null && i.getAction().contains("_SHORTCUT")) {
                actions.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
            }
        }
        return actions;
    }

    private static String lastStartReport() {
        // events and eventParams are read as parallel lists: the map at the index of the last
        // start event holds its openType. Returns null if no start event was recorded.
        int i = a_2.events.lastIndexOf("event_appmarket_start");
        return i < 0 ? null : a_2.eventParams.get(i).get("openType");
    }

    private static Activity splash(Intent intent) {
        // Cleared before building, so a report from an earlier splash cannot satisfy
        // lastStartReport.
        a_2.events.clear();
        a_2.eventParams.clear();
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    /**
     * Sends down, move and up at a fixed y of 400 over 40 ms. A toX below fromX moves left; for
     * example, 300 to 100 is 200 px left.
     */
    private static void fling(Activity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    @Test
    public void builtInImageThenMainAfterItsDelayShortcutOnceReportedAsSelf() {
        Activity first = splash(new Intent());
        assertNotNull(((ImageView) first.findViewById(R.id.loading_image)).getBackground());
        assertEquals("isLaunchBySelf", lastStartReport());
        Intent install = null;
        // Keeps the first INSTALL_SHORTCUT broadcast, and later ones do not replace it. If none
        // was sent, install stays null and the next line throws NullPointerException.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            install = install == null && "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) ? i : install;
        }
        assertEquals("应用市场", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(LoadingActivity.class.getName(),
                ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

        // 600 ms of fake time starts nothing and a further 120 ms does, so the splash delay falls
        // between 600 and 720 ms.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(first).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // installed once; a shortcut of an older icon version is removed and installed again
        splash(new Intent());
        // The second launch sends no shortcut broadcast, so the list still holds only the first
        // launch's install.
        assertEquals(List.of("INSTALL_SHORTCUT"), shortcutBroadcasts());
        // An IconVersion of 1, below the current one, makes the next launch uninstall and then
        // reinstall the shortcut. Afterwards the stored version reads 2.
        app().getSharedPreferences("InstallShortcut", Context.MODE_PRIVATE).edit().putInt("IconVersion", 1).commit();
        splash(new Intent());
        assertEquals(List.of("INSTALL_SHORTCUT", "UNINSTALL_SHORTCUT", "INSTALL_SHORTCUT"), shortcutBroadcasts());
        assertEquals(2, app().getSharedPreferences("InstallShortcut", Context.MODE_PRIVATE).getInt("IconVersion", 0));
    }

    @Test
    public void leftFlingOpensMainAtOnceRightFlingDoesNot() {
        Activity a = splash(new Intent());
        // Flings of 5 px right and 5 px left both leave the splash in place. Only the 200 px left
        // fling opens MainActivity.
        fling(a, 300, 305);
        fling(a, 300, 295);
        assertNull(shadowOf(a).getNextStartedActivity());
        fling(a, 300, 100);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // the pending delay then opens nothing more
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void launchSourceIsReportedAndPassedOn() {
        // isLaunchFromPC is a string extra. The value "1" reports isLaunchByPC and reaches
        // MainActivity as a boolean true. An empty string falls back to isLaunchBySelf.
        Activity pc = splash(new Intent().putExtra("isLaunchFromPC", "1"));
        assertEquals("isLaunchByPC", lastStartReport());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(pc).getNextStartedActivity().getBooleanExtra("isLaunchFromPC", false));

        splash(new Intent().putExtra("isLaunchFromPC", ""));
        assertEquals("isLaunchBySelf", lastStartReport());

        // The flag is false before and true after the isLaunchByShouLei launch. That extra wins
        // over isLaunchFromPC for the reported source.
        assertFalse(XLMarketApplication.isMainProcessReady());
        splash(new Intent().putExtra("isLaunchByShouLei", true).putExtra("isLaunchFromPC", "1"));
        assertEquals("isLaunchByShouLei", lastStartReport());
        assertTrue(XLMarketApplication.isMainProcessReady());
    }
}
