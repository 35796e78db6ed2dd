/*
 * Gesture callbacks for the loading activity in which only a leftward fling matters. That fling
 * does the same one-shot start of the main screen as LoadingResetRunnable, guarded by the shared
 * canAutoStart flag. Every other gesture is ignored and reported as not handled.
 */
package com.cyvolio.appmarket;

import android.view.GestureDetector;
import android.view.MotionEvent;

class LoadingSwipeListener implements GestureDetector.OnGestureListener {
	final DefinedLoadingActivity activity;
	LoadingSwipeListener(DefinedLoadingActivity definedLoadingActivity) {
		activity = definedLoadingActivity;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
		boolean isAvail = false;
		// Leftward means the fling ended more than 10 pixels left of where it began. For example,
		// 300 to 285 is 15 and counts, while 300 to 295 is 5 and does not. Velocity is not
		// checked.
		if (e1.getX() > e2.getX() && e1.getX() - e2.getX() > 10) {
			// 左滑
			if (activity.canAutoStart) {
				activity.canAutoStart = false;
				activity.startMainIfForeground();
			}
			// Returns true for any leftward fling, even when the start was already used.
			isAvail = true;

		}
		return isAvail;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
