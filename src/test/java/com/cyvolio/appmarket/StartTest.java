package com.cyvolio.appmarket;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher activity goes on past the splash to the main screen, whose home tab lists the server's apps. */
    @Test
    public void launcherReachesMainScreenWithServerApps() throws Exception {
        Activity main = Launcher.startToMain();
        assertTrue(main instanceof MainActivity);
        StringBuilder shown = new StringBuilder();
        Launcher.texts(main.findViewById(android.R.id.content), shown);
        assertTrue(shown.toString(), shown.indexOf("聊天") >= 0);
    }
}
