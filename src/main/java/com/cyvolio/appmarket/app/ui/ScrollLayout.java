/*
 * currentScreen holds the target screen and oldScreen the last one reported. snapToScreen sets the
 * target and starts mScroller, and computeScroll moves the offset each frame and reports a change
 * once the scroller finishes. Touches are taken from the children only after a horizontal move
 * beyond the touch slop. onTouchEvent then follows the finger with scrollBy, and on up or cancel
 * it picks the next screen by fling velocity or by the nearest offset. onMeasure and onLayout give
 * each child the full width and keep the offset at currentScreen times the width.
 */
package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one screen, as wide as this view, laid out side by side. A drag
 * or fling moves to the neighbouring screen; the listener hears the new screen once the scroll ends
 * (see app/optimize/floatwindow/ScrollLayout, of which this is the shared version).
 */
public class ScrollLayout extends ViewGroup {

    /**
     * Fling speed in px per second (velocity is computed per 1000 ms) above which the pager moves
     * one screen, whatever the offset.
     */
    private static final int SNAP_VELOCITY = 600;
    private static final int TOUCH_REST = 1;
    private static final int TOUCH_SCROLLING = 2;

    private Scroller mScroller;
    private VelocityTracker velocityTracker;
    private int currentScreen;
    private int oldScreen;
    private int mTouchState = TOUCH_REST;
    private float mLastMotionX;
    private float mDownX;
    private boolean mMoved;
    private int mTouchSlop;

    private ScrollLayout$OnScrollPageChangeListener listener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollPageChangeListener(ScrollLayout$OnScrollPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    private int clampScreen(int whichScreen) {
        // With no children the min gives -1, so the max makes it 0.
        return Math.max(0, Math.min(whichScreen, getChildCount() - 1));
    }

    /**
     * Scrolls to the screen nearest to the current offset.
     */
    private void snapToDestination() {
        final int width = getWidth();
        if (width == 0) {
            return;
        }
        // Adding half a width rounds to the nearest screen: with width 480, scrollX 250 gives 730
        // / 480 = 1, and scrollX 230 gives 0.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    /**
     * Scrolls smoothly to the given screen; the listener hears it when the scroll has ended.
     * oldScreen stays the last screen the listener heard of, so the change of a scroll that a new
     * one cut short is still reported.
     */
    public void snapToScreen(int whichScreen) {
        whichScreen = clampScreen(whichScreen);
        currentScreen = whichScreen;
        final int delta = currentScreen * getWidth() - getScrollX();
        // The duration in ms is twice the distance, capped at 600: a 100px move takes 200 ms, and
        // a full 480px one 600 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(2 * Math.abs(delta), 600));
        invalidate();
    }

    /**
     * Jumps to the given screen at once, without animation; the listener is not called.
     */
    public void snapToScreenRightNow(int whichScreen) {
        whichScreen = clampScreen(whichScreen);
        // A running scroll is stopped first, or computeScroll would keep moving the offset from
        // it.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        currentScreen = whichScreen;
        // Matching oldScreen keeps computeScroll from reporting this jump.
        oldScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
        requestLayout();
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            // Keeps frames coming until the scroller finishes.
            postInvalidate();
        } else if (oldScreen != currentScreen) {
            oldScreen = currentScreen;
            if (listener != null) {
                listener.OnScrollPageChanged(currentScreen);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every child gets exactly this view's width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        height = Math.max(height, getSuggestedMinimumHeight());
        // The height is the tallest child, replaced by an exact spec or capped by an at-most one.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
        // Realigns the offset to the current screen after a width change, such as a rotation.
        scrollTo(currentScreen * width, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A GONE child still keeps its slot, so screen indexes still match child indexes.
            if (child.getVisibility() != View.GONE) {
                child.layout(width * i, 0, width * (i + 1), height);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // mLastMotionX is only set on down here, so this compares the total drag since the
            // down.
            if (Math.abs(x - mLastMotionX) > mTouchSlop) {
                mTouchState = TOUCH_SCROLLING;
                mMoved = true;
            }
            break;
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = x;
            mDownX = x;
            mMoved = false;
            // A down while the scroller still runs is taken at once, so a finger can catch a
            // moving page.
            mTouchState = mScroller.isFinished() ? TOUCH_REST : TOUCH_SCROLLING;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mTouchState = TOUCH_REST;
            break;
        default:
            break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return mTouchState != TOUCH_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tracker lives from the first event of a gesture to its up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        final float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            mDownX = x;
            mMoved = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(x - mDownX) > mTouchSlop) {
                mMoved = true;
            }
            // A finger moving left gives a positive delta and scrolls toward the next screen.
            int deltaX = (int) (mLastMotionX - x);
            mLastMotionX = x;
            scrollBy(deltaX, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) velocityTracker.getXVelocity();
            // A positive velocity is a finger moving right, back to the previous screen; at the
            // first or last screen the offset decides instead.
            if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
                snapToScreen(currentScreen - 1);
            } else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
                snapToScreen(currentScreen + 1);
            } else {
                snapToDestination();
            }
            velocityTracker.recycle();
            velocityTracker = null;
            mTouchState = TOUCH_REST;
            // A tap (no drag) counts as a click on the pager.
            if (event.getAction() == MotionEvent.ACTION_UP && !mMoved) {
                performClick();
            }
            break;
        default:
            break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }
}
