/*
 * Runs the home-screen one-key speedup the way a launcher would. It starts ShortcutActivity with
 * ACTION_MAIN and the icon's source bounds, while Phone's shadows fake the running processes and
 * their caches. The test then checks where the spark is placed, which packages are killed, and the
 * result toast.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.widget.RelativeLayout;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.shortcut.ShortcutActivity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Processes.class, Phone.Caches.class})
public class ShortcutTest {

    /**
     * The launcher starts the shortcut's intent (Shortcut: ACTION_MAIN for ShortcutActivity) with the icon's bounds:
     * sparks over the icon, kills the user apps (not the system one), frees caches, toasts and closes.
     */
    @Test
    public void oneKeySpeedupFromTheShortcut() throws Exception {
        // Phone.killed is static and outlives a test, so it is cleared first and holds only this
        // run's kills.
        Phone.killed.clear();
        Phone.runningApp("com.example.game", "游戏", 101, 2048, 40960, false);
        Phone.runningApp("com.example.news", "新闻", 102, 1024, 20480, false);
        // The final true marks this app as a system app, which must not be killed.
        Phone.runningApp("com.example.system", "系统", 103, 4096, 0, true);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), ShortcutActivity.class);
        // The icon spans x 100 to 180, so its centre is at 140, 40 px right of its left edge.
        intent.setSourceBounds(new Rect(100, 200, 180, 280));
        ShortcutActivity a = Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
        assertTrue(((AnimationDrawable) a.findViewById(R.id.spark).getBackground()).isRunning());
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) a.findViewById(R.id.bg).getLayoutParams();
        // The spark is centred on the icon: its left margin is the icon's left 100, plus half the
        // 80 px icon width (40), minus half the spark's own width.
        assertEquals(100 - at.width / 2 + 40, at.leftMargin);

        assertTrue(OptHost.settleUntil(8000, a::isFinishing));
        // The two user apps' 2048 and 1024 add up to 3072, shown as 3M. The system app's 4096 is
        // not counted.
        assertEquals("清理2个进程，释放3M的内存", ShadowToast.getTextOfLatestToast());
        // The kill list must contain exactly the two user apps, in the order they were registered.
        assertEquals(Arrays.asList("com.example.game", "com.example.news"), Phone.killed);
    }
}
