/*
 * End-to-end tests of the GPK list and the music page, run against the same http URLs the app
 * uses; get() fetches those URLs again to provide the expected file bytes. finished() makes the
 * activity manager report the market as the front task, then polls DownloadServiceHelper's
 * singleton until the task reaches state 6. The GPK test goes from the list to the detail intent
 * and then drives the download and its finish handler, first without and then with the helper
 * package installed. The music test loads the page, checks link routing, and feeds the page's own
 * downloadMusic argument to the JavaScript interface.
 */
package com.cyvolio.appmarket.classify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.MainActivity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.cyvolio.appmarket.XLMarketApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import java.util.List;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.listview.ListLayoutEx;
import com.cyvolio.appmarket.app.listview.ViewDataHolder;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.GpkListActivity;
import com.cyvolio.appmarket.app.tab.classify.ttpod.TtpodMusicActivity;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.SubCategoryInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.task.DownloadRecordHelper;
import com.cyvolio.appmarket.task.MusicDownloadRecord;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpkAndMusicTest {

    /**
     * Reads the whole response into memory and throws on any I/O error. The result is compared
     * byte for byte with the downloaded file.
     */
    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Waits until the task of this url is finished (the market in front, as the device's task list shows it). */
    static TaskInfo finished(String url) throws Exception {
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setTasks replaces the task list with this single entry, so any foreground check sees
        // MainActivity on top.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(front));
        DownloadServiceHelper helper = DownloadServiceHelper.getInstance(RuntimeEnvironment.getApplication());
        // A one-element array is used because the lambda can only capture effectively final
        // locals. It keeps the last TaskInfo queried, which is returned.
        TaskInfo[] done = {null};
        // Host.await idles the main looper 100 ms and sleeps 50 ms each round, and fails with
        // "timed out" after 20 s.
        Host.await(() -> (done[0] = helper.queryTaskState(url)) != null && done[0].mTaskState == 6);
        return done[0];
    }

    /** Job 5: the GPK lists show the server's GPK games; a tap opens the detail page; the .gpk downloads and goes to the helper app, or without it to the helper's page. */
    @Test
    public void gpkListDownloadsAndInstallsThroughHelper() throws Exception {
        Activity main = Host.startToMain();
        // Builds the entry the special section would pass. Only its title, icon and query url are
        // set.
        SubCategoryInfo info = new SubCategoryInfo();
        info.title = "掌机游戏";
        info.iconUrl = "http://a.appmarket.example/icons/cat-muzhiwanGpk.png";
        info.queryUrl = "http://a.appmarket.example/queryExternalList?type=muzhiwanGpk";
        GpkListActivity.show(main, info);
        // Pops the intent that GpkListActivity.show recorded and launches it through Launcher.
        Activity gpk = Host.startNext(main);
        ListLayoutEx hot = (ListLayoutEx) gpk.findViewById(R.id.CLASSIFY_ACTIVITY_LISTVIEW_HOT);
        ListLayoutEx fresh = (ListLayoutEx) gpk.findViewById(R.id.CLASSIFY_ACTIVITY_LISTVIEW_UPDATE);
        // The hot and update lists fill separately, so the test waits until both have data.
        Host.await(() -> hot.listView.dataList != null && fresh.listView.dataList != null);
        assertEquals(1, hot.listView.dataList.size());
        // Each list item is a ViewDataHolder, and its appInfo is the parsed game with the isGpk
        // flag checked below.
        AppInfo game = ((ViewDataHolder) hot.listView.dataList.get(0)).appInfo;
        assertEquals("掌机模拟", game.title);
        assertTrue(game.isGpk);
        Host.settle(300);
        // tapRow climbs from the title text until an ancestor contains COMMON_ITEM_LAYER, then
        // clicks that layer.
        Host.tapRow(gpk, "掌机模拟", R.id.COMMON_ITEM_LAYER); // the row with the game's description
        Intent detail = shadowOf(gpk).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());

        // the detail page's download of that game, on Wi-Fi: without the helper app the helper's detail page opens
        for (Context c : new Context[] {RuntimeEnvironment.getApplication(), XLMarketApplication.getInstance(), gpk}) {
            // Each context's ConnectivityManager is set on its own, so whichever of the three the
            // download path asks reports Wi-Fi connected.
            shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        // Returns true once the task is accepted. No handler is passed, so the test follows the
        // task through finished().
        assertTrue(DownloadServiceHelper.getInstance(gpk).createAppDownloadTaskByUrl(game.fileUrl, game, null));
        TaskInfo done = finished(game.fileUrl);
        // The file at the task's path must equal a fresh fetch of the same url.
        assertArrayEquals(get(game.fileUrl), Files.readAllBytes(Paths.get(done.getFilePath())));
        Activity top = BaseActivity.getTopActivity();
        // Peeks without popping until an intent appears, so the next line can still pop it.
        Host.await(() -> shadowOf(top).peekNextStartedActivity() != null); // on Wi-Fi the helper's download asks nothing
        Intent helperPage = shadowOf(top).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), helperPage.getComponent().getClassName());
        // The extras, shown as the message on failure, must carry the helper's detail path with
        // its package and version 211.
        assertTrue(String.valueOf(helperPage.getExtras()), String.valueOf(helperPage.getExtras()).contains("/toDetail/com.muzhiwan.installer/211/"));

        // with the helper app installed, the finished file goes to it
        PackageInfo helperApp = new PackageInfo();
        helperApp.packageName = "com.muzhiwan.installer";
        helperApp.versionCode = 211;
        // Registers the helper package with versionCode 211, the version the detail path above
        // names.
        shadowOf(gpk.getPackageManager()).installPackage(helperApp);
        ComponentName installer = new ComponentName("com.muzhiwan.installer", "com.muzhiwan.installer.Install");
        shadowOf(gpk.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter("com.muzhiwan.gamehelper.install");
        // Without CATEGORY_DEFAULT in the filter an implicit startActivity would not resolve to
        // this activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(gpk.getPackageManager()).addIntentFilterForActivity(installer, filter);
        // Re-runs the finish handling for the same finished task, so the file is not downloaded a
        // second time.
        DownloadServiceHelper.getInstance(gpk).handleTaskDownloadFinish(done);
        Intent install = shadowOf(top).getNextStartedActivity();
        assertEquals("com.muzhiwan.gamehelper.install", install.getAction());
        // The installer gets the finished file's path under the "path" extra.
        assertEquals(done.getFilePath(), install.getStringExtra("path"));
    }

    /** Job 6: the music page shows the page at its url; a song chosen there is downloaded as a music record. */
    @Test
    public void musicPageDownloadsChosenSong() throws Exception {
        // The return value is unused: this only brings the app up before the music activity is
        // built directly.
        Host.startToMain();
        String url = "http://m.ttpod.com/?from=xunlei";
        Intent intent = new Intent().putExtra("title", "天天音乐").putExtra("url", url);
        // The explicit class name keeps the intent aimed at TtpodMusicActivity, which Robolectric
        // then builds with these extras.
        intent.setClassName("com.cyvolio.appmarket", TtpodMusicActivity.class.getName());
        TtpodMusicActivity music = Robolectric.buildActivity(TtpodMusicActivity.class, intent).setup().get();
        WebView web = (WebView) music.findViewById(R.id.ttpod_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(Host.texts(music).contains("天天音乐"));
        // a link to the page's own site opens in the page; one to another site opens in the browser
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://m.ttpod.com/album/1");
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/");
        assertEquals("http://m.ttpod.com/album/1", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://www.example.org/", shadowOf(music).getNextStartedActivity().getDataString());

        // what the page's link for its first song hands over (the WebView here runs no script)
        String page = new String(get(url), "UTF-8");
        // Turns &quot; back into quotes, then captures the single-quoted argument of the first
        // external.downloadMusic call, stopping at the first "')".
        Matcher m = Pattern.compile("external\\.downloadMusic\\('(.*?)'\\)").matcher(page.replace("&quot;", "\""));
        assertTrue(page, m.find());
        // Undoes the string literal's escapes: written as 'a\'b' in the page, the value is a'b.
        String json = m.group(1).replace("\\\\", "\\").replace("\\'", "'"); // the JS string literal's value
        ((TtpodMusicActivity) shadowOf(web).getJavascriptInterface("external")).downloadMusic(json);
        // The song's url comes from the same JSON, so finished() and the byte check follow that
        // exact file.
        String song = new org.json.JSONObject(json).getString("url");
        TaskInfo done = finished(song);
        assertEquals("林小雨_夏日微风.mp3", done.mFileName);
        assertArrayEquals(get(song), Files.readAllBytes(Paths.get(done.getFilePath())));
        // The record kept under the task id must be a MusicDownloadRecord, with the album taken
        // from the JSON.
        MusicDownloadRecord record = (MusicDownloadRecord) DownloadRecordHelper.getInstance().getRecord(done.mTaskId);
        assertEquals("四季", record.musicInfo.songAlbum);
    }
}
