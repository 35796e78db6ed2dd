/*
 * Helpers shared by the optimizer tests. They let background threads and the main looper run until
 * a condition holds, and they walk a view tree to collect visible text or to find the first view
 * of a type.
 */
package com.cyvolio.appmarket.optimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cyvolio.appmarket.Launcher;
import java.util.concurrent.TimeUnit;

/** The host's start and view look-ups for the optimizer tests. */
final class OptHost {
    private OptHost() {
    }

    static Activity startToMain() throws Exception {
        return Launcher.startToMain();
    }

    /** Lets the program's threads and the main looper run until the condition holds or the time is up. */
    static boolean settleUntil(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time. Each pass advances the main looper's clock by 200 ms,
        // then sleeps 50 ms of real time so worker threads can progress.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // A last check after the deadline means a condition that became true during the final
        // sleep still counts.
        return done.getAsBoolean();
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    /**
     * Depth-first in child order, writing one line per non-empty TextView. A hidden view skips its
     * whole subtree, so hidden rows never match. Adjacent lines such as "游戏\n新闻" mean adjacent
     * texts.
     */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth-first search that checks v itself first. It returns null when nothing in the tree is
     * of the type.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
