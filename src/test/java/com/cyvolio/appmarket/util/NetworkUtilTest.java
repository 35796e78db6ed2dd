/*
 * Checks how NetworkUtil reads the active network that Robolectric's shadow ConnectivityManager
 * reports. One test swaps the active NetworkInfo in turn for Wi-Fi, EDGE mobile, UMTS mobile, a
 * disconnected mobile network and null. After each swap it asserts the values the NetworkUtil
 * methods return for the same context.
 */
package com.cyvolio.appmarket.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    /** Wi-Fi is 1, mobile is 0 with its generation, no or a lost network is -1. */
    @Test
    public void networkTypesFromConnectivityManager() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every later call reads this shadow state through the same context, so each swap changes
        // what all the NetworkUtil methods see until the next swap.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, NetworkUtil.getNetworkType(ctx));
        // On Wi-Fi the mobile type is expected to be 0, as no mobile generation applies.
        assertEquals(0, NetworkUtil.getMobileType(ctx));
        assertEquals(1, NetworkUtil.getDetailedNetworkType(ctx));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals(0, NetworkUtil.getNetworkType(ctx));
        // An EDGE subtype is expected to give detailed type 2, while the plain network type stays
        // 0 for mobile.
        assertEquals(2, NetworkUtil.getDetailedNetworkType(ctx));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        // A UMTS subtype is expected to give mobile type 3.
        assertEquals(3, NetworkUtil.getMobileType(ctx));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(-1, NetworkUtil.getNetworkType(ctx));
        assertFalse(NetworkUtil.isNetworkConnected(ctx));
        // The info is still present but disconnected, so connected is false while available is
        // expected to stay true.
        assertTrue(NetworkUtil.isNetworkAvailable(ctx));

        shadowOf(cm).setActiveNetworkInfo(null);
        // Without any active info, both the detailed type and availability report no network.
        assertEquals(-1, NetworkUtil.getDetailedNetworkType(ctx));
        assertFalse(NetworkUtil.isNetworkAvailable(ctx));
    }
}
