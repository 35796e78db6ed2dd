/*
 * Stand-in for the outside analytics/feedback SDK's string helper (Umeng com.umeng.common.util.Helper,
 * obfuscated name com.umeng.common.util.b). Only the member the code calls.
 */
package com.umeng.common.util;

public class b {
    /** isEmpty: true for null or "". */
    public static boolean c(String s) {
        return s == null || s.length() == 0;
    }
}
