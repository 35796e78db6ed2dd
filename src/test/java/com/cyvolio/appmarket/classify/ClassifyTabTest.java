/*
 * Robolectric tests of the categories tab. The app is started to its main screen through Host, the
 * tab's second tab is clicked, and the drawn texts and the list adapter's rows are compared with
 * the server's sections. To test edge cases, one test swaps ClassifyView's static sPreloadResult
 * by reflection before the tab reads it, then restores the server's result, so the field is shared
 * state that each swap must put back. ClassifyClickHandler's routing and AppJsonParser's filtering
 * are called directly, without the tab.
 */
package com.cyvolio.appmarket.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabWidget;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.kankanVideo.KankanVideoHomepageActivity;
import com.cyvolio.appmarket.app.tab.classify.ClassifyClickHandler;
import com.cyvolio.appmarket.app.tab.classify.ClassifyContentActivity;
import com.cyvolio.appmarket.app.tab.classify.ClassifyTopView;
import com.cyvolio.appmarket.app.tab.classify.ClassifyView;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.GpkListActivity;
import com.cyvolio.appmarket.app.tab.classify.ttpod.TtpodMusicActivity;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForInstalledActivity;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForSoftAndGameActivity;
import com.cyvolio.appmarket.app.topic.TopicActivity;
import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.classify.model.CategoryInfo;
import com.cyvolio.appmarket.classify.model.SubCategoryInfo;
import com.cyvolio.appmarket.query.ClassifyResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClassifyTabTest {

    /** Job 1: the categories tab shows queryClassify's top row, special section and categories; a tap opens the category. */
    @Test
    public void categoriesTabShowsServerSectionsAndOpensCategory() throws Exception {
        // Every tab test begins from the main activity that Launcher returns, so the tab widget
        // and title bar are already in place.
        Activity main = Host.startToMain();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // Lets 2000 ms of looper work run so the tab can fetch and draw its sections before any
        // text is read.
        Host.settle(2000);
        // Host.texts walks the content view and writes one line per text, in view order, so the
        // expected substring below also fixes the order in which sections are drawn.
        String shown = Host.texts(main);
        // Passing the whole screen text as the message means a failure shows what was actually
        // drawn.
        assertTrue(shown, shown.contains("分类\n搜索\n特色\n掌机游戏\n装机必备\n影视\n阅读\n天天音乐\n软件\n")); // two to a row
        // Searches depth-first from the content root and takes the first ClassifyTopView, so the
        // assertion covers the top row view itself and not only its texts.
        ClassifyTopView top = (ClassifyTopView) find(main.findViewById(android.R.id.content), ClassifyTopView.class);
        assertTrue(top.isShown());
        ListView list = (ListView) main.findViewById(R.id.classify_search);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CategoryInfo row = (CategoryInfo) list.getAdapter().getItem(i);
            // A row with no sub-entry list is a section header and is written as "|title:". Rows
            // that have entries add no header text.
            rows.append(row.subCategoryInfoList == null ? "|" + row.title + ":" : "");
            // For each entry row, the first title is followed by a space and every later title by
            // "/". A row holding 社交通讯 and 实用工具 writes "社交通讯 实用工具/", and a one-entry row such as
            // 天天音乐 writes "天天音乐 ".
            for (int j = 0; row.subCategoryInfoList != null && j < row.subCategoryInfoList.size(); j++) {
                rows.append(((SubCategoryInfo) row.subCategoryInfoList.get(j)).title).append(j == 0 ? " " : "/");
            }
        }
        // This decodes to 11 rows: the top row (专题 评测) with no header, then the 特色 header and its
        // three rows, the 软件 header and three rows, and the 游戏 header and one row. The later
        // test's counts and indexes rely on this layout.
        assertEquals("专题 评测/|特色:掌机游戏 装机必备/影视 阅读/天天音乐 |软件:社交通讯 实用工具/影音播放 新闻阅读/拍照美化 音乐/"
                + "|游戏:休闲益智 掌机模拟/", rows.toString());

        // Scrolls the list toward the 软件 rows so the 社交通讯 text is laid out. Host.tap only matches
        // TextViews that are shown.
        list.setSelection(7);
        Host.settle(500);
        // Host.tap climbs from the text to the nearest ancestor that has a click listener and
        // clicks it.
        Host.tap(main, "社交通讯");
        // Robolectric records a started activity instead of launching it, and
        // getNextStartedActivity pops that recorded intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassifyContentActivity.class.getName(), open.getComponent().getClassName());
        // The category's query url and title travel as extras under ClassifyContentActivity's own
        // key constants.
        assertEquals("http://a.appmarket.example/queryAppList?cateid=social",
                open.getStringExtra(ClassifyContentActivity.CATEGORY_INFO_QUERYURL));
        assertEquals("社交通讯", open.getStringExtra(ClassifyContentActivity.CATEGORY_INFO_TITLE));
    }

    /** A category list with a null entry and an emptied one (its only sub-entry of a type the tab can't open), kept by
     *  preLoadClassifyData: the tab shows the other categories' rows as usual and takes its loading indicator away. */
    @Test
    public void categoriesTabSkipsNullAndEmptyCategories() throws Exception {
        Activity main = Host.startToMain();
        // The static preload result is filled after start. The test waits for it so it can copy
        // the server's top and special sections.
        Host.await(() -> ReflectionHelpers.getStaticField(ClassifyView.class, "sPreloadResult") != null);
        ClassifyResult server = ReflectionHelpers.getStaticField(ClassifyView.class, "sPreloadResult");
        ClassifyResult gaps = new ClassifyResult();
        gaps.topCategory = server.topCategory;
        gaps.specialCategory = server.specialCategory;
        // A null category is put first, then a 壁纸 category whose only sub-entry has topType news.
        // The parser drops that entry (see classifyParserDropsEntriesOfUnknownTypes), so 壁纸 is
        // left with an empty list.
        gaps.list.add(null);
        gaps.list.add(AppJsonParser.parseCategoryInfo(new JSONObject(
                "{\"title\":\"壁纸\",\"subCategoryInfoList\":[{\"title\":\"动态壁纸\",\"topType\":\"news\"}]}")));
        gaps.list.addAll(server.list);
        ReflectionHelpers.setStaticField(ClassifyView.class, "sPreloadResult", gaps);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // The tab has already read the field during the click, so restoring it here does not
        // change what is drawn, and later code sees the server's result again.
        ReflectionHelpers.setStaticField(ClassifyView.class, "sPreloadResult", server); // the tab has read it
        Host.settle(500);
        ListView list = (ListView) main.findViewById(R.id.classify_search);
        // The count equals the first test's 11, which shows that the null and the emptied category
        // add no rows. Index 5 is still 软件 and index 9 is still 游戏.
        assertEquals(11, list.getAdapter().getCount()); // as categoriesTabShowsServerSectionsAndOpensCategory
        assertEquals("软件", ((CategoryInfo) list.getAdapter().getItem(5)).title);
        assertEquals("游戏", ((CategoryInfo) list.getAdapter().getItem(9)).title);
        // The loading layout is expected to be INVISIBLE, not GONE, once the rows are drawn.
        assertEquals(android.view.View.INVISIBLE, main.findViewById(R.id.classify_loadinglayout).getVisibility());

        // with no top section the list starts at the special section; a top section of one entry draws that entry
        ClassifyResult noTop = new ClassifyResult();
        noTop.specialCategory = server.specialCategory;
        noTop.list.addAll(server.list);
        ReflectionHelpers.setStaticField(ClassifyView.class, "sPreloadResult", noTop);
        // Clicking the retry view makes the tab read sPreloadResult again, so each swap here is
        // picked up without restarting the activity.
        main.findViewById(R.id.explore_resync).performClick(); // the retry loads the data again
        Host.settle(500);
        // There are 10 rows: the first test's 11 without the top row, so row 0 is the special
        // section's header.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(server.specialCategory.title, ((CategoryInfo) list.getAdapter().getItem(0)).title);
        noTop.topCategory = new CategoryInfo();
        // This relies on a new CategoryInfo already holding a list. The top section gets exactly
        // one entry taken from the server's top row.
        noTop.topCategory.subCategoryInfoList.add(server.topCategory.subCategoryInfoList.get(0));
        main.findViewById(R.id.explore_resync).performClick();
        Host.settle(500);
        // A one-entry top section brings back the 11th row, and the list then holds a
        // ClassifyTopView.
        assertEquals(11, list.getAdapter().getCount());
        assertTrue(find(list, ClassifyTopView.class) != null);
        ReflectionHelpers.setStaticField(ClassifyView.class, "sPreloadResult", server);
    }

    /**
     * Depth-first, pre-order search. It returns v itself when v matches, the first match among its
     * descendants in child order, or null when nothing matches.
     */
    static android.view.View find(android.view.View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View r = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    static SubCategoryInfo entry(String top, String special, String url) {
        SubCategoryInfo info = new SubCategoryInfo();
        info.title = "条目";
        info.iconUrl = "http://a.appmarket.example/icons/x.png";
        info.queryUrl = url;
        info.topType = top;
        info.specialType = special;
        return info;
    }

    /** Routing rules of ClassifyClickHandler: each topType / specialType opens its screen with the entry's data. */
    @Test
    public void tapsRouteByTopTypeAndSpecialType() throws Exception {
        // ClassifyClickHandler is called with a plain Robolectric Activity, so routing is checked
        // without the tab or its list.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://a.appmarket.example/queryAppList?cateid=tools";
        // topType topic opens TopicActivity, and topType evaluate opens AppDetailActivity.
        ClassifyClickHandler.handleTopClassify(from, entry("topic", "", "http://a.appmarket.example/topic/list"));
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), i.getComponent().getClassName());
        ClassifyClickHandler.handleTopClassify(from, entry("evaluate", "", "http://a.appmarket.example/html/evaluate.html"));
        assertEquals(AppDetailActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // Maps each specialType to the Activity it must start. The loop pops one intent per type,
        // so the checks stay independent.
        Object[][] special = {
            {"muzhiwanGpk", GpkListActivity.class}, {"support", TopicForInstalledActivity.class},
            {"ttpod", TtpodMusicActivity.class}, {"common", ClassifyContentActivity.class},
            {"video", KankanVideoHomepageActivity.class}, {"read", TopicForSoftAndGameActivity.class},
        };
        for (Object[] s : special) {
            ClassifyClickHandler.handleSpecialClassify(from, entry("", (String) s[0], url));
            i = shadowOf(from).getNextStartedActivity();
            // The type name is the message, so a failure names the route that broke.
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), i.getComponent().getClassName());
            // Extras are checked only for ttpod (url and title) and read (type "read").
            if (s[0].equals("ttpod")) {
                assertEquals(url, i.getStringExtra("url"));
                assertEquals("条目", i.getStringExtra("title"));
            } else if (s[0].equals("read")) {
                assertEquals("read", i.getStringExtra("type"));
            }
        }
        // a category entry without an icon opens nothing; an unknown type opens nothing
        SubCategoryInfo noIcon = entry("", "common", url);
        noIcon.iconUrl = "";
        ClassifyClickHandler.handleSpecialClassify(from, noIcon);
        ClassifyClickHandler.handleSpecialClassify(from, entry("", "other", url));
        // Every earlier start was popped in the loop, so a null here proves that neither of the
        // two calls started anything.
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    /** queryClassify's parser keeps only sub-entries whose topType and specialType the tab can open. */
    @Test
    public void classifyParserDropsEntriesOfUnknownTypes() throws Exception {
        // Of the five entries, a has ttpod, d has topic, and e has neither type. b (special radio)
        // and c (top news) have types the tab can't open, so the kept titles read "ade".
        CategoryInfo cat = AppJsonParser.parseCategoryInfo(new JSONObject("{\"title\":\"特色\",\"subCategoryInfoList\":["
                + "{\"title\":\"a\",\"specialType\":\"ttpod\"},{\"title\":\"b\",\"specialType\":\"radio\"},"
                + "{\"title\":\"c\",\"topType\":\"news\"},{\"title\":\"d\",\"topType\":\"topic\"},{\"title\":\"e\"}]}"));
        StringBuilder kept = new StringBuilder();
        for (Object o : cat.subCategoryInfoList) {
            kept.append(((SubCategoryInfo) o).title);
        }
        assertEquals("ade", kept.toString());
    }
}
