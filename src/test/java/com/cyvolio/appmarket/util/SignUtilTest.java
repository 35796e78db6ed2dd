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
