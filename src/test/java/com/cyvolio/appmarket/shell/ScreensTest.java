/*
 * Exercises the Settings screen and two small screens. Settings rows are tapped with
 * performItemClick, and the results are read back through SettingController, the push facade,
 * toasts, dialogs and started activities. The tap helper builds each row from the adapter, so rows
 * beyond the visible ones can be tapped too. Row positions are fixed numbers, so reordering the
 * adapter's rows changes which setting each test touches.
 */
package com.cyvolio.appmarket.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.AboutActivity;
import com.cyvolio.appmarket.app.FeedbackMiddleActivity;
import com.cyvolio.appmarket.app.SettingActivity;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.UpdateDialog;
import com.cyvolio.appmarket.app.config.AppPathUtil;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.pushmessage.PushMessageServiceFacde;
import com.cyvolio.appmarket.app.ui.SlipButton;
import com.umeng.fb.ConversationActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Tapping a Settings row flips what SettingController returns, and the code obeying it follows. */
    @Test
    public void settingsSwitchChangesController() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is made the active network, so downloading is refused until its setting is
        // switched.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SettingController controller = SettingController.getInstance();
        assertFalse(controller.currentNetworkDownloadAble(settings));
        ListView list = settings.findViewById(R.id.lv_list);
        // getChildAt indexes the laid-out children, which match positions 1 and 3 only while the
        // list shows its first rows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(controller.currentNetworkDownloadAble(settings));
        // Sound notify is on at this point, so tapping row 3 turns it off.
        assertTrue(controller.getDownloadSoundNotify(settings));
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertFalse(controller.getDownloadSoundNotify(settings));
    }

    /** Taps a Settings row as the list does (the row built by the adapter, so rows off screen too); returns its switch. */
    private static SlipButton tap(SettingActivity settings, int position) {
        ListView list = settings.findViewById(R.id.lv_list);
        // A null convertView makes the adapter build a fresh row, whose tag holds the ViewHolder
        // read below.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return ((SettingActivity.ViewHolder) row.getTag()).slipButton;
    }

    /** The other switches store their flag where the program reads it; the transfer switch shows the opposite of it, and the root-install one stays off without su. */
    @Test
    public void otherSwitchesStoredAndReadBack() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingController controller = SettingController.getInstance();
        // Each tap is checked twice, through the row's switch state and through the flag the
        // program reads; for row 12 the two are expected to differ, with the switch on and the
        // flag off.
        assertFalse(tap(settings, 6).getSwitchState());
        assertFalse(controller.getDeleteApkOnInstall(settings));
        assertFalse(tap(settings, 9).getSwitchState());
        assertFalse(controller.getOnlyNotifyCommonApp(settings));
        assertFalse(tap(settings, 10).getSwitchState());
        assertFalse(PushMessageServiceFacde.getIsAlwaysRun(settings));
        assertTrue(tap(settings, 12).getSwitchState());
        assertFalse(controller.getFileTransferDeleteFileFlag(settings));
        // Row 7 is tapped last so that the latest toast is the not-supported one it brings up.
        assertFalse(tap(settings, 7).getSwitchState());
        assertFalse(controller.getRootDownloadedInstallFlag(settings));
        assertEquals(settings.getString(R.string.not_supported_op),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** The download-path row's dialog clears the HTTP and thumbnail caches; the other rows open version notes, the update check and About. */
    @Test
    public void cacheClearingAndTextRows() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted before the cache paths are built and the two files created in them.
        File http = new File(AppPathUtil.getHttpCacheDir(), "answer");
        File thumb = new File(AppPathUtil.getThumbnailCacheDir(), "icon");
        assertTrue(http.createNewFile() && thumb.createNewFile());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, 4);
        // The right button of row 4's dialog starts the clearing; the loop gives it up to 5 s (50
        // × 100 ms) of real time before the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        for (int i = 0; i < 50 && (http.exists() || thumb.exists()); i++) {
            Thread.sleep(100);
        }
        assertFalse(http.exists() || thumb.exists());

        tap(settings, 14);
        // getNextStartedActivity removes the intent it returns, so the later About check sees the
        // next start.
        Intent notes = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("http://a.sjzhushou.com/html/mobile/11.html", notes.getStringExtra(AppDetailActivity.INTENT_KEY_APP_DETAIL_URL));
        tap(settings, 15);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog && update.isShowing());
        tap(settings, 16);
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** About shows the version and the channel. */
    @Test
    public void aboutShowsVersionAndChannel() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.about_version)).getText().toString();
        // Version and channel are joined by two spaces.
        assertEquals("版本：1.0  渠道：official", text);
    }

    /** Feedback goes through the middle screen to the feedback conversation. */
    @Test
    public void feedbackOpensConversation() {
        FeedbackMiddleActivity middle = Robolectric.buildActivity(FeedbackMiddleActivity.class).setup().get();
        // Setting up the middle screen alone starts the conversation screen.
        assertEquals(ConversationActivity.class.getName(),
                shadowOf(middle).getNextStartedActivity().getComponent().getClassName());
    }
}
