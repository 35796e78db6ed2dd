/*
 * Performs the same boot-figure teardown as the plain click handler, then selects tab 5 through
 * the static MainActivity.selectTab.
 */
package com.cyvolio.appmarket;

import android.view.View;

class MainRemoveViewTabClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainRemoveViewTabClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        // The view may already be detached, so removal is attempted only when indexOfChild finds
        // it, meaning not -1.
        if (activity.rootLayout.indexOfChild(MainActivity.bootFigureView) != -1)
            activity.rootLayout.removeView(MainActivity.bootFigureView);
        activity.saveBootFigureShown(true);
        MainActivity.bootFigureView = null;
        // update left image
        activity.titleView.freshLeftOperationImage();
        MainActivity.selectTab(5);
    }
}
