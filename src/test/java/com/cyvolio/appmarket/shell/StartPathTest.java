/*
 * Checks MainActivity's start path under Robolectric: the application's main-process setup, tab
 * choice from the intent's type, the Menu-key popup, the one-time boot figure, and the no-network
 * toast with double-Back exit. Effects are read from Robolectric shadows: started services and
 * activities, registered receivers, and the latest popup, dialog and toast. Exits are checked only
 * as far as the activity finishing. Before the menu and Back tests, freshAppManager clears
 * AppManager's static instance by reflection so that no instance from another test's application
 * is reused.
 */
package com.cyvolio.appmarket.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.AboutActivity;
import com.cyvolio.appmarket.app.FeedbackMiddleActivity;
import com.cyvolio.appmarket.app.SettingActivity;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.UpdateDialog;
import com.cyvolio.appmarket.app.tab.manager.AppManager;
import com.cyvolio.appmarket.app.httpserver.HttpServerService;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueHelper;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CrashHandler;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /** createMainProcess runs to its end: crash handler, download and HTTP services, network receiver, residue helper. */
    @Test
    public void mainProcessSetupRunsToTheEnd() {
        // No activity is built here. Robolectric creates the application before each test, so its
        // setup has already run and is read straight from the shadows.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        List<String> started = new ArrayList<>();
        // Each getNextStartedService call removes one entry, so this drains the queue and a second
        // drain would find nothing.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(HttpServerService.class.getName()));
        boolean receiver = false;
        // Any receiver of that type passes, and |= keeps the flag true once one is found.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receiver |= w.broadcastReceiver instanceof SettingController.ConnectionChangeReceiver;
        }
        assertTrue(receiver);
        final DownloadService[] ready = new DownloadService[1];
        // The observer is added after setup. Idling the main looper runs the queued work that
        // calls it, and ready[0] stays null if it is never called.
        DownloadServiceHelper.getInstance(app).addServiceStartFinishObserver(s -> ready[0] = s);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ready[0]);
        assertNotNull(AppResidueHelper.getInstance());
    }

    private static int currentTab(Activity main) {
        return ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab();
    }

    /** The notifications' intent types pick the tab, at start and on a new intent. */
    @Test
    public void intentTypeSelectsTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().setType("application/openTabManager")).setup();
        // The type openTabManager selects tab index 2, whose label is checked too. openTabClassify
        // sent through newIntent switches the same activity to index 1.
        assertEquals(2, currentTab(c.get()));
        assertEquals("管理", ((TextView) c.get().findViewById(R.id.textView1)).getText().toString());
        c.newIntent(new Intent().setType("application/openTabClassify"));
        assertEquals(1, currentTab(c.get()));
    }

    private static void clickMenu(MainActivity main, int id) {
        // The menu is opened through onMenuOpened for the options panel, not through a key event,
        // and the application's latest popup window is taken as the menu. Clicking an item must
        // also dismiss it.
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(id).performClick();
        assertFalse(menu.isShowing());
    }

    /**
     * Returns null if nothing started and Intent.class for an intent without a component.
     * Otherwise it returns the class the component names.
     */
    private static Class<?> next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? Intent.class : classOf(i);
    }

    /**
     * A component whose class is not on the test classpath fails the test as an AssertionError,
     * not as a checked exception.
     */
    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A device process starts with no AppManager; an earlier test's one is tied to that test's application. */
    private static void freshAppManager() throws Exception {
        // The field is static, so set(null, null) clears it for the class. setAccessible lets the
        // write through whatever access modifier the field has.
        Field manager = AppManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** The Menu-key popup opens Settings, About and Feedback; its exit item ends the program. */
    @Test
    public void menuItemsOpenTheirScreensAndExitExits() throws Exception {
        freshAppManager();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, R.id.main_menu_settings);
        assertEquals(SettingActivity.class, next(main));
        clickMenu(main, R.id.main_menu_about);
        assertEquals(AboutActivity.class, next(main));
        clickMenu(main, R.id.main_menu_feedback);
        assertEquals(FeedbackMiddleActivity.class, next(main));

        // The exit item finishes the screen and posts the program's exit (XLMarketApplication.exitApp, which kills
        // the process 50 ms later); the posted exit is left unrun: it would stop this JVM's shared services.
        clickMenu(main, R.id.main_menu_exit);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(main.isFinishing());
        // isIdle being false shows a task is still queued on the main looper. Idling it here would
        // run that task.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static String toastText() {
        // Needs a toast whose view is a TextView. getLatestToast returns null if no toast was
        // shown, which fails here with NullPointerException.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The boot figure covers the first start and goes on a tap; the next start shows none. */
    @Test
    public void bootFigureShownOnceAndRemovedOnTap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After 100 ms of fake time the figure, read from MainActivity's static bootFigureView,
        // must be a child of root_layout.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        RelativeLayout root = main.findViewById(R.id.root_layout);
        View figure = MainActivity.bootFigureView;
        assertTrue(root.indexOfChild(figure) != -1);
        // A tap removes the figure from root. The second build is the next start, and after the
        // same 100 ms bootFigureView is null.
        figure.performClick();
        assertEquals(-1, root.indexOfChild(figure));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertNull(MainActivity.bootFigureView);
    }

    /** Without a network the main screen says so; Back shows the exit toast, and a second Back within 2 s exits. */
    @Test
    public void noNetworkToastAndDoubleBackExits() throws Exception {
        freshAppManager();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MainActivity", 0).edit().putBoolean("hasShowBootFigure", true).commit();
        // A null active network gives the no-network state. The toast is checked only after queued
        // main-looper work has run.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.common_msg_network_invalid), toastText());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is consumed, returning true, and only shows the exit toast. The activity
        // stays open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(app.getString(R.string.common_msg_activity_exit), toastText());
        assertFalse(main.isFinishing());
        // The looper has not moved, so this second Back comes well within 2 s of fake time.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // finishAndReturnHome exits 100 ms later; the program's exit it then posts is left unrun (see above).
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(main.isFinishing());
    }
}
