package com.cyvolio.appmarket.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.FeedbackMiddleActivity;
import com.cyvolio.appmarket.app.SettingActivity;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.tab.homepage.AppItemViewNew;
import com.cyvolio.appmarket.app.member.login.LoginViewActivity;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueActivity;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.APKFileActivity;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.BigFileActivity;
import com.cyvolio.appmarket.app.tab.homepage.HomePageListView;
import com.cyvolio.appmarket.app.tab.homepage.HomepageView;
import com.cyvolio.appmarket.fileexplorer.FileListActivity;
import com.cyvolio.appmarket.query.CacheEntry;
import com.cyvolio.appmarket.query.HttpProtocolCache;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    static final String CHAT_APK = "http://a.appmarket.example/files/com.example.chat-20.apk";

    static HomePageListView homeList(Activity main) {
        return Host.find(main.findViewById(android.R.id.content), HomePageListView.class);
    }

    /** The home tab lists the server's featured apps 20 a page, loads the last 5 when the footer shows, and a tap opens the detail page. */
    @Test
    public void listsFeaturedAppsPagesToTheEndAndOpensDetail() throws Exception {
        Activity main = Host.startToMain();
        HomePageListView list = homeList(main);
        ListAdapter a = list.getAdapter();
        assertEquals(1 + 20 + 1, a.getCount()); // head, first page, footer
        AppItemViewNew row = Host.find(list, AppItemViewNew.class);
        assertTrue(Host.texts(row), Host.texts(row).startsWith("聊天\n"));

        list.setSelection(a.getCount() - 1);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1 + 25 + 1, 10000));
        Host.settle(500);
        assertEquals("掌机模拟", ((com.cyvolio.appmarket.classify.model.AppInfo) a.getItem(a.getCount() - 2)).title);

        row = Host.find(list, AppItemViewNew.class);
        row.findViewById(R.id.left_opreation_tv).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getExtras().toString(), detail.getExtras().toString().contains("/toDetail/com.example."));
    }

    /** The row button starts the app's download through DownloadServiceHelper (after the mobile-traffic dialog); it completes and the row then installs. */
    @Test
    public void rowButtonDownloadsAndThenInstalls() throws Exception {
        Activity main = Host.startToMain();
        Host.inFront(main);
        HomePageListView list = homeList(main);
        AppItemViewNew row = Host.find(list, AppItemViewNew.class);
        TextView button = row.findViewById(R.id.right_opreation_tv);
        assertEquals("安装", button.getText().toString());
        button.performClick();
        Dialog traffic = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(traffic.getWindow().getDecorView()), Host.texts(traffic.getWindow().getDecorView()).contains("非WiFi"));
        traffic.findViewById(R.id.btn_right).performClick();
        DownloadServiceHelper helper = DownloadServiceHelper.getInstance(main);
        assertTrue(Host.waitFor(() -> helper.queryTaskState(CHAT_APK) != null && helper.queryTaskState(CHAT_APK).mTaskState == 6, 20000));
        Host.settle(500);
        shadowOf(main).clearNextStartedActivities();
        row = Host.find(list, AppItemViewNew.class);
        ((TextView) row.findViewById(R.id.right_opreation_tv)).performClick();
        Host.settle(500);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** When the first page can't be loaded the home tab shows the Retry view; Retry loads the list. */
    @Test
    public void retryViewWhenLoadingFails() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a first start: no answer of an earlier test in this JVM cached in memory or on disk
        java.lang.reflect.Field memory = HttpProtocolCache.class.getDeclaredField("memoryCache");
        memory.setAccessible(true);
        ((java.util.Map<?, ?>) memory.get(null)).clear();
        HttpProtocolCache.clearDiskCache();
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new Refused());
        Activity main;
        try {
            main = Host.startToMain();
        } finally {
            ProxySelector.setDefault(old);
        }
        View retry = main.findViewById(R.id.loading_fail_layout).findViewById(R.id.flush_btn);
        assertTrue(retry != null && retry.isShown());
        retry.performClick();
        assertTrue(Host.waitFor(() -> homeList(main).getAdapter().getCount() == 22, 10000));
        assertTrue(!main.findViewById(R.id.loading_fail_layout).isShown());
    }

    /** A first page shown from an outdated cache is replaced by the fresh copy fetched right after it, not listed twice. */
    @Test
    public void outdatedCachedFirstPageListedOnce() throws Exception {
        Host.startToMain(); // caches the server's answers
        java.lang.reflect.Field memory = HttpProtocolCache.class.getDeclaredField("memoryCache");
        java.lang.reflect.Field time = CacheEntry.class.getDeclaredField("generatedTime");
        memory.setAccessible(true);
        time.setAccessible(true);
        synchronized (HttpProtocolCache.class) { // the lock on memoryCache
            for (Object ref : ((java.util.Map<?, ?>) memory.get(null)).values().toArray()) {
                CacheEntry e = (CacheEntry) ((java.lang.ref.SoftReference<?>) ref).get();
                if (e != null) { // older than 30 min, and than the 24 h kept on mobile data
                    time.setLong(e, time.getLong(e) - TimeUnit.HOURS.toMillis(25));
                    HttpProtocolCache.put(e); // the disk copy too
                }
            }
        }
        Activity main = Host.startToMain();
        HomePageListView list = homeList(main);
        assertTrue(Host.waitFor(() -> ReflectionHelpers.<Boolean>getField(list, "hasReceviceData"), 20000)); // fresh copy in
        assertEquals(1 + 20 + 1, list.getAdapter().getCount()); // head, first page once, footer
    }

    /** Sends every connection to a closed port: the server is unreachable. */
    static class Refused extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    }

    /** The list leaves out apps installed in the offered version; an older installed one gets the update button, which downloads the new version. */
    @Test
    public void installedAppsLeftOutOlderOnesUpdate() throws Exception {
        com.cyvolio.appmarket.TestServers.start();
        EssentialsAndTopicRowsTest.install("com.example.chat", 20);
        EssentialsAndTopicRowsTest.install("com.example.maps", 11);
        Activity main = Host.startToMain();
        Host.inFront(main);
        HomePageListView list = homeList(main);
        assertEquals(1 + 19 + 1, list.getAdapter().getCount()); // the first page less the installed 聊天
        assertEquals("地图导航", ((com.cyvolio.appmarket.classify.model.AppInfo) list.getAdapter().getItem(1)).title);
        TextView maps = (TextView) list.getChildAt(1).findViewById(R.id.right_opreation_tv);
        assertEquals("更新", maps.getText().toString());
        maps.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick(); // mobile traffic
        DownloadServiceHelper helper = DownloadServiceHelper.getInstance(main);
        String apk = "http://a.appmarket.example/files/com.example.maps-21.apk";
        assertTrue(Host.waitFor(() -> helper.queryTaskState(apk) != null && helper.queryTaskState(apk).mTaskState == 6, 20000));
    }

    /** The title bar's menu button opens the home tab's overflow menu; each item closes it and opens its screen. */
    @Test
    public void overflowMenuItemsOpenTheirScreens() throws Exception {
        Activity main = Host.startToMain();
        HomepageView home = Host.find(main.findViewById(android.R.id.content), HomepageView.class);
        int[] items = {R.id.setting_tv, R.id.feedback_tv, R.id.login_tv, R.id.wifi_filetransfer_tv,
                R.id.residual_file_delete_tv, R.id.big_file_tv, R.id.apkfile_tv};
        Class<?>[] screens = {SettingActivity.class, FeedbackMiddleActivity.class, LoginViewActivity.class,
                FileListActivity.class, AppResidueActivity.class, BigFileActivity.class, APKFileActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(R.id.view_title).findViewById(R.id.menu).performClick();
            assertTrue(home.isOverflowMenuShow());
            home.findViewById(items[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            assertFalse(home.isOverflowMenuShow());
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
