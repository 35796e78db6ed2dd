/*
 * Click handler that detaches the shared boot figure view from the root layout if it is present.
 * It then records the figure as shown, drops the static reference and refreshes the title's left
 * image.
 */
package com.cyvolio.appmarket;

import android.view.View;

class MainRemoveViewClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainRemoveViewClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        // indexOfChild gives -1 when the view is not attached, so a repeated click skips the
        // removal.
        if (activity.rootLayout.indexOfChild(MainActivity.bootFigureView) != -1)
            activity.rootLayout.removeView(MainActivity.bootFigureView);
        activity.saveBootFigureShown(true);
        MainActivity.bootFigureView = null;
        // update left image
        activity.titleView.freshLeftOperationImage();
    }
}
