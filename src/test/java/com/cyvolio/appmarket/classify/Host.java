package com.cyvolio.appmarket.classify;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cyvolio.appmarket.Launcher;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The host's start and small view look-ups for the classify tests. */
final class Host {
    private Host() {
    }

    static Activity startToMain() throws Exception {
        return Launcher.startToMain();
    }

    static void settle(long millis) throws Exception {
        Launcher.settle(millis);
    }

    /** The texts the screen shows, one a line. */
    static String texts(Activity a) throws Exception {
        StringBuilder sb = new StringBuilder();
        Launcher.texts(a.findViewById(android.R.id.content), sb);
        return sb.toString();
    }

    static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** The shown TextView with this text. */
    static TextView text(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView r = text(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Taps the entry that shows this text: the nearest view up from it that takes clicks. */
    static void tap(Activity a, String label) {
        View v = text(a.findViewById(android.R.id.content), label);
        assertNotNull(label, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the list row that shows this text, on its tap layer (the row's view with this id). */
    static void tapRow(Activity a, String label, int layerId) {
        View v = text(a.findViewById(android.R.id.content), label);
        assertNotNull(label, v);
        while (v.findViewById(layerId) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(layerId).performClick();
    }

    static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return Launcher.start(next);
    }
}
