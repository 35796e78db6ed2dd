/*
 * Gesture listener for the loading screen that reacts only to flings. A leftward swipe opens the
 * main screen when the activity's autoStartMain flag allows it; every other gesture callback does
 * nothing and returns false.
 */
package com.cyvolio.appmarket;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 处理手势滑动
 */
class LoadingSwipeListener2 implements GestureDetector.OnGestureListener {
    final LoadingActivity activity;

    LoadingSwipeListener2(LoadingActivity loadingActivity) {
        activity = loadingActivity;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        // A leftward fling of more than 10 pixels, e.g. from x=300 to x=250, gives 50 and passes.
        // It returns true even when autoStartMain is off and nothing opens.
        if (e1.getX() > e2.getX()) {
            if ((e1.getX() - e2.getX()) > 10) {
                if (activity.autoStartMain) {
                    activity.startMainActivity();
                }
                return true;
            }
        }
        return false;
    }
}
