/*
 * Drives the phone check-up screen through a full scan, an optimization and a scan stopped midway,
 * all against a fake device. The fake device has two running apps and a quarter of total memory
 * free. phone() clears the shared kill list and the proxy singleton first. It then registers the
 * processes and the memory info before building the activity, so the screen starts from exactly
 * this state. Each test works only through the accelerate button and reads the result back from
 * the screen's text views and the proxy's state.
 */
package com.cyvolio.appmarket.optimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Looper;
import android.widget.TextView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.MobileExaminationOptimizeProxy;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileExaminationHomepageActivity;
import com.cyvolio.appmarket.util.CommonUtil;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * These shadows let Phone answer the optimizer's calls: process PSS, package kills and cache
 * freeing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Processes.class, Phone.Caches.class})
public class CheckUpTest {
    MobileExaminationHomepageActivity home;

    @Before
    public void phone() {
        ShadowChoreographer.setPaused(true); // the breathing circle animates endlessly: frames only as the clock moves
        Phone.killed.clear();
        MobileExaminationOptimizeProxy.getInstance().resetInUI(); // the singleton outlives a test in this JVM
        Phone.runningApp("com.example.game", "游戏", 101, 2048, 40960, false);
        Phone.runningApp("com.example.news", "新闻", 102, 1024, 20480, false);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Setting availMem to a quarter of the total makes free/total exactly 0.25, which the
        // expected score depends on.
        mi.availMem = CommonUtil.getTotalMemory() / 4;
        mi.totalMem = CommonUtil.getTotalMemory();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(mi);
        home = Robolectric.buildActivity(MobileExaminationHomepageActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    // The same button starts the scan, starts the optimization once the scan has finished, and
    // stops a scan that is still running.
    private void tap() {
        home.findViewById(R.id.accelerate).performClick();
    }

    /** The scan gives the score (free/total + 0.2) * 50 + (100 - apps) * 0.5 and the junk size; optimize kills and frees. */
    @Test
    public void scanScoresThenOptimizeKillsAndFrees() throws Exception {
        tap();
        // The 10 s limit is wall-clock time. Each pass of settleUntil also moves the main looper
        // forward.
        assertTrue(OptHost.settleUntil(10000, () -> text(R.id.scan_state_text).equals("体检完成")));
        // The condition never holds, so this runs the full 1.5 s before the score is read.
        OptHost.settleUntil(1500, () -> false);
        // The score is 71.5 and the screen shows it as 71. The free part is (0.25 + 0.2) * 50 =
        // 22.5, and with two apps the app part is (100 - 2) * 0.5 = 49.
        assertEquals("71", text(R.id.point)); // (0.25 + 0.2) * 50 + 98 * 0.5 = 71.5
        // The junk size is the PSS of 2048 + 1024 = 3072 KB, converted to bytes, plus the caches
        // of 40960 + 20480 = 61440 bytes.
        assertEquals(CommonUtil.formatSize(3072 * 1024L + 61440), text(R.id.rabbish_total_size));
        String rows = OptHost.texts(home.findViewById(R.id.examination_fast_process_conclude_item));
        assertTrue(rows, rows.contains("2个后台进程"));

        tap();
        assertTrue(OptHost.settleUntil(10000, () -> text(R.id.scan_state_text).equals("优化完成")));
        // The apps are killed in the order they were registered in phone().
        assertEquals(Arrays.asList("com.example.game", "com.example.news"), Phone.killed);
        OptHost.settleUntil(1500, () -> false);
        assertEquals("85", text(R.id.point));
    }

    /** A tap while the scan runs stops it: the screen shows the end of the check-up with what was found so far. */
    @Test
    public void tapDuringScanStops() throws Exception {
        tap();
        // The second tap must come while the step is still OPER_SCAN_START, so only 20 ms are run
        // here rather than a settle loop.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // a frame lifts the layout barrier
        assertEquals(MobileExaminationOptimizeProxy.OPER_SCAN_START, MobileExaminationOptimizeProxy.getInstance().getCurOperaStep());
        tap();
        OptHost.settleUntil(1000, () -> false);
        assertEquals("体检完成", text(R.id.scan_state_text));
        assertTrue(MobileExaminationOptimizeProxy.getInstance().isScanStopped());
    }
}
