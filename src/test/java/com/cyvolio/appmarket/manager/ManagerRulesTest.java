/*
 * Tests three rules of the manager tab under Robolectric: when the daily update notification is
 * due, how a manual ignore of an update is keyed, and what makes an app common. The notification
 * test writes the preferences it expects PushUpdateMessageManager to read and then asks whether a
 * push is due. The other two tests set up packages or run records through Phone, then query the
 * static rule classes.
 */
package com.cyvolio.appmarket.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.cyvolio.appmarket.app.commonapp.CommonAppUtil;
import com.cyvolio.appmarket.app.pushupdatemessage.PushUpdateMessageHelper;
import com.cyvolio.appmarket.app.pushupdatemessage.PushUpdateMessageManager;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.tab.manager.MyInstalledAppInfo;
import com.cyvolio.appmarket.app.tab.manager.UpdateAppFilter;
import com.cyvolio.appmarket.classify.model.AppInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerRulesTest {

    /**
     * Stores the untreated count and a setup time `days` before now, then asks the manager. commit
     * writes synchronously, so both values are stored before isNotifyTimeout runs.
     */
    private static boolean dueAfter(PushUpdateMessageManager push, int untreated, double days) {
        // For days 2.9 the stored time is now minus (long) (2.9 * 86400000), that is now minus
        // 250560000 ms.
        RuntimeEnvironment.getApplication().getSharedPreferences("PushUpdateMessageHelper", Context.MODE_PRIVATE).edit()
                .putInt("untreated_Time", untreated)
                .putLong("last_setup_time", System.currentTimeMillis() - (long) (days * Phone.DAY)).commit();
        return push.isNotifyTimeout();
    }

    /** The daily notification backs off 1, 3, then 7 days by the number of pushes left untreated. */
    @Test
    public void notificationBacksOffOneThreeSevenDays() throws Exception {
        PushUpdateMessageManager push = UpdateNotificationTest.pushProcess();
        assertTrue(push.isNotifyTimeout()); // never set up: due
        // Each pair brackets one step, 0.1 day on either side: count 0 checks the 1-day step and
        // count 1 the 3-day step.
        assertFalse(dueAfter(push, 0, 0.9));
        assertTrue(dueAfter(push, 0, 1.1));
        assertFalse(dueAfter(push, 1, 2.9));
        assertTrue(dueAfter(push, 1, 3.1));
        // Counts from 2 up, here 2 and 5, are checked against the 7-day step.
        assertFalse(dueAfter(push, 2, 6.9));
        assertTrue(dueAfter(push, 5, 7.1));
        // Both calls are needed: the increment shows the reset below really clears a count that
        // was not zero.
        PushUpdateMessageHelper.updateUntreatedTime();
        PushUpdateMessageHelper.updateLastestSetupTime(); // the user opened the market: count and clock restart
        assertEquals(0, PushUpdateMessageHelper.getUntreatedTime());
        assertFalse(push.isNotifyTimeout());
    }

    /** "Ignore update" holds for the installed version only; an update needing a newer SDK is always hidden. */
    @Test
    public void ignoreUpdateKeyedByInstalledVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Phone.install("com.example.maps", "地图导航", "1.1", 11, 0);
        MyInstalledAppInfo maps = AppManager.getPkgMyAppInfo(app, "com.example.maps");
        AppInfo update = new AppInfo();
        update.packageName = "com.example.maps";
        update.versionCode = 21;
        update.signatureMD5 = "";
        maps.setUpdateAppInfo(update);
        assertFalse(UpdateAppFilter.shouldIgnoreAppUpdate(app, maps));
        UpdateAppFilter.ignoreAppUpdateByManual(app, maps);
        assertTrue(UpdateAppFilter.shouldIgnoreAppUpdate(app, maps));
        maps.clientAppInfo.versionCode = 12; // another version installed since
        assertFalse(UpdateAppFilter.shouldIgnoreAppUpdate(app, maps));
        // 99 is above any SDK the runner emulates, so the update stays hidden whether or not it
        // was ignored.
        update.minSdkVersion = 99;
        assertTrue(UpdateAppFilter.shouldIgnoreAppUpdate(app, maps));
    }

    /** An app is common when the server says so or when it ran in at least 10 samples of the last 7 days. */
    @Test
    public void commonAppByServerFlagOrRunCount() throws Exception {
        // Ten samples meet the threshold and nine fall one short, so chat is common from its runs
        // alone.
        Phone.runCount("com.example.chat", 10);
        Phone.runCount("com.example.maps", 9);
        // Rebuilt so the instance reads this test's database rows and not an earlier test's.
        Phone.freshCommonAppUtil();
        CommonAppUtil common = CommonAppUtil.getInstance();
        assertEquals(10, common.getAppRunCount("com.example.chat"));
        assertTrue(common.isCommonApp("com.example.chat", false));
        assertFalse(common.isCommonApp("com.example.maps", false));
        // The true argument is the server's flag, which makes maps common despite its nine runs.
        assertTrue(common.isCommonApp("com.example.maps", true));
    }
}
