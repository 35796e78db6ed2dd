/*
 * Runnable that exits the whole application through the XLMarketApplication singleton when run.
 */
package com.cyvolio.appmarket;

class MainStartupRunnable implements Runnable {
    final MainActivity activity;

    MainStartupRunnable(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        XLMarketApplication.getInstance().exitApp();
    }
}
