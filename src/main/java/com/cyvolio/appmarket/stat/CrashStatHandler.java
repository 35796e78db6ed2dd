/*
 * Receives the delayed message that CrashStatController posts and, whatever the message holds,
 * only writes a log line saying crash reporting is skipped.
 */
package com.cyvolio.appmarket.stat;

import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.util.CommonUtil;

class CrashStatHandler extends Handler {
    final CrashStatController owner;

    CrashStatHandler(CrashStatController crashstatcontroller) {
        super();
        owner = crashstatcontroller;
    }

    public void handleMessage(Message message) {
        CommonUtil.log("StatCrashUtil", "STAT_CRASH_ENABLE is false, skip to report!");
    }
}
