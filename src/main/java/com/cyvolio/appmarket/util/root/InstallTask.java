/*
 * Holds one queued root command. Its type picks the pm command, and packageName holds an APK path
 * for installs or a package name for uninstalls.
 */
package com.cyvolio.appmarket.util.root;

public class InstallTask
{
  public static final int TASK_TYPE_INSTALL = 0;
  public static final int TASK_TYPE_UNINSTALL = 1; // package name
  public static final int TASK_TYPE_TEST = 2;
  int type;
  String packageName;
  RootAuthListener callback;
  
  public InstallTask(int type, String packageName, RootAuthListener callback) {
    this.type = type;
    this.packageName = packageName;
    this.callback = callback;
  }
}
