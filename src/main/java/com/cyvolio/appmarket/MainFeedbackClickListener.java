/*
 * Overflow-menu handler that hides the menu window and its mask before handing off to
 * FeedbackMiddleActivity.StartActivity with the main activity as context.
 */
package com.cyvolio.appmarket;

import android.view.View;

import com.cyvolio.appmarket.app.FeedbackMiddleActivity;

class MainFeedbackClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainFeedbackClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View arg0) {
        activity.overflowMenuWindow.dismiss();
        activity.overflowMenuMask.dismiss();
        FeedbackMiddleActivity.StartActivity(activity);
    }
}
