/*
 * Drives the push-message service in three ways: end to end against the servers TestServers
 * starts, moving the main looper's clock forward poll by poll and checking each notification's tap
 * intent; by feeding MessageInfo answers straight into the service's private response listener;
 * and through the boot receiver. Every message is read back as notification id 1, so each check
 * cancels all notifications first to keep an earlier one from passing. A Handler subclass swapped
 * into the service's timer field records the delay each answer schedules for the next poll, and
 * does not queue it.
 */
package com.cyvolio.appmarket.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.pushmessage.OsBootReceiver;
import com.cyvolio.appmarket.app.pushmessage.PushMessageService;
import com.cyvolio.appmarket.app.pushmessage.PushMessageServiceFacde;
import com.cyvolio.appmarket.app.topic.TopicActivity;
import com.cyvolio.appmarket.app.topic.TopicDetailActivity;
import com.cyvolio.appmarket.query.MessageInfo;
import com.cyvolio.appmarket.query.MessageQueryListener;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push message poller against the market server replacement, the boot receiver and the uninstall monitor. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static NotificationManager nm() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The tap's intent of notification 1, after the poll the main looper's clock reaches. */
    private static Intent nextNotification(long idleMillis) throws Exception {
        // Clearing first matters because every message uses id 1; a leftover from the previous
        // poll would otherwise be returned at once.
        nm().cancelAll();
        // Advancing the paused main looper by idleMillis lets the poll due at that moment fire,
        // e.g. 10000 for the first poll and 600000 for each later one.
        shadowOf(Looper.getMainLooper()).idleFor(idleMillis, TimeUnit.MILLISECONDS);
        // The answer is awaited in real time for up to 15 s, idling the looper every 100 ms so
        // work posted to it afterwards runs and can post the notification.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(nm()).getNotification(1) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification n = shadowOf(nm()).getNotification(1);
        assertNotNull("no notification 1", n);
        // The content intent is a PendingIntent; its saved Intent is the one a tap would start,
        // and callers check its target screen and extras.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The PushMessageService the program's start created (the host keeps it). */
    private static PushMessageService started() throws Exception {
        // Reads the host application's private services map by reflection; if the field is absent,
        // getDeclaredField throws and the test fails instead of getting null.
        Field f = RuntimeEnvironment.getApplication().getClass().getDeclaredField("services");
        f.setAccessible(true);
        // Returns the first PushMessageService among the map's values, or null when there is none,
        // which the caller's assertNotNull turns into a failure.
        for (Service s : ((Map<?, Service>) f.get(RuntimeEnvironment.getApplication())).values()) {
            if (s instanceof PushMessageService) {
                return (PushMessageService) s;
            }
        }
        return null;
    }

    @Test
    public void serverMessagesBecomeNotificationsOpeningTheirScreens() throws Exception {
        TestServers.start();
        assertNotNull("the program's start starts the push service", started());

        // 10 s after start: message 7, an app recommendation -> the app's detail page
        Intent recommend = nextNotification(10000);
        assertEquals(AppDetailActivity.class.getName(), recommend.getComponent().getClassName());
        assertTrue(recommend.getStringExtra("appDetailUrl").endsWith("/toDetail/com.example.maps/21/1001"));
        assertFalse(recommend.getBooleanExtra("isCommonWeb", false));
        // Id 7 as the last id shows the service recorded the message it just showed; it is read
        // back through the application context.
        assertEquals(7, PushMessageService.getLastMessageID(RuntimeEnvironment.getApplication()));

        // the next poll (the server's 600000 ms): message 8, an activity -> its page as a web page
        Intent activity = nextNotification(600000);
        assertEquals(AppDetailActivity.class.getName(), activity.getComponent().getClassName());
        assertTrue(activity.getBooleanExtra("isCommonWeb", false));
        assertEquals("暑期活动", activity.getStringExtra("commonWebTitle"));

        // then message 9, openTab 10 -> the main screen's home tab
        Intent tab = nextNotification(600000);
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("application/openTabHomepage", tab.getType());

        // the uninstall monitor (started 5 s after the service) ran against its stand-in without failing;
        // the tap opens the detail page
        Robolectric.buildActivity(AppDetailActivity.class, recommend).setup();
    }

    @Test
    public void bootCompletedStartsThePushService() {
        // Robolectric keeps started services in a queue; clearing it drops starts from the
        // application's own launch, so only the receiver's start is seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new OsBootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService removes the intent it returns, so the later assertNull sees only
        // what the screen-on broadcast started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushMessageService.class.getName(), started.getComponent().getClassName());
        // other broadcasts start nothing
        new OsBootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private static MessageQueryListener listener(PushMessageService service) throws Exception {
        // The service's queries report to this private listener; calling it directly tests how
        // answers are handled, with no HTTP involved.
        Field f = PushMessageService.class.getDeclaredField("mResponseListener");
        f.setAccessible(true);
        return (MessageQueryListener) f.get(service);
    }

    /**
     * Builds a minimal answer with a given id, type and poll interval; title and URL come from the
     * id, so message 21 gets t21 and a URL ending in page21.
     */
    private static MessageInfo message(int id, String type, int interval) {
        MessageInfo m = new MessageInfo();
        m.messageId = id;
        m.msgType = type;
        m.interval = interval;
        m.title = "t" + id;
        m.url = "http://a.appmarket.example/page" + id;
        return m;
    }

    /** Takes the service's poll timer: records the delay of the poll an answer schedules. */
    static class PollTimer extends Handler {
        /**
         * -1 means no poll has been scheduled since this timer was installed.
         */
        long delay = -1;

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // Handler's delayed sends arrive here with an absolute uptime, so subtracting now
            // gives the delay asked for; returning true without queueing means the poll never
            // runs.
            delay = uptimeMillis - SystemClock.uptimeMillis();
            return true;
        }
    }

    /**
     * Feeds one answer with the given HTTP code and returns the recorded delay; if the answer
     * schedules nothing, the previous call's delay comes back again.
     */
    private static long nextPoll(MessageQueryListener l, PollTimer timer, int httpCode, MessageInfo m) {
        l.OnResponse(0, httpCode, m);
        return timer.delay;
    }

    @Test
    public void intervalClampAndFailedQueries() throws Exception {
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        MessageQueryListener l = listener(service);
        PollTimer timer = new PollTimer();
        // The timer is swapped in after create, so only the scheduling done by the answers below
        // is recorded.
        Field f = PushMessageService.class.getDeclaredField("mTimerHandler");
        f.setAccessible(true);
        f.set(service, timer);
        // Worked cases: interval 0 gives 600000, 20000000 is cut to 3 h (10800000), and 1800000 is
        // kept; a resultCode of 1 or HTTP 404 both fall back to 600000, whatever interval was
        // asked for.
        assertEquals(600000, nextPoll(l, timer, 200, message(0, "", 0)));
        assertEquals(3 * 3600 * 1000, nextPoll(l, timer, 200, message(0, "", 20000000)));
        assertEquals(1800000, nextPoll(l, timer, 200, message(0, "", 1800000)));
        MessageInfo failed = message(0, "", 60000);
        failed.resultCode = 1;
        assertEquals(600000, nextPoll(l, timer, 200, failed));
        assertEquals(600000, nextPoll(l, timer, 404, message(0, "", 60000)));
        // Every answer above carried id 0, so the last id stays 0.
        assertEquals(0, PushMessageService.getLastMessageID(service));
    }

    @Test
    public void updateMessageOnlyForAnOlderInstalledVersionAndTabTargets() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.maps";
        pi.versionName = "1.1";
        pi.versionCode = 11;
        // Installs version code 11 of the package the update messages name, so the service has an
        // installed version to compare against.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        MessageQueryListener l = listener(service);
        nm().cancelAll();

        MessageInfo same = message(20, "appUpdate", 600000);
        same.appUpdate.packageName = "com.example.maps";
        same.appUpdate.versionCode = 11;
        l.OnResponse(0, 200, same);
        assertNull(shadowOf(nm()).getNotification(1));
        assertEquals(20, PushMessageService.getLastMessageID(service)); // seen all the same

        // Version code 21 is newer than the installed 11, so a notification opening the detail
        // page follows.
        MessageInfo newer = message(21, "appUpdate", 600000);
        newer.appUpdate.packageName = "com.example.maps";
        newer.appUpdate.versionCode = 21;
        l.OnResponse(0, 200, newer);
        assertEquals(AppDetailActivity.class.getName(),
                shadowOf(shadowOf(nm()).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());

        // Each row pairs a tabId with the screen its notification should open; null means no
        // notification is expected, as for the unknown 999 and the empty id.
        String[][] tabs = {{"20", MainActivity.class.getName()}, {"30", MainActivity.class.getName()},
            {"100", AppDetailActivity.class.getName()}, {"101", AppDetailActivity.class.getName()},
            {"200", TopicActivity.class.getName()}, {"201", TopicDetailActivity.class.getName()}, {"999", null}, {"", null}};
        // Ids rise by one per row, from 30 to 37, all above the last recorded id of 21.
        int id = 30;
        for (String[] t : tabs) {
            nm().cancelAll();
            MessageInfo m = message(id++, "openTab", 600000);
            m.openTab.tabId = t[0];
            l.OnResponse(0, 200, m);
            Notification n = shadowOf(nm()).getNotification(1);
            // The tabId serves as the failure message, and a missing notification compares as
            // null.
            assertEquals(t[0], t[1], n == null ? null : shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        // "always run" off in the settings: messages are taken but not shown
        PushMessageServiceFacde.setIsAlwaysRun(service, false);
        nm().cancelAll();
        l.OnResponse(0, 200, message(50, "appRecommend", 600000));
        assertNull(shadowOf(nm()).getNotification(1));
        assertEquals(50, PushMessageService.getLastMessageID(service));
    }
}
