package com.cyvolio.appmarket.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.AboutActivity;
import com.cyvolio.appmarket.app.FeedbackMiddleActivity;
import com.cyvolio.appmarket.app.SettingActivity;
import com.cyvolio.appmarket.app.SettingController;
import com.umeng.fb.ConversationActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Tapping a Settings row flips what SettingController returns, and the code obeying it follows. */
    @Test
    public void settingsSwitchChangesController() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SettingController controller = SettingController.getInstance();
        assertFalse(controller.currentNetworkDownloadAble(settings));
        ListView list = settings.findViewById(R.id.lv_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(controller.currentNetworkDownloadAble(settings));
        assertTrue(controller.getDownloadSoundNotify(settings));
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertFalse(controller.getDownloadSoundNotify(settings));
    }

    /** About shows the version and the channel. */
    @Test
    public void aboutShowsVersionAndChannel() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.about_version)).getText().toString();
        assertEquals("版本：1.0  渠道：official", text);
    }

    /** Feedback goes through the middle screen to the feedback conversation. */
    @Test
    public void feedbackOpensConversation() {
        FeedbackMiddleActivity middle = Robolectric.buildActivity(FeedbackMiddleActivity.class).setup().get();
        assertEquals(ConversationActivity.class.getName(),
                shadowOf(middle).getNextStartedActivity().getComponent().getClassName());
    }
}
