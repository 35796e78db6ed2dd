/*
 * Drives the push process's daily update check: pushProcess clears the static singletons of the
 * push, update-check and install-receiver managers and builds a new push manager, so no state
 * carries over from an earlier test. The test then advances the main looper's clock to two minutes
 * before the next 20:00 and expects no notification yet, then crosses 20:00 and expects
 * notification 357 with its title and count. Finally it replays the notification's tap intent into
 * MainActivity and expects tab index 2.
 */
package com.cyvolio.appmarket.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.pushupdatemessage.CheckAppUpdateManager;
import com.cyvolio.appmarket.app.pushupdatemessage.InstallUnstalledReceiverManager;
import com.cyvolio.appmarket.app.pushupdatemessage.PushUpdateMessageManager;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationTest {

    /** The push process's start (XLMarketApplication.createPushMessageProcess) makes the manager; each test is a new process. */
    static PushUpdateMessageManager pushProcess() throws Exception {
        // For each of the three manager classes, every declared field whose type is that same
        // class is set to null; set with a null target only works when such a field is static.
        for (Class<?> type : new Class<?>[] {PushUpdateMessageManager.class, CheckAppUpdateManager.class, InstallUnstalledReceiverManager.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (f.getType() == type) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // getInstance comes last, after every singleton field is cleared, so it builds a new
        // manager instead of returning one from an earlier test.
        Phone.freshCommonAppUtil();
        return PushUpdateMessageManager.getInstance();
    }

    /**
     * Returns null while nothing with that id has been posted, which the test relies on for its
     * "not yet" check.
     */
    static Notification shown(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /** Milliseconds from now to the next 20:00 local time. */
    static long untilEight() {
        // Calendar.getInstance uses the default time zone, so the target is 20:00 local time
        // today.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 20);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        long ms = at.getTimeInMillis() - System.currentTimeMillis();
        // At 19:00, ms is 3,600,000 and is returned as it is; at 21:30 today's 20:00 is past, ms
        // is negative and one Phone.DAY is added; anything within 60 s of 20:00 also rolls over to
        // the next day.
        return ms > 60000 ? ms : ms + Phone.DAY;
    }

    /**
     * Around 20:00 the push process scans the installed apps, asks the server for updates and notifies
     * "N apps can be updated"; a tap opens the manager tab.
     */
    @Test
    public void dailyUpdateNotification() throws Exception {
        TestServers.start();
        Phone.installUpdatable();
        pushProcess();
        // the user is elsewhere: the home screen's task is in front, not the market's
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        // setTasks replaces the shadow's task list with this single entry, so a query for the
        // front task sees only the launcher.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(home));
        long wait = untilEight();
        // Stops two minutes short of 20:00, so work timed for 20:00 has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(wait - 120000, TimeUnit.MILLISECONDS);
        // The condition is never true, so this waits the full 2000 ms and gives background work
        // time to post anything early.
        Phone.settle(2000, () -> false);
        assertNull(shown(357));
        // The last 120000 ms cross 20:00; the settle below then allows up to 10 s for the server
        // query and the post.
        shadowOf(Looper.getMainLooper()).idleFor(120000, TimeUnit.MILLISECONDS);
        assertTrue(Phone.settle(10000, () -> shown(357) != null));
        Notification n = shown(357);
        assertEquals("有应用可以升级了", shadowOf(n).getContentTitle().toString());
        assertEquals("3个应用可升级", shadowOf(n).getContentText().toString());
        // getSavedIntent returns the Intent the PendingIntent was made from, so starting
        // MainActivity with it replays a tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Runs queued main-thread tasks, so a tab switch posted during startup happens before the
        // current tab is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
    }
}
