/*
 * Two tests run against the stub market server. One opens ClassifyContentActivity for the social
 * category and checks the order of both lists, the visible row texts, the switch to the new list,
 * and that a row tap starts AppDetailActivity. The other drives DataQueryManager directly and
 * checks its paging.
 */
package com.cyvolio.appmarket.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.DataQuery.DataQueryManager;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.listview.ListLayoutEx;
import com.cyvolio.appmarket.app.tab.classify.ClassifyContentActivity;
import com.cyvolio.appmarket.classify.model.AppInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest {

    /** Job 2: a category's hot and new pages list the server's apps of that category, each row with its button, a tap opens the detail page. */
    @Test
    public void categoryPageListsHotAndNewThroughListLayoutEx() throws Exception {
        // The page queries the server during setup, so the server must already answer.
        TestServers.start();
        Intent intent = new Intent().putExtra(ClassifyContentActivity.CATEGORY_INFO_TITLE, "社交通讯")
                .putExtra(ClassifyContentActivity.CATEGORY_INFO_QUERYURL, "http://a.appmarket.example/queryAppList?cateid=social")
                .putExtra(ClassifyContentActivity.CATEGORY_INFO_ICONURL, "http://a.appmarket.example/icons/cat-social.png");
        intent.setClassName("com.cyvolio.appmarket", ClassifyContentActivity.class.getName());
        ClassifyContentActivity page = Robolectric.buildActivity(ClassifyContentActivity.class, intent).setup().get();
        ListLayoutEx hot = (ListLayoutEx) page.findViewById(R.id.classifyHotList);
        ListLayoutEx fresh = (ListLayoutEx) page.findViewById(R.id.classifyNewList);
        // Blocks until both lists hold data, before their order is checked.
        Host.await(() -> hot.listView.dataList != null && fresh.listView.dataList != null);
        assertEquals("[聊天, 邮箱]", names(hot)); // most downloaded first
        assertEquals("[邮箱, 聊天]", names(fresh)); // latest first
        Host.settle(300);
        // Visible texts in order, one per line: the title bar, the two tabs, then the first hot
        // row's name, size, download count and button label.
        assertTrue(Host.texts(page), Host.texts(page).contains("社交通讯\n搜索\n登录\n热门\n最新\n聊天\n531B\n25万次下载\n下载\n"));

        page.findViewById(R.id.classifyContentNew).performClick();
        assertEquals(220, page.viewType);
        Host.tapRow(page, "聊天", 2131361841);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /**
     * Collects each row holder's appName in list order, formatted like List.toString, for example
     * [聊天, 邮箱].
     */
    static String names(ListLayoutEx list) {
        List<String> out = new ArrayList<>();
        for (Object o : list.listView.dataList) {
            out.add(((com.cyvolio.appmarket.app.listview.ViewDataHolder) o).appName);
        }
        return out.toString();
    }

    /** DataQueryManager pages 20 at a time, a second call while a page is due sends nothing, and isEnd ends the paging. */
    @Test
    public void dataQueryManagerPagesUntilIsEnd() throws Exception {
        TestServers.start();
        List<Object[]> got = new ArrayList<>();
        // The callback stores each delivered page together with the id it arrived under, so pages
        // can be matched to calls.
        DataQueryManager m = new DataQueryManager(510, (id, list) -> got.add(new Object[] {id, list}));
        assertEquals(-1, m.queryMoreData()); // no keyword yet
        m.setSearchKeyWord("好用");
        int first = m.queryMoreData();
        // Equal ids here, together with exactly one page arriving below, show the repeated call
        // sent no second request.
        assertEquals(first, m.queryMoreData());
        Host.await(() -> got.size() == 1);
        assertEquals(first, got.get(0)[0]);
        assertEquals(20, ((List<?>) got.get(0)[1]).size());
        assertTrue(m.hasMoreData());
        int second = m.queryMoreData();
        Host.await(() -> got.size() == 2);
        assertEquals(second, got.get(1)[0]);
        List<?> rest = (List<?>) got.get(1)[1];
        // This keyword has 25 matches on the stub: 20 on the first page and 5 on the second, after
        // which isEnd stops the paging.
        assertEquals(5, rest.size());
        assertEquals(21, ((AppInfo) rest.get(0)).position); // page 2 starts at the 21st app
        assertFalse(m.hasMoreData());
    }
}
