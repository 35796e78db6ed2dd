/*
 * Two compile-time boolean switches for app-residue cleaning, one on and one off.
 */
package com.cyvolio.appmarket.app.optimize;

public class TestUtil {
    public static final boolean TEST_CLEAN_APP_RESIDUE_ENABLE_DELETE = true;

    public static final boolean TEST_CLEAN_APP_RESIDUE_USE_MAN_MAKE_DATA = false;

}
