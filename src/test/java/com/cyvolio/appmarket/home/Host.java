package com.cyvolio.appmarket.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** The host's start helpers and view look-ups for the home tests. */
final class Host {
    private Host() {
    }

    static Activity startToMain() throws Exception {
        return com.cyvolio.appmarket.Launcher.startToMain();
    }

    static void settle(long millis) throws Exception {
        com.cyvolio.appmarket.Launcher.settle(millis);
    }

    static String texts(View v) throws Exception {
        StringBuilder sb = new StringBuilder();
        com.cyvolio.appmarket.Launcher.texts(v, sb);
        return sb.toString();
    }

    /** The first view of the given type under v, or null. */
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

    /** Lets getRunningTasks name this activity as the front task, as a device does while the app is shown. */
    static void inFront(Activity activity) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        task.baseActivity = activity.getComponentName();
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** Polls the main looper and the program's threads until the condition holds or the time is up. */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> cond, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (cond.call()) {
                return true;
            }
            settle(300);
        }
        return cond.call();
    }
}
