package com.cyvolio.appmarket.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TextView;
import com.cyvolio.appmarket.LoadingActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.TestServers;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push process fetches the server's start figure; the splash shows it inside its time window. */
@RunWith(RobolectricTestRunner.class)
public class SplashImageTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoadingImageDownloadingManager", Context.MODE_PRIVATE);
    }

    @Test
    public void pushProcessStoresTheStartFigureAndTheSplashShowsItInItsWindow() throws Exception {
        TestServers.start();
        // run the application as the push process, as the push service's process starts it
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo();
        push.pid = Process.myPid();
        push.processName = "com.cyvolio.appmarket.pushmessage";
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(push));
        RuntimeEnvironment.getApplication().onCreate();

        // 3 s to the push process's setup, 3 s more to the first query; then the picture
        long end = System.currentTimeMillis() + 30000;
        while (prefs().getLong("end_time", 0) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(200);
        }
        assertEquals(1356998400000L, prefs().getLong("start_time", 0));
        assertEquals(4102444800000L, prefs().getLong("end_time", 0));
        assertEquals("http://a.appmarket.example/icons/start.png", prefs().getString("picture_url", null));
        assertEquals("FFFFFFFF", prefs().getString("title_color", null));

        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals("欢迎", ((TextView) splash.findViewById(R.id.title)).getText().toString());
        assertEquals("应用市场", ((TextView) splash.findViewById(R.id.description)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.loading_image)).getDrawable());

        // a stored colour of eight characters that is not hex falls back to white
        prefs().edit().putString("title_color", "#fff0000").commit();
        Activity odd = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(0xffffffff, ((TextView) odd.findViewById(R.id.title)).getCurrentTextColor());

        // after its end time the splash keeps its own picture
        prefs().edit().putLong("end_time", System.currentTimeMillis() - 1000).commit();
        Activity later = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNotEquals("欢迎", ((TextView) later.findViewById(R.id.title)).getText().toString());
        assertTrue(((ImageView) later.findViewById(R.id.loading_image)).getBackground() != null);
    }
}
