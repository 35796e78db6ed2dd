/*
 * Stand-in for the outside feedback SDK (Umeng FeedbackAgent, obfuscated name com.umeng.fb.c_2).
 * Only the members this program calls. It opens the stand-in conversation screen and counts
 * syncs; it sends nothing anywhere.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class c_2 {

    /** Number of conversation syncs asked for (FeedbackAgent.sync). */
    public static int syncCount;

    private final Context context;

    public c_2(Context context) {
        this.context = context;
    }

    /** FeedbackAgent.startFeedbackActivity */
    public void f() {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** FeedbackAgent.sync: the real SDK fetches new replies; the stand-in only counts the call. */
    public void c() {
        syncCount++;
    }
}
