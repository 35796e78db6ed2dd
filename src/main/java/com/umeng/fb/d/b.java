/*
 * Runnable that scans the entries in b.h. It collects every l or m entry whose i_2 equals
 * h.NOT_SENT, and tracks the f entry with the latest c() date along with its c field. Each
 * collected entry is passed to a fresh com.umeng.fb.a.a_2; each one reported as sent is posted to
 * the handler with what 2. A final call with b.e, the latest id and b.g returns a list, which is
 * posted with what 1 inside a c holding both lists.
 */
package com.umeng.fb.d;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 将本地未发送的反馈信息发送至umeng服务器，之后将请求服务器最新回复
 */
class b implements Runnable {

    final a_2 b;
    final Handler a;

    b(a_2 mgr, Handler h) {
        this.b = mgr;
        this.a = h;
    }

    public void run() {
        List<g> uploadedEntries = new ArrayList<g>();
 
        // Stays empty when no f entry exists, and is passed on as is.
        String latestEntryId = "";
        Date latestDate = null;
        
        for (Map.Entry entry : (Set<Map.Entry>) b.h.entrySet()) {
			g value = (g) entry.getValue();
			if (value instanceof l || value instanceof m) {
				if (value.i_2 == h.NOT_SENT) {
					uploadedEntries.add(value);
				}
			} else if (value instanceof f) {
				// Strict comparison, so among equal dates the first one met in map iteration is
				// kept.
				if (latestDate == null || latestDate.compareTo(value.c()) < 0) {
					latestDate = value.c();
					latestEntryId = value.c;
				}
			}
		}
 
        List uploadeds = new ArrayList();
        uploadeds.add(b.e); // 添加用户资料信息，用户资料信息会自动发送至服务器
        
        for (g e : uploadedEntries) {
            com.umeng.fb.a.a_2 fbu = new com.umeng.fb.a.a_2(b.c);
            boolean success = fbu.a(e);
            // Only successful sends post a message, so arg1 is always 1 here.
            if (success) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = e;
                message.arg1 = success ? 1 : 0;
                a.sendMessage(message);
            }
        }
        com.umeng.fb.a.a_2 fbu = new com.umeng.fb.a.a_2(b.c);
        // Runs even when nothing was collected; the what 1 message's result carries this list in b
        // and the collected entries in a.
        List ackedEntries = fbu.a(uploadeds, latestEntryId, b.g);
        Message message = Message.obtain();
        message.what = 1;
        c result = new c() ;
        result.b = ackedEntries ;
        result.a = uploadedEntries ;
        message.obj = result ;
        a.sendMessage(message);
    }
}
