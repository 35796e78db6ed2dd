package com.cyvolio.appmarket.util;

import static org.junit.Assert.assertEquals;

import com.cyvolio.appmarket.app.tab.manager.ClientAppInfo;
import com.cyvolio.appmarket.query.SignUtil;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    /** The download helper is a JVM-wide singleton bound to the first test's application: let its service come up. */
    @org.junit.After
    public void letDownloadServiceStart() throws Exception {
        final Object[] ready = new Object[1];
        com.cyvolio.appmarket.service.DownloadServiceHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .addServiceStartFinishObserver(s -> ready[0] = s);
        for (int i = 0; i < 50 && ready[0] == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    private static String md5(String s) throws Exception {
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"))));
    }

    /** The sign is the MD5 of the text after '?' followed by the key; a URL without '?' stays unsigned. */
    @Test
    public void signsTheQueryTextWithTheKey() throws Exception {
        String key = md5("YOUR_SIGN_KEY");
        assertEquals("http://a.example/q?a=1&b=中&sign=" + md5("a=1&b=中" + key),
                SignUtil.signUrl("http://a.example/q?a=1&b=中"));
        assertEquals("http://a.example/q", SignUtil.signUrl("http://a.example/q"));
    }

    /** A POST's content sign covers the package names in their order, then the key. */
    @Test
    public void contentSignCoversPackageNamesInOrder() throws Exception {
        ClientAppInfo a = new ClientAppInfo();
        a.packageName = "com.a";
        ClientAppInfo b = new ClientAppInfo();
        b.packageName = "com.b";
        assertEquals(md5("com.acom.b" + md5("YOUR_SIGN_KEY")), SignUtil.getContentSign(Arrays.asList(a, b)));
    }
}
