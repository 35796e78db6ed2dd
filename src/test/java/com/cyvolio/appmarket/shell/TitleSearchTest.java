/*
 * Drives the title bar's search on MainActivity after TestServers.start(). Tapping the search key
 * opens a popup list. Typing swaps its adapter from history to server matches. The search button
 * starts SearchActivity with the key, and the next popup lists that key first. Background requests
 * are waited out with settle.
 */
package com.cyvolio.appmarket.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.search.SearchActivity;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.app.search.SearchHistoryAdapter;
import com.cyvolio.appmarket.app.search.SearchMatchAdapter;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TitleSearchTest {

    /**
     * Alternates 200 ms of main-looper fake time with 100 ms real sleeps until millis of real time
     * have passed, so worker threads and posted UI work both move on.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /**
     * The adapter's type shows which list the popup holds. It is taken from the newest popup
     * window, and that window must be showing.
     */
    private static ListAdapter popupList(Activity main) throws Exception {
        main.findViewById(R.id.searchKey).performClick();
        settle(1500);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((ListView) popup.getContentView().findViewById(R.id.pop_list_view)).getAdapter();
    }

    /**
     * Appends each item with a trailing bar, giving AppInfo items by title and others by toString.
     * One history entry of key k gives "k|".
     */
    private static String items(ListAdapter a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            s.append(item instanceof AppInfo ? ((AppInfo) item).title : item).append('|');
        }
        return s.toString();
    }

    /** The title bar's search shows the server's suggestions as one types; Search opens SearchActivity and keeps the key in the history. */
    @Test
    public void searchEntryShowsSuggestionsHistoryAndOpensSearch() throws Exception {
        TestServers.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(popupList(main) instanceof SearchHistoryAdapter);
        EditText condition = main.findViewById(R.id.searchCondition);
        // After typing, the list is read again from the newest popup window instead of reusing the
        // first adapter.
        condition.setText("聊");
        settle(2000);
        ListAdapter match = ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_list_view)).getAdapter();
        assertTrue(match instanceof SearchMatchAdapter);
        assertTrue(items(match), items(match).contains("聊天"));

        main.findViewById(R.id.searchDo).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("聊", search.getStringExtra("searchKey"));
        // Clearing the text brings back the history list, whose first entry must be the key just
        // searched.
        condition.setText("");
        ListAdapter history = popupList(main);
        assertTrue(items(history), items(history).startsWith("聊|"));
    }
}
