/*
 * Receives state codes 0 handling, 1 success, 2 failed and 3 refused.
 */
package com.cyvolio.appmarket.util.root;

public abstract interface InstallStateListener
{   
  public abstract void onApkInstallState(String path, int state);
}
