/*
 * Keeps two boolean display flags in a shared preferences file opened in multi-process mode. After
 * each write it broadcasts both current values under ACTION, so listeners always receive the full
 * state at once. Flags that were never set read as true.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class Setting {
    public static final String KEY_ONLYHOME = "onlyhome";
    public static final String KEY_SHOWFLOATWINDOW = "showonlywindow";
    public static final String ACTION = "com.cyvolio.appmarket.floatwindow";

    private Context context;
    private SharedPreferences sp;
    private String TAG = "Setting";

    public Setting(Context context) {
        this.context = context;
        // MODE_MULTI_PROCESS lets reads here see values committed to the same file by another
        // process.
        sp = context.getSharedPreferences("floatsetting", Context.MODE_MULTI_PROCESS);
    }

    public void sendBroadCast() {
        Intent intent = new Intent();
        // Both extras are read back from the preferences rather than taken from the setter's
        // argument.
        intent.putExtra(KEY_ONLYHOME, getOnlyHome());
        intent.putExtra(KEY_SHOWFLOATWINDOW, getShowFloatWindow());
        intent.setAction(ACTION);
        context.sendBroadcast(intent);
    }

    public void setOnlyHome(boolean onlyshowhome) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_ONLYHOME, onlyshowhome);
        // commit writes synchronously, so the getters called by sendBroadCast already return the
        // new value.
        editor.commit();
        sendBroadCast();
    }

    public void setShowFloatWindow(boolean showfloatwindow) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOWFLOATWINDOW, showfloatwindow);
        editor.commit();
        Log.d(TAG, "FloatWindow send broadcast");
        sendBroadCast();
    }

    public boolean getOnlyHome() {
        return sp.getBoolean(KEY_ONLYHOME, true);
    }

    public boolean getShowFloatWindow() {
        return sp.getBoolean(KEY_SHOWFLOATWINDOW, true);
    }

}
