/*
 * Stand-in for the outside analytics SDK (Umeng MobclickAgent, obfuscated name com.umeng.a.a_2).
 * Only the members this program calls. It records sessions and events in memory so tests can read
 * them, and sends nothing anywhere.
 */
package com.umeng.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {

    /** Recorded events: the event name, followed by its parameters when given. */
    public static final List<String> events = new ArrayList<String>();
    public static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();
    /** Number of onResume calls minus onPause calls: screens currently in a session. */
    public static int resumed;
    public static long sessionContinueMillis = 30000L;

    /** MobclickAgent.onResume */
    public static synchronized void a(Context context) {
        resumed++;
    }

    /** MobclickAgent.onPause */
    public static synchronized void b(Context context) {
        resumed--;
    }

    /** MobclickAgent.onEvent(context, id) */
    public static synchronized void a(Context context, String eventId) {
        events.add(eventId);
        eventParams.add(null);
    }

    /** MobclickAgent.onEvent(context, id, map) */
    public static synchronized void a(Context context, String eventId, HashMap<String, String> map) {
        events.add(eventId);
        eventParams.add(map == null ? null : new HashMap<String, String>(map));
    }

    /** MobclickAgent.setSessionContinueMillis */
    public static synchronized void a(long millis) {
        sessionContinueMillis = millis;
    }
}
