package com.cyvolio.appmarket.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.listview.ListLayoutEx;
import com.cyvolio.appmarket.app.search.HistoryHelper;
import com.cyvolio.appmarket.app.search.SearchActivity;
import com.cyvolio.appmarket.app.search.SearchHistory;
import com.cyvolio.appmarket.app.search.SearchMatchAdapter;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Job 4: a search from the title bar lists the server's apps for the word; a word it doesn't hold shows the no-result rows and the recommended apps. */
    @Test
    public void searchListsKeywordAppsAndNoResultRows() throws Exception {
        Activity main = Host.startToMain();
        CommonTitleView title = (CommonTitleView) main.findViewById(R.id.view_title);
        ((EditText) title.findViewById(R.id.searchCondition)).setText("聊天");
        title.findViewById(R.id.searchDo).performClick();
        Activity search = Host.startNext(main);
        assertTrue(search instanceof SearchActivity);
        ListLayoutEx list = (ListLayoutEx) search.findViewById(R.id.list);
        Host.await(() -> list.listView.dataList != null);
        Host.settle(300);
        assertTrue(Host.texts(search), Host.texts(search).contains("聊天\n531B\n25万次下载\n下载\n暂无更多"));
        assertTrue(list.hasSearchResult());

        com.umeng.a.a_2.events.clear();
        com.umeng.a.a_2.eventParams.clear();
        ((EditText) search.findViewById(R.id.condition_input)).setText("星际飞船");
        search.findViewById(R.id.btn_search).performClick();
        // the results shown for 聊天 got no download: reported under 聊天, not the new word
        assertEquals("聊天", com.umeng.a.a_2.eventParams.get(com.umeng.a.a_2.events.indexOf("event_search_no_downloading")).get("Keyword"));
        Host.await(() -> list.listView.dataList != null);
        Host.settle(300);
        assertTrue(Host.texts(search), Host.texts(search).contains("没有找到与“星际飞船”相关的应用\n为您推荐以下热门应用\n聊天\n"));
        assertFalse(list.hasSearchResult());
        assertEquals(22, list.listView.dataList.size()); // two text rows and the first page of recommended apps

        // a keyword handed to the open screen (it is singleTop) becomes its keyword, which its saved state keeps
        ReflectionHelpers.callInstanceMethod(search, "onNewIntent", ClassParameter.from(Intent.class, new Intent().putExtra("searchKey", "聊天")));
        Host.await(() -> list.hasSearchResult());
        Bundle saved = new Bundle();
        ReflectionHelpers.callInstanceMethod(search, "onSaveInstanceState", ClassParameter.from(Bundle.class, saved));
        assertEquals("聊天", saved.getString("searchKey"));
    }

    /** The suggestion popup: history entries with the typed prefix first, then the server's suggestions. */
    @Test
    public void suggestionsJoinHistoryPrefixAndServerWords() throws Exception {
        TestServers.start();
        Activity main = Host.startToMain();
        HistoryHelper.putHistory(main, "聊天室");
        HistoryHelper.putHistory(main, "地图");
        CommonTitleView title = (CommonTitleView) main.findViewById(R.id.view_title);
        SearchMatchAdapter match = new SearchMatchAdapter(main, (EditText) title.findViewById(R.id.searchCondition),
                (Button) title.findViewById(R.id.searchDo), title);
        match.updateData("聊");
        Host.await(() -> match.getCount() == 2);
        assertTrue(match.getItem(0) instanceof SearchHistory);
        assertEquals("聊天室", ((AppInfo) match.getItem(0)).title);
        assertEquals("聊天", ((AppInfo) match.getItem(1)).title);
    }
}
