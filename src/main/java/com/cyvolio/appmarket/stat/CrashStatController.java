/*
 * Builds the crash database helper and posts one message to CrashStatHandler 40 seconds after
 * construction. disable only sets a flag on this object.
 */
package com.cyvolio.appmarket.stat;

import android.content.Context;
import android.os.Handler;

public class CrashStatController {

    private Context context = null;
    private boolean disabled = false;

    private Handler handler = new CrashStatHandler(this);
    private CrashDbHelper dbHelper = null;

    public CrashStatController(Context c) {
        context = c;
        disabled = false;
        dbHelper = new CrashDbHelper(context);
        handler.sendEmptyMessageDelayed(0, 40000);
    }
    
    public void disable() {
        disabled = true;
    }
}
