package com.cyvolio.appmarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of service start and binding, as a device does it: Robolectric records startService and
 * answers bindService with no binder, so this creates the program's own service, runs its start command and
 * hands its onBind binder to the connection. Named in robolectric.properties.
 */
public class HostApplication extends XLMarketApplication {
    private final Map<ComponentName, Service> services = new HashMap<>();

    /**
     * Started from the launcher, as on a device the app's task is the running one (Robolectric lists none);
     * the SD card is mounted before any app starts, the player plays the app's raw sounds, and the memory
     * figures are the machine's own (/proc/meminfo's MemTotal and MemAvailable), as a device reports them.
     */
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (java.lang.reflect.Field sound : R.raw.class.getFields()) {
            try {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + getPackageName() + "/" + sound.getInt(null)),
                        new ShadowMediaPlayer.MediaInfo(100, 0));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(this, LoadingActivity.class);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memory);
        try {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/meminfo"))) {
                String[] field = line.split("\\s+");
                if (field[0].equals("MemTotal:")) {
                    memory.totalMem = Long.parseLong(field[1]) * 1024;
                } else if (field[0].equals("MemAvailable:")) {
                    memory.availMem = Long.parseLong(field[1]) * 1024;
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(am).setMemoryInfo(memory);
        super.onCreate();
    }

    private Service service(Intent intent) {
        ComponentName name = intent.getComponent();
        Service service = services.get(name);
        if (service == null) {
            try {
                Class<? extends Service> type = Class.forName(name.getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(type, intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
        }
        return service;
    }

    @Override
    public ComponentName startService(Intent intent) {
        service(intent).onStartCommand(intent, 0, 1);
        return super.startService(intent);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        shadowOf(this).setComponentNameAndServiceForBindService(intent.getComponent(), service(intent).onBind(intent));
        return super.bindService(intent, connection, flags);
    }

    /** Robolectric ends the application after each test: its services end with it, freeing their ports. */
    @Override
    public void onTerminate() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
        super.onTerminate();
    }

    @Override
    public boolean stopService(Intent intent) {
        Service service = services.remove(intent.getComponent());
        if (service != null) {
            service.onDestroy();
        }
        return super.stopService(intent);
    }
}
