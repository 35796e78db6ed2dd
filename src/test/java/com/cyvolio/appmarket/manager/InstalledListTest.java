package com.cyvolio.appmarket.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstalledListTest {

    private static ListView installed(MainActivity main) {
        return (ListView) main.getManagerView().findViewById(R.id.name_sort_listview);
    }

    /** The row of the installed list showing the given app name. */
    private static View row(MainActivity main, String name) {
        ListView list = installed(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            Phone.texts(row, texts);
            if (texts.indexOf(name) >= 0) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String rows(MainActivity main) {
        return Phone.rows(installed(main)).replaceAll("\\d+B ", "");
    }

    /**
     * Installed apps show in the manager tab: the server's uninstall suggestion (matched by the gcid an earlier
     * start computed and cached) first, then the app installed today, then A-Z by pinyin initial.
     */
    @Test
    public void installedAppsListedInSections() throws Exception {
        Phone.installUpdatable();
        Phone.install("com.example.torch", "手电筒", "2.14", 34, System.currentTimeMillis() - 40 * Phone.DAY);
        Phone.openManager().finish(); // the first start computes the gcids in the background and caches them
        Phone.settle(3000, () -> false);
        MainActivity main = Phone.openManager();
        assertEquals("含广告应用 手电筒 很少使用，占用空间 卸载 |\n"
                + "最近安装 音乐播放器 卸载 |\n"
                + "D 地图导航 卸载 |\n"
                + "L 聊天 卸载 |\n", rows(main));
    }

    /** Tapping an installed app opens its detail page by package and version. */
    @Test
    public void tapOpensDetailPage() throws Exception {
        Phone.installUpdatable();
        MainActivity main = Phone.openManager();
        row(main, "地图导航").findViewById(R.id.applist_item_meanlayout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getExtras().toString(), next.getExtras().toString().contains("com.example.maps"));
    }

    /** The row's uninstall button hands the package to the system uninstaller. */
    @Test
    public void uninstallStartsSystemUninstall() throws Exception {
        Phone.installUpdatable();
        MainActivity main = Phone.openManager();
        row(main, "聊天").findViewById(R.id.btn_menu).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, next.getAction());
        assertEquals("package:com.example.chat", next.getDataString());
    }

    /** A package installed or removed while the tab shows is added to or dropped from the list. */
    @Test
    public void listFollowsPackageAddedAndRemoved() throws Exception {
        Phone.installUpdatable();
        MainActivity main = Phone.openManager();
        Phone.install("com.example.camera", "相机美颜", "2.3", 23, System.currentTimeMillis());
        RuntimeEnvironment.getApplication().sendBroadcast(Phone.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.camera"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.chat");
        RuntimeEnvironment.getApplication().sendBroadcast(Phone.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.chat"));
        shadowOf(Looper.getMainLooper()).idle();
        String rows = rows(main);
        assertTrue(rows, rows.startsWith("最近安装 相机美颜 卸载 |\n音乐播放器 卸载 |\n"));
        assertFalse(rows, rows.contains("聊天"));
    }
}
