/*
 * Runs the three background queries against the test servers and checks that each answer is parsed
 * into its result object. Each query is started with execute() and a listener that stores the
 * answer in a two-slot array. Slot 1 gets the HTTP code and slot 0 gets the parsed result. await
 * polls the array while the Robolectric looper settles, so the asserts run only after the callback
 * or the timeout.
 */
package com.cyvolio.appmarket.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvolio.appmarket.Launcher;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.query.KankanListener;
import com.cyvolio.appmarket.query.KankanListener2;
import com.cyvolio.appmarket.query.KankanParams;
import com.cyvolio.appmarket.query.KankanQuery;
import com.cyvolio.appmarket.query.KankanRequest;
import com.cyvolio.appmarket.query.KankanResult;
import com.cyvolio.appmarket.query.KankanResult2;
import com.cyvolio.appmarket.query.KankanWhitelistQuery;
import com.cyvolio.appmarket.query.ResidueListener;
import com.cyvolio.appmarket.query.ResidueParams;
import com.cyvolio.appmarket.query.ResidueQuery;
import com.cyvolio.appmarket.query.ResidueResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The query classes only background timers reach (no screen shows their answer): each gets the
 * server's answer parsed into its result, called as the program's downloaders call it.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryAnswersTest {

    /**
     * Polls for at most 15 seconds, settling 200 ms per round, until slot 0 is filled. If the time
     * runs out, slot 1 is still null, so the assertEquals on code 200 fails rather than hanging.
     */
    private static void await(Object[] got) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; got[0] == null && System.currentTimeMillis() < end; ) {
            Launcher.settle(200);
        }
    }

    @Test
    public void backgroundQueriesGetParsedAnswers() throws Exception {
        // Starts the test servers that the queries' URLs resolve to. It has to run before any
        // execute().
        TestServers.start();

        // the residue-rules database (AppResidueDBDownloader)
        Object[] residue = new Object[2];
        // Each listener stores the code before the result, so when await sees slot 0 filled, slot
        // 1 is already set. The cast picks the listener interface the lambda implements.
        new ResidueQuery(new ResidueParams(), (ResidueListener) (id, code, r) -> { residue[1] = code; residue[0] = r; }).execute();
        await(residue);
        assertEquals(200, residue[1]);
        ResidueResult r = (ResidueResult) residue[0];
        // An rtn of 0 marks a good answer. The file name and download URL come from the residue
        // answer's JSON fields.
        assertEquals(0, r.rtn);
        assertEquals("appResidue-2.db", r.fileName);
        assertEquals("http://a.appmarket.example/files/appResidue-2.db", r.dbDownloadUrl);

        // the process white-list database (AppWhiteListDBDownloader)
        Object[] white = new Object[2];
        // Same pattern for the white-list query, whose result type is KankanResult2.
        new KankanWhitelistQuery(new KankanParams(), (KankanListener2) (id, code, w) -> { white[1] = code; white[0] = w; }).execute();
        await(white);
        assertEquals(200, white[1]);
        KankanResult2 w = (KankanResult2) white[0];
        assertEquals(0, w.rtn);
        assertEquals("appWhitelist-2.db", w.fileName);
        assertEquals("http://a.appmarket.example/files/appWhitelist-2.db", w.dbDownloadUrl);

        // the video app's package (KankanDownloader)
        Object[] kankan = new Object[2];
        // The video app query takes a KankanRequest rather than KankanParams and reports a
        // KankanResult.
        new KankanQuery(new KankanRequest(), (KankanListener) (id, code, k) -> { kankan[1] = code; kankan[0] = k; }).execute();
        await(kankan);
        assertEquals(200, kankan[1]);
        KankanResult k = (KankanResult) kankan[0];
        // returnCode, version and versionCode are expected to match the server's answer for the
        // video app, for example version "3.0" with versionCode 30.
        assertEquals(0, k.returnCode);
        assertEquals("3.0", k.version);
        assertEquals(30, k.versionCode);
        // The size and APK name vary, so only their shape is checked: a positive size and a URL
        // under the files path ending in .apk.
        assertTrue(k.size > 0 && k.url.startsWith("http://a.appmarket.example/files/") && k.url.endsWith(".apk"));
    }
}
