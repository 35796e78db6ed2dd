/*
 * Holds one running app entry: label, icon, package, and process or service name.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.graphics.drawable.Drawable;

public class Program {
    public String processName;
    public String serviceName;
    public String appName;
    public String packageName;
    public Drawable appIcon;
}
