package com.cyvolio.appmarket.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.Robolectric;

/** The host's start helpers for the video, member and stat tests, and the server's test switch. */
public final class Host {
    private Host() {
    }

    /**
     * Starts the program as a new process would. Robolectric keeps static fields from test to test in one JVM, so
     * the singletons these tests follow may still hold an earlier test's Application: those are made afresh.
     */
    public static Activity startToMain() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication(); // made before the test began
        if (stale("com.cyvolio.appmarket.stat.StatReporter", "instance", "context", app)) {
            com.cyvolio.appmarket.stat.StatReporter.init(app);
        }
        if (stale("com.cyvolio.appmarket.app.kankanVideo.KankanDownloader", "sInstance", "mContext", app)) {
            com.cyvolio.appmarket.app.kankanVideo.KankanDownloader.createInstance(app);
        }
        stale("com.cyvolio.appmarket.app.member.login.LoginHelper", "mInstance", null, app); // made on first use
        return com.cyvolio.appmarket.Launcher.startToMain();
    }

    /** Drops the singleton in type.field when its context field is not app (or always, without one). */
    private static boolean stale(String type, String field, String context, Object app) throws Exception {
        java.lang.reflect.Field f = Class.forName(type).getDeclaredField(field);
        f.setAccessible(true);
        Object single = f.get(null);
        if (single != null && context != null) {
            java.lang.reflect.Field c = single.getClass().getDeclaredField(context);
            c.setAccessible(true);
            if (c.get(single) == app) {
                return false;
            }
        }
        f.set(null, null);
        return true;
    }

    public static void settle(long millis) throws Exception {
        com.cyvolio.appmarket.Launcher.settle(millis);
    }

    public static String texts(Activity a) throws Exception {
        StringBuilder sb = new StringBuilder();
        com.cyvolio.appmarket.Launcher.texts(a.findViewById(android.R.id.content), sb);
        return sb.toString();
    }

    /** Starts the activity the given one asked for last (fails when it asked for none). */
    public static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** The first shown view under v whose text is the given one. */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Sets the market server replacement's test controls (stat answer status, key left out of the video home). */
    public static void control(String query) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://stat.appmarket.example:9001/control?" + query)
                .openConnection();
        if (c.getResponseCode() != 200 || !new String(c.getInputStream().readAllBytes()).contains("\"rtn\"")) {
            throw new IllegalStateException("server control " + query + ": " + c.getResponseCode());
        }
    }
}
