/*
 * Delivers install-state updates to listeners. postState puts a package name or path in obj and a
 * state code in what, and handleMessage passes both to each registered listener on this handler's
 * thread.
 */
package com.cyvolio.appmarket.util.root;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;

class InstallHandler extends Handler {
  final RootInstallManager manager;

  InstallHandler(RootInstallManager manager) {
    this.manager = manager;
  }

  public void handleMessage(Message msg) {
    final String packageName = (String) msg.obj;
    final int state = msg.what;
    RootInstallManager localRootUserInstallManager = this.manager;
    if (null != localRootUserInstallManager.listeners) {
      Iterator iter = localRootUserInstallManager.listeners.iterator();
      while (iter.hasNext()) {
        InstallStateListener listener = (InstallStateListener) iter.next();
        listener.onApkInstallState(packageName, state);
      }
    }
  }
}
