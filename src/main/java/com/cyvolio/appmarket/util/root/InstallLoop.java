/*
 * Runs the install loop while the manager's running flag is set. It executes queued tasks one at a
 * time, and sleeps for a second whenever the queue is empty.
 */
package com.cyvolio.appmarket.util.root;

import com.cyvolio.appmarket.util.CommonUtil;

class InstallLoop implements Runnable {
  final RootInstallManager manager;

  InstallLoop(RootInstallManager manager) {
    this.manager = manager;
  }

  public void run() {
    while (this.manager.running) {
      if (this.manager.taskQueue.size() == 0) {
        try {
          Thread.sleep(1000);
        } catch (Exception e) {
        e.printStackTrace();
        }
      } else {
        CommonUtil.log("root", "run 1");
        CommonUtil.log("root", "run 2");
        // The head task stays queued until executeAction returns, so containsTask still treats it
        // as a duplicate. A false result ends the loop and fails the tasks still waiting.
        boolean rootOk = this.manager.executeAction((InstallTask) this.manager.taskQueue.get(0));
        this.manager.removeHeadTask();
        if (!rootOk)
          this.manager.onRootRefused();
        CommonUtil.log("root", "run 3");
      }
    }
  }
  
}
