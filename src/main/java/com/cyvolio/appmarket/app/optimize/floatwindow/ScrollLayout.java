/*
 * Lays out its children side by side, each as wide as the layout, and lets the user swipe
 * horizontally between them one screen at a time. A move beyond the touch slop is taken from the
 * children, and dragging then scrolls the layout directly. On release, a fling faster than
 * SNAP_VELOCITY moves one screen and a slower release snaps to the nearest screen. The snap is
 * animated by a Scroller driven from computeScroll, and the listener hears the new screen index
 * only when that animation ends. setCurrentScreen lets a controller renumber screens after adding
 * or removing children without triggering that callback.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {

    private static final String TAG = "ScrollLayout";

    private Scroller mScroller;
    private VelocityTracker velocityTracker;

    /**
     * 当前显示屏幕
     */
    private int currentScreen;

    /**
     * Last screen index reported. computeScroll notifies the listener when currentScreen differs
     * from it after scrolling stops.
     */
    private int oldScreen;

    /**
     * 手指滑动到下一个屏幕的最小速度
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * 当前状态
     */
    private int mTouchState = TOUCH_REST;
    /**
     * In REST, events go to the children; in SCROLLING, this layout is handling the gesture.
     */
    private static final int TOUCH_REST = 1;
    private static final int TOUCH_SCROLLING = 2;

    /**
     * 手指上一次的位置
     */
    private float mLastMotionX;

    /**
     * Minimum finger travel in pixels before a move counts as a horizontal drag.
     */
    private int mTouchSlop;

    private OnScrollPageChangeListener listener;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollLayout();
    }

    private void initScrollLayout() {
        mScroller = new Scroller(getContext());
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        this.setFocusable(true);
        this.setClickable(true);
        this.setLongClickable(true);
    }

    /**
     * 滑动到离当前位置最近的一页
     */
    private void snapToDestination() {
        final int width = getWidth();
        log("[snapToDestination] === width:" + width);

        final int scrollX = getScrollX();
        // Rounds to the nearest screen: with width 480 and scrollX 250, (250+240)/480 gives screen
        // 1. The result is then clamped to valid child indices.
        int destScreen = (scrollX + width / 2) / width;
        if (destScreen < 0) {

            destScreen = 0;
        }
        destScreen = destScreen > getChildCount() - 1 ? getChildCount() - 1
                : destScreen;
        snapToScreen(destScreen);
    }

    /**
     * 滑动到指定页
     *
     * @param whichScreen 目标页
     */
    private void snapToScreen(int whichScreen) {
        log("snap To Screen " + whichScreen);
        oldScreen = currentScreen;
        currentScreen = whichScreen;

        final int newX = currentScreen * getWidth();

        final int delta = newX - getScrollX();

        // 2 ms per pixel, so 240 pixels left to travel take 480 ms.
        int time = 2 * Math.abs(delta);
        mScroller.startScroll(getScrollX(), 0, delta, 0, time);
        invalidate();
    }

    /**
     * Called while drawing. As long as the Scroller runs, each frame moves to its current position
     * and asks for another frame. Once it stops, a changed screen is reported exactly once.
     */
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else if (oldScreen != currentScreen) {
            oldScreen = currentScreen;
            if (listener != null) {
                listener.OnScrollPageChanged(currentScreen);
            }
        }
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        log("ondraw");
    }

    // Debug logging is disabled.
    private void log(String info) {
    }

    /**
     * Returning true takes over the gesture, either on a move beyond the slop or on a down while a
     * snap is still animating.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
        case MotionEvent.ACTION_MOVE:
            log("[======ScrollLayout::onInterceptTouchEvent======ACTION_MOVE]");
            if (mTouchState == TOUCH_SCROLLING) {
                return true;
            }
            final int xDiff = (int) Math.abs(x - mLastMotionX);
            if (xDiff > mTouchSlop) {
                mTouchState = TOUCH_SCROLLING;
            }
            break;

        case MotionEvent.ACTION_DOWN:
            log("[======ScrollLayout::onInterceptTouchEvent======ACTION_DOWN]");
            mLastMotionX = x;
            // A down during a running snap keeps the touch here, so the user can catch the moving
            // page.
            mTouchState = mScroller.isFinished() ? TOUCH_REST : TOUCH_SCROLLING;
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            log("[======ScrollLayout::onInterceptTouchEvent======ACTION_UP]");
            mTouchState = TOUCH_REST;
            break;
        default:
            break;
        }
        return mTouchState != TOUCH_REST;
    }

    /**
     * Child i is placed at x = i times its measured width, so with equal widths the screens line
     * up at multiples of the layout width.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childWidth * i, 0, (i + 1) * childWidth,
                        childView.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Screen positions are computed from the layout's own size, so both width and height must
        // be exact or measuring throws.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("[onMeasure Error]");
        }

        // The children are given the same width and height as the scrollLayout
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("[onMeasure Error]");
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child gets the same exact specs, which makes every screen the size of the
            // layout.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        log("moving to screen " + currentScreen);

        setMeasuredDimension(width, height);

        // Re-applies the scroll for currentScreen, so after a relayout, such as children being
        // added, the current screen is shown again.
        scrollTo(currentScreen * width, 0);
        log("scrollLayout.getWidth() = " + getWidth()
                + "; scrollLayout.getHeight() = " + getHeight());

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // One tracker per gesture. It is obtained on the first event and recycled on up or cancel.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);

        final float x = event.getX();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            log("[======onTouchEvent======ACTION_DOWN]");
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            log("[======onTouchEvent======ACTION_MOVE]");
            // Moving the finger left gives a positive delta, which scrolls toward later screens.
            int deltaX = (int) (mLastMotionX - x);
            mLastMotionX = x;
            scrollBy(deltaX, 0);

            break;
        case MotionEvent.ACTION_UP:
            log("[======onTouchEvent======ACTION_UP]");
            final VelocityTracker velocityTracker = this.velocityTracker;
            // 1000 gives the velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) velocityTracker.getXVelocity();
            log("velocityX = " + velocityX);
            // A positive velocity is a rightward fling and goes back one screen, and a negative
            // one goes forward. Below the threshold, or at the first or last screen, the nearest
            // screen is chosen instead.
            if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
                snapToScreen(currentScreen - 1);
            } else if (velocityX < -SNAP_VELOCITY
                    && currentScreen < getChildCount() - 1) {
                snapToScreen(currentScreen + 1);
            } else {
                snapToDestination();
            }
            log("currentScreen = " + currentScreen
                    + "; getChildCount() = " + getChildCount());

            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            mTouchState = TOUCH_REST;
            break;
        case MotionEvent.ACTION_CANCEL:
            log("[======onTouchEvent======ACTION_CANCEL]");
            snapToDestination();
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            mTouchState = TOUCH_REST;
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Sets both indices so the next finished scroll reports no change. It doesn't scroll the
     * layout itself.
     */
    public void setCurrentScreen(int currentScreen) {
        this.currentScreen = currentScreen;
        this.oldScreen = currentScreen;
    }

    public void setOnScrollPageChangeListener(
            OnScrollPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the child index the layout settled on.
     */
    public interface OnScrollPageChangeListener {
        public void OnScrollPageChanged(int toPageNum);
    }
}
