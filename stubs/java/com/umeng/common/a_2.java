/*
 * Stand-in for the outside analytics/feedback SDK's log helper (Umeng com.umeng.common.Log,
 * obfuscated name com.umeng.common.a_2). Only the member the code calls; it writes to android.util.Log.
 */
package com.umeng.common;

public class a_2 {
    /** Log.i(tag, msg) */
    public static void c(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
