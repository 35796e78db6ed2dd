/*
 * onMeasure measures the header, and onLayout places it at the top and configures it for the first
 * visible row. After that, the adapter, which setAdapter installs as the scroll listener, calls
 * configureHeaderView on every scroll. configureHeaderView asks the adapter for the header state,
 * moves the header and sets mHeaderViewVisible, which dispatchDraw and dispatchTouchEvent read.
 * The header is not added as a child here, so this view measures, lays out, draws and routes
 * touches to it itself.
 */
package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a pinned section header: the header view set by setPinnedHeaderView is drawn over
 * the top of the list, filled by the AmazingAdapter for the first visible row, and pushed up when
 * the next section's first row reaches it. Touches on the shown header go to the header.
 */
public class AmazingListView extends ListView {

    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private boolean mHeaderTouched;
    /**
     * Null unless the adapter is an AmazingAdapter; configureHeaderView then does nothing.
     */
    private AmazingAdapter adapter;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof AmazingAdapter) {
            this.adapter = (AmazingAdapter) adapter;
            // The adapter drives header updates from onScroll, and this replaces any scroll
            // listener set earlier.
            setOnScrollListener(this.adapter);
        } else {
            this.adapter = null;
        }
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, so the header gets the same width and height
            // constraints as the list.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Rechecks the header after each layout, since rows may change without a scroll.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Fills, shows, hides or pushes up the pinned header for the given first visible row.
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || adapter == null) {
            return;
        }
        switch (adapter.getPinnedHeaderState(position)) {
        case AmazingAdapter.PINNED_HEADER_GONE:
            mHeaderViewVisible = false;
            break;
        case AmazingAdapter.PINNED_HEADER_VISIBLE:
            adapter.configurePinnedHeader(mHeaderView, position, 255);
            // Laid out again only when a push-up has moved it off the top.
            if (mHeaderView.getTop() != 0) {
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
            mHeaderViewVisible = true;
            break;
        case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
            // In this state the first visible child is the last row of its section.
            View firstView = getChildAt(0);
            // With no child laid out yet, visibility and position stay as they were.
            if (firstView != null) {
                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                // y is how far the header is pushed above the top, and alpha fades in step; e.g.
                // header 40 and bottom 10 give y -30 and alpha 255 * 10 / 40 = 63.
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = 255 * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }
                adapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
            }
            break;
        default:
            break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mHeaderView != null && mHeaderViewVisible) {
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                // The hit is decided on the down only, and the whole gesture then goes to the
                // header until up or cancel.
                mHeaderTouched = ev.getY() >= mHeaderView.getTop() && ev.getY() < mHeaderView.getBottom();
            }
            if (mHeaderTouched) {
                MotionEvent e = MotionEvent.obtain(ev);
                // Moved into the header's coordinates, which differ from the list's by its top
                // when it is pushed up.
                e.offsetLocation(-mHeaderView.getLeft(), -mHeaderView.getTop());
                boolean handled = mHeaderView.dispatchTouchEvent(e);
                e.recycle();
                // Ending the gesture here lets the next down be hit-tested again.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mHeaderTouched = false;
                }
                if (handled) {
                    // If the header does not handle the event, the list gets it too.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
