package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager for rotating banners (ScrollPageViewNew, KankanScrollImageView): like ScrollLayout, each
 * child is one screen. The owner keeps three children and, after each move to screen 0 or 2,
 * refills them and jumps back to screen 1 with snapToScreenFastWithoutCallBack. The touch listener
 * hears a finger go down and lift, so the owner can pause its timer.
 */
public class ScrollLayoutNew extends ScrollLayout {

    private ScrollLayoutNew.OnScrollPageTouchListener touchListener;

    public interface OnScrollPageChangeListener extends ScrollLayout$OnScrollPageChangeListener {
    }

    public interface OnScrollPageTouchListener extends ScrollLayout$OnScrollPageTouchListener {
    }

    public ScrollLayoutNew(Context context) {
        super(context);
    }

    public ScrollLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollPageTouchListener(ScrollLayoutNew.OnScrollPageTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Jumps to the given screen at once, without animation and without calling the listener.
     */
    public void snapToScreenFastWithoutCallBack(int whichScreen) {
        snapToScreenRightNow(whichScreen);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                touchListener.onScrollPageTouch(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchListener.onScrollPageTouch(false);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
