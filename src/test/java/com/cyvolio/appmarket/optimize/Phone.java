/*
 * Fakes the device state the optimizer reads and changes. runningApp registers a package with its
 * cache size in Robolectric's package manager, and optionally a running process whose PSS is kept
 * in pssKb. The Processes shadow answers PSS from pssKb, and kills by logging the package in
 * killed and dropping its processes. The Caches shadow frees storage by zeroing every registered
 * cache size. killed and pssKb are static and outlive each test, so tests clear killed in their
 * setup. pssKb entries are simply overwritten when a pid is reused.
 */
package com.cyvolio.appmarket.optimize;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Debug;
import android.os.RemoteException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's side of what the optimizer asks the system for and Robolectric leaves out: a process's PSS,
 * killing a package's background processes, and freeing the apps' caches. Use with
 * {@code @Config(shadows = {Phone.Processes.class, Phone.Caches.class})}.
 */
final class Phone {
    private Phone() {
    }

    /**
     * Packages in the order killBackgroundProcesses was called for them.
     */
    static final List<String> killed = new ArrayList<>();
    /**
     * PSS in KB, keyed by pid.
     */
    static final Map<Integer, Integer> pssKb = new java.util.HashMap<>();

    /** Installs a package with a running process (pss in KB) and the given cache size. */
    static void runningApp(String pkg, String label, int pid, int pssKb, long cacheBytes, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The uid is 10000 + pid; for example, pid 101 gives uid 10101. Apps registered with pid 0
        // all share uid 10000.
        info.applicationInfo.uid = 10000 + pid;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cacheBytes;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addPackage(info, stats);
        // A PSS of 0 registers the package and its cache only, with no running process.
        if (pssKb > 0) {
            ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
            // The current list is copied and appended to, so earlier processes stay. Calling again
            // for the same package with a PSS above 0 adds a second entry.
            List<RunningAppProcessInfo> list = new ArrayList<>(am.getRunningAppProcesses());
            RunningAppProcessInfo p = new RunningAppProcessInfo(pkg, pid, new String[] {pkg});
            p.uid = info.applicationInfo.uid;
            Phone.pssKb.put(pid, pssKb);
            list.add(p);
            shadowOf(am).setProcesses(list);
        }
    }

    @Implements(ActivityManager.class)
    public static class Processes extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                out[i] = new Debug.MemoryInfo();
                // Only otherPss is filled. A pid missing from pssKb reports 0.
                out[i].otherPss = pssKb.getOrDefault(pids[i], 0);
            }
            return out;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String pkg) {
            super.killBackgroundProcesses(pkg);
            killed.add(pkg);
            List<RunningAppProcessInfo> left = new ArrayList<>();
            for (RunningAppProcessInfo p : getRunningAppProcesses()) {
                // Every process whose package list contains pkg is removed, and all others are
                // kept.
                if (!java.util.Arrays.asList(p.pkgList).contains(pkg)) {
                    left.add(p);
                }
            }
            setProcesses(left);
        }
    }

    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class Caches extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
            // The overload without a volume delegates with a null volume.
            freeStorageAndNotify(null, freeStorageSize, observer);
        }

        @Implementation
        @Override
        protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
            try {
                // The package stats map is read by reflection. Every cache is zeroed whatever
                // freeStorageSize asks for.
                Field f = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
                f.setAccessible(true);
                for (Object s : ((Map<?, ?>) f.get(null)).values()) {
                    ((PackageStats) s).cacheSize = 0;
                }
                if (observer != null) {
                    // The observer is told the removal succeeded, with a null package name.
                    observer.onRemoveCompleted(null, true);
                }
            } catch (ReflectiveOperationException | RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
