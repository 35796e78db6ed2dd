/*
 * Runs the application as its float-window process on a fake phone with a launcher and two running
 * apps. It finds the floating badge among the views that the shadow window manager holds, and
 * drives the badge with raw touch events. startFloatProcess nulls the static singletons of
 * FloatWindowController and ScreenStateMonitor, then registers the home resolver and the process
 * list, and only then calls onCreate. Each test therefore gets new instances that see this phone.
 * The app in front is switched with inFront, and the badge's presence is polled because it changes
 * on the main looper's clock.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.floatwindow.FloatWindow;
import com.cyvolio.appmarket.app.optimize.floatwindow.FloatWindowController;
import com.cyvolio.appmarket.app.optimize.floatwindow.FloatWindowPopup;
import com.cyvolio.appmarket.app.optimize.floatwindow.ScreenStateMonitor;
import com.cyvolio.appmarket.app.optimize.floatwindow.Setting;
import com.cyvolio.appmarket.util.CommonUtil;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Processes.class, Phone.Caches.class})
public class FloatWindowTest {
    // Set by startFloatProcess; inFront and badge need it to be set first.
    static Application app;

    /** The app in front: a launcher (com.example.launcher answers HOME) or another app. */
    static void inFront(String pkg) {
        // Only this one task is reported, so the given package is the app in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** Two apps run; the application starts as the float window's process (a new one each test); then the user goes home. */
    static void startFloatProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling these statics makes the next onCreate build a new controller.
        for (String f : new String[] {"sInstance", "activityManager"}) {
            Field field = FloatWindowController.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field monitor = ScreenStateMonitor.class.getDeclaredField("sInstance");
        monitor.setAccessible(true);
        monitor.set(null, null);
        // The launcher answers the HOME intent, which is what lets inFront("com.example.launcher")
        // count as being at home.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // The entry uses this process's own pid, so the running process is named
        // com.cyvolio.appmarket.floatwindow. The runningApp calls after it append the two apps,
        // giving three entries.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo("com.cyvolio.appmarket.floatwindow", Process.myPid(), new String[] {"com.cyvolio.appmarket"});
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>(Collections.singletonList(me)));
        Phone.runningApp("com.example.game", "游戏", 101, 2048, 40960, false);
        Phone.runningApp("com.example.news", "新闻", 102, 1024, 20480, false);
        app.onCreate();
        inFront("com.example.launcher");
    }

    static FloatWindow badge() {
        // Returns the first FloatWindow attached to the window manager, or null when no badge is
        // shown.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View v : views) {
            if (v instanceof FloatWindow) {
                return (FloatWindow) v;
            }
        }
        return null;
    }

    static void touch(FloatWindow w, int action, float x, float y) {
        // The event has down time and event time 0 and meta state 0; only the action and the
        // coordinates change between calls.
        w.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The badge shows the memory use over the launcher, docks to the nearer edge after a drag; a tap opens the popup, whose speed-up cleans. */
    @Test
    public void badgeDocksAndItsPopupSpeedsUp() throws Exception {
        Phone.killed.clear();
        startFloatProcess();
        assertTrue(OptHost.settleUntil(1500, () -> badge() != null));
        FloatWindow w = badge();
        OptHost.settleUntil(1500, () -> false);
        // The badge shows CommonUtil.getMemoryUsagePercent() as plain digits.
        assertEquals(String.valueOf(CommonUtil.getMemoryUsagePercent()), ((TextView) w.findViewById(R.id.memory)).getText().toString());

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // This drag ends 70 px short of the right edge at half the height. The badge is expected
        // to dock to the right edge, where x equals width minus the badge's viewWidth.
        touch(w, MotionEvent.ACTION_DOWN, 10, 10);
        touch(w, MotionEvent.ACTION_MOVE, width - 70, wm.getDefaultDisplay().getHeight() / 2);
        touch(w, MotionEvent.ACTION_UP, width - 70, wm.getDefaultDisplay().getHeight() / 2);
        assertTrue(OptHost.settleUntil(2000, () -> ((WindowManager.LayoutParams) w.getLayoutParams()).x == width - w.viewWidth));

        // A down and an up at the same point, with no move between them, counts as a tap and
        // starts the popup activity.
        touch(w, MotionEvent.ACTION_DOWN, 10, 10);
        touch(w, MotionEvent.ACTION_UP, 10, 10);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatWindowPopup.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the popup is built from the recorded intent.
        FloatWindowPopup popup = Robolectric.buildActivity(FloatWindowPopup.class, started).setup().get();
        View content = popup.findViewById(android.R.id.content);
        // The app labels must appear as consecutive visible texts, game first.
        assertTrue(OptHost.settleUntil(5000, () -> OptHost.texts(content).contains("游戏\n新闻")));

        popup.findViewById(R.id.clean_animate).performClick();
        assertTrue(OptHost.settleUntil(8000, popup::isFinishing));
        // The freed memory is the PSS of 2048 + 1024 = 3072 KB, which the toast reports as 3M.
        assertEquals("后台进程已清理，释放3M的内存", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("com.example.game", "com.example.news"), Phone.killed);
    }

    /** "Only over home" follows the app in front each second; Setting's broadcast turns that off, then the badge off. */
    @Test
    public void onlyOverHomeAndSettingBroadcast() throws Exception {
        startFloatProcess();
        assertTrue(OptHost.settleUntil(1500, () -> badge() != null));
        // With another app in front, the badge is expected to be removed within 1.5 s.
        inFront("com.example.game");
        OptHost.settleUntil(1500, () -> false);
        assertNull(badge());

        // Turning "only over home" off brings the badge back even though the game is still in
        // front.
        new Setting(app).setOnlyHome(false);
        assertTrue(OptHost.settleUntil(1000, () -> badge() != null));
        new Setting(app).setShowFloatWindow(false);
        assertTrue(OptHost.settleUntil(1000, () -> badge() == null));
    }
}
