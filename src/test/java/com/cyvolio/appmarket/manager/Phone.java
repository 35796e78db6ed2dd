package com.cyvolio.appmarket.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.TestServers;
import com.cyvolio.appmarket.app.commonapp.CommonAppDataBase;
import com.cyvolio.appmarket.app.commonapp.CommonAppServer;
import com.cyvolio.appmarket.app.commonapp.CommonAppUtil;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The phone the manager tests run on: installed packages backed by the market server's real APK files. */
final class Phone {
    static final long DAY = 86400000L;
    /** The last main screen openManager started. */
    static ActivityController<MainActivity> controller;

    /** The server's APK file (e.g. "com.example.chat-10.apk"), fetched once into a local folder. */
    static File apk(String name) throws Exception {
        TestServers.start();
        File dir = new File(System.getProperty("java.io.tmpdir"), "manager-apks");
        dir.mkdirs();
        File file = new File(dir, name);
        if (!file.exists()) {
            try (InputStream in = new URL("http://a.appmarket.example/files/" + name).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return file;
    }

    /** Installs a user package whose APK is the server's file of that version, last updated at the given time. */
    static PackageInfo install(String pkg, String label, String version, int code, long lastUpdate) throws Exception {
        return install(pkg, label, version, code, lastUpdate, pkg + "-" + code + ".apk");
    }

    /** The same with another of the server's APK files as the installed one. */
    static PackageInfo install(String pkg, String label, String version, int code, long lastUpdate, String apk) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.versionCode = code;
        info.firstInstallTime = lastUpdate;
        info.lastUpdateTime = lastUpdate;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk(apk).getPath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** The three apps the server has updates for (10/11/12 -> 20/21/22), one of them installed today. */
    static void installUpdatable() throws Exception {
        long old = System.currentTimeMillis() - 30 * DAY;
        install("com.example.chat", "聊天", "1.0", 10, old);
        install("com.example.maps", "地图导航", "1.1", 11, old);
        install("com.example.music", "音乐播放器", "1.2", 12, System.currentTimeMillis() - 3600000L);
    }

    /** Records the app as run in the given number of the push process's 10-minute samples (CommonAppServer's rows). */
    static void runCount(String pkg, int samples) {
        CommonAppDataBase db = new CommonAppDataBase(RuntimeEnvironment.getApplication());
        for (int i = 0; i < samples; i++) {
            db.addRecord(pkg, System.currentTimeMillis() - i * CommonAppServer.SAMPLE_INTERVAL);
        }
    }

    /**
     * Each test is a new process on a device; the JVM keeps the CommonAppUtil of an earlier test (over that test's
     * database), so it is made again over this test's application, as the new process's start does.
     */
    static void freshCommonAppUtil() throws Exception {
        Field instance = CommonAppUtil.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        CommonAppUtil.createInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts the main screen, shows the manager tab and lets its scan and server queries run until both lists are in. */
    static MainActivity openManager() throws Exception {
        TestServers.start();
        freshCommonAppUtil();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        settle(30000, () -> loaded(main));
        return main;
    }

    /** The installed list shows its rows and the update page shows its list, its empty text or its error. */
    static boolean loaded(MainActivity main) {
        View manager = main.getManagerView();
        return ((ListView) manager.findViewById(R.id.name_sort_listview)).getAdapter().getCount() > 0
                && (((ListView) manager.findViewById(R.id.update_listview)).getAdapter().getCount() > 0
                        || manager.findViewById(R.id.update_empty).getVisibility() == View.VISIBLE
                        || manager.findViewById(R.id.update_error).getVisibility() == View.VISIBLE);
    }

    /** Idles the main looper (its clock too) and lets the program's threads run until the condition holds or the time is up. */
    static boolean settle(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Each row of a list as its adapter draws it: the section header shown above it, if any, then the row's texts. */
    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(0, 0);
            texts(row, out);
            out.append("|\n");
        }
        return out.toString();
    }

    static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static Intent packageBroadcast(String action, String pkg) {
        return new Intent(action, Uri.parse("package:" + pkg));
    }

    private Phone() {
    }
}
