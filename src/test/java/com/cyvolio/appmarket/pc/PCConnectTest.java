/*
 * Covers three routes into PC connect. The main menu's entry depends on a recent PC request and on
 * the battery plug state. A launch with isLaunchFromPC goes through the splash and main screens to
 * PCConnectActivity. Connectivity broadcasts must reach the socket server, which reports them back
 * over its line protocol. The tests reach real loopback servers through Host.get and a raw Socket,
 * and drive time with the main looper.
 */
package com.cyvolio.appmarket.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Window;
import android.widget.PopupWindow;
import com.cyvolio.appmarket.Launcher;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.PCConnect.PCConnectActivity;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.thundermp.util.Util;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** PC connect: the menu's dialog follows the PC's requests, a start from the PC, network changes to the socket server. */
@RunWith(RobolectricTestRunner.class)
public class PCConnectTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The menu is shown by calling onMenuOpened, which is what lets getLatestPopupWindow return
     * the popup holding the pcconnect item.
     */
    private static void clickPcConnect(MainActivity main) {
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.main_menu_pcconnect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.MILLISECONDS); // not to the program's exit, 150 ms on
    }

    @Test
    public void menuPromptFollowsPcConnectingAndThePlug() throws Exception {
        MainActivity main = (MainActivity) Host.startToMain();
        // The broadcast is sticky, so any later registration or query for battery state sees the
        // USB plug.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB));
        boolean answered = false;
        // A Ping answered on any port from 5151 to 5159 serves as the recent PC request. The loop
        // stops at the first port that returns a body.
        for (int port = 5151; port <= 5159 && !answered; port++) {
            answered = Host.text(Host.get("http://127.0.0.1:" + port + "/Ping")) != null;
        }
        assertTrue(answered);

        // a PC asked within the last minute: the prompt opens; Cancel keeps the main screen
        clickPcConnect(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt must be an XLDialog that is still showing.
        assertTrue(dialog instanceof XLDialog && dialog.isShowing());
        // The left button only closes the dialog, and the main screen stays open.
        dialog.findViewById(R.id.btn_left).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // unplugged: no prompt, the main screen closes
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0));
        clickPcConnect(main);
        // The latest dialog is still the one that was cancelled, so no new prompt was created.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startedFromThePcShowsThePromptAndReturnsToTheMainScreen() throws Exception {
        TestServers.start();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The extra is the string "1", not a boolean.
        Activity splash = Launcher.start(launch.putExtra("isLaunchFromPC", "1"));
        // One second lets the splash start the main screen. That recorded intent is then launched
        // by hand through Launcher.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Activity main = Launcher.start(shadowOf(splash).getNextStartedActivity());
        // Two seconds let the main screen start PCConnectActivity, which the next check reads
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent pc = shadowOf(main).getNextStartedActivity();
        assertEquals(PCConnectActivity.class.getName(), pc.getComponent().getClassName());

        Activity prompt = Launcher.start(pc);
        // This test sends no plug broadcast, so the prompt shows the not-connected toast and
        // finishes.
        assertEquals("未连接电脑，请用数据线连接电脑后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isFinishing());
        assertNull(shadowOf(prompt).getNextStartedActivity()); // the main screen lies below it

        // with no main screen yet it opens one
        XLMarketApplication.setPushProcessRunning(false);
        Activity alone = Robolectric.buildActivity(PCConnectActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(alone).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Connects to the socket server on the tmpserver.port port and skips the first line it sends.
     * It then sends NETSTATE and BYE and returns the single line that answers NETSTATE.
     */
    private static String socketServerNet() throws Exception {
        try (Socket s = new Socket("127.0.0.1", Integer.getInteger("tmpserver.port", 5160))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            in.readLine();
            s.getOutputStream().write("NETSTATE\nBYE\n".getBytes(StandardCharsets.UTF_8));
            return in.readLine();
        }
    }

    /**
     * Formats an IPv4 address stored as an int with its lowest byte first, so 0x0100A8C0 becomes
     * 192.168.0.1. Masking each shifted byte with 0xff keeps the sign bits of an arithmetic shift
     * out.
     */
    private static String dotted(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    @Test
    public void networkChangePassesStateAndLocalIpToTheSocketServer() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network active, and the broadcast that follows reports the
        // change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Connected Wi-Fi is reported as NET 0 followed by the dotted local IP.
        assertEquals("NET 0 " + dotted(Util.getlocalIpInt(app())), socketServerNet());

        // With no active network, the report becomes NET 2 with the address 0.0.0.0.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NET 2 0.0.0.0", socketServerNet());
    }
}
