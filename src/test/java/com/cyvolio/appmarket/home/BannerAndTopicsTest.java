/*
 * Robolectric tests of the home screen's rotating banner and its topic screens, run against
 * content from the test servers. The banner test hosts ScrollPageViewNew in a bare Activity. It
 * then moves the main looper forward in 50 ms steps and calls computeScroll after each step to
 * stand in for drawn frames, checking the selected dot and each started intent. The other two
 * tests start from the main screen, or open a topic activity with its extras, and check the
 * intents or text that result.
 */
package com.cyvolio.appmarket.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.tab.homepage.HomePageTopicHeadView;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForSoftAndGameActivity;
import com.cyvolio.appmarket.app.topic.TopicActivity;
import com.cyvolio.appmarket.app.topic.TopicDetailActivity;
import com.cyvolio.appmarket.app.ui.ScrollLayoutNew;
import com.cyvolio.appmarket.app.ui.ScrollPageViewNew;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAndTopicsTest {

    /**
     * Returns the index of the first selected indicator, or -1 when none is selected, so a check
     * against a page index fails rather than passes on an empty or unselected strip.
     */
    static int selectedDot(ViewGroup dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends a DOWN and then an UP at (1,1), with event times 50 ms apart and the same down time,
     * straight into the view so its click handling runs without the looper.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The banner shows the server's 5 recommendations (queryRecommend bar=11), turns every 4 s, and a tap opens the page its pageType names. */
    @Test
    public void bannerTurnsAndTapDispatchesOnPageType() throws Exception {
        TestServers.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollPageViewNew banner = new ScrollPageViewNew(host, null);
        host.setContentView(banner);
        ViewGroup dots = banner.findViewById(2131362041);
        ScrollLayoutNew pages = banner.findViewById(2131362040);
        // The dots fill in only after the server's reply arrives, so five children means the five
        // recommendations were bound.
        assertTrue(Host.waitFor(() -> dots.getChildCount() == 5, 10000));
        assertEquals(0, selectedDot(dots));

        tap(pages.getChildAt(1)); // page 0, pageType 40: the app's detail page
        // getNextStartedActivity removes the intent it returns, so the later tap's intent is read
        // on its own.
        Intent first = shadowOf(host).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), first.getComponent().getClassName());

        // 78 steps of 50 ms make 3900 ms, just short of one 4 s turn, so the first dot must still
        // be selected.
        for (int ms = 0; ms < 3900; ms += 50) { // the device draws frames: the pager computes its scroll
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            pages.computeScroll();
        }
        assertEquals(0, selectedDot(dots));
        // Another 1500 ms takes the total to 5400 ms, past the turn and the scroll that follows
        // it, so the second dot is selected.
        for (int ms = 0; ms < 1500; ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            pages.computeScroll();
        }
        assertEquals(1, selectedDot(dots));
        tap(pages.getChildAt(1)); // page 1, pageType 30: the topic list
        Intent second = shadowOf(host).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("http://a.appmarket.example/topic/list", second.getStringExtra(TopicActivity.INTENT_URL));

        // The 8200 ms run with no computeScroll spans two 4 s periods but leaves the scroll
        // unfinished; only the frames that follow let it settle.
        shadowOf(Looper.getMainLooper()).idleFor(8200, TimeUnit.MILLISECONDS); // two turns with no frame drawn
        for (int ms = 0; ms < 1500; ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            pages.computeScroll();
        }
        assertEquals(2, selectedDot(dots)); // the cut-short turn is still reported: the banner keeps turning
    }

    /** The topic head's buttons open the game and software topic pages, the console-game (GPK) list and the topic list. */
    @Test
    public void topicHeadOpensItsScreens() throws Exception {
        Activity main = Host.startToMain();
        HomePageTopicHeadView head = Host.find(main.findViewById(android.R.id.content), HomePageTopicHeadView.class);
        // The order here sets the order of the checks below: game, software, the GPK list, then
        // the topic list.
        int[] buttons = {R.id.home_tab_topic_button_game, R.id.home_tab_topic_button_software,
                R.id.home_tab_topic_button_big_game, R.id.home_tab_topic_button_popular_game};
        String[] opened = new String[4];
        for (int i = 0; i < 4; i++) {
            head.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // getShortClassName drops the package prefix, which is why the checks expect a leading
            // dot, and the extras Bundle's text form lets them match pairs such as "type=game".
            opened[i] = next.getComponent().getShortClassName() + " " + next.getExtras();
        }
        assertTrue(opened[0], opened[0].startsWith(".app.tab.homepage.topic.TopicForSoftAndGameActivity") && opened[0].contains("type=game"));
        assertTrue(opened[1], opened[1].contains("type=software"));
        assertTrue(opened[2], opened[2].contains("Gpk") && opened[2].contains("queryExternalList?type=muzhiwanGpk"));
        assertTrue(opened[3], opened[3].startsWith(".app.topic.TopicActivity") && opened[3].contains("/topic/list"));

        // The game topic page is built with the same "type" extra the game button sent.
        Activity games = Robolectric.buildActivity(TopicForSoftAndGameActivity.class,
                new Intent(main, TopicForSoftAndGameActivity.class).putExtra("type", "game")).setup().get();
        // Gives the page time to get and bind the server's topic list before its text is read.
        Host.settle(4000);
        String shown = Host.texts(games.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("跑酷大师"));
    }

    /** The topic detail page shows the topic's head and its apps from the server. */
    @Test
    public void topicDetailListsTheTopicsApps() throws Exception {
        Host.startToMain();
        // The detail page gets the topic's URL and display name only through these two extras.
        Activity topic = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra(TopicDetailActivity.TOPIC_URL, "http://a.appmarket.example/topic/detail/2").putExtra(TopicDetailActivity.TOPIC_NAME, "休闲时光"))
                .setup().get();
        Host.settle(4000);
        String shown = Host.texts(topic.findViewById(android.R.id.content));
        // The first string is the topic's head text; the other two are app titles from the
        // server's list for that topic.
        assertTrue(shown, shown.contains("轻松一刻的小游戏") && shown.contains("跑酷大师") && shown.contains("消除星星"));
    }
}
