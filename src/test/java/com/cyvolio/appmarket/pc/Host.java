/*
 * Static helpers for the pc tests. Start and settle delegate to the shared Launcher, and get makes
 * one HTTP GET through HttpURLConnection. It packs the status code and body into a two-element
 * array, which text decodes as UTF-8.
 */
package com.cyvolio.appmarket.pc;

import android.app.Activity;
import com.cyvolio.appmarket.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The host's start for the pc/push tests, plus a plain HTTP GET. */
public final class Host {
    private Host() {
    }

    public static Activity startToMain() throws Exception {
        return Launcher.startToMain();
    }

    public static void settle(long millis) throws Exception {
        Launcher.settle(millis);
    }

    /** GET; the status code and the body (null body on a connection failure). */
    public static Object[] get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The short connect timeout keeps scans over closed ports quick, and the 10 s read
            // timeout allows slower answers.
            c.setConnectTimeout(2000);
            c.setReadTimeout(10000);
            int code = c.getResponseCode();
            // Bodies for 400 and above come only from the error stream, since getInputStream
            // throws for them; getErrorStream can be null, which gives an empty body.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(out);
            }
            return new Object[] {code, out.toByteArray()};
        } catch (Exception e) {
            // Any failure, timeouts included, becomes code -1 with a null body, so callers can
            // skip a port that did not answer.
            return new Object[] {-1, null};
        }
    }

    public static String text(Object[] answer) {
        // A null body stays null rather than becoming empty text, so callers can tell no answer
        // apart from an empty one.
        return answer[1] == null ? null : new String((byte[]) answer[1], StandardCharsets.UTF_8);
    }
}
