/*
 * Overflow-menu handler that closes the menu and its mask, then opens AboutActivity with a
 * slide-in animation.
 */
package com.cyvolio.appmarket;

import android.content.Intent;
import android.view.View;

import com.cyvolio.appmarket.app.AboutActivity;

class MainAboutClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainAboutClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View arg0) {
        activity.overflowMenuWindow.dismiss();
        activity.overflowMenuMask.dismiss();
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
        // Must follow startActivity directly so the slide-in-right enter and alpha exit animations
        // apply to this transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_to_one);
    }
}
