package com.cyvolio.appmarket.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of a sectioned AmazingListView. Subclasses give the row views (getAmazingView), bind or
 * hide the section header inside a row (bindSectionHeader: true on the first row of a section),
 * fill the pinned header for the section at a position (configurePinnedHeader) and map rows to
 * sections (SectionIndexer).
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, OnScrollListener {
    public static final String TAG = "AmazingAdapter";


    /** The pinned header is not shown. */
    public static final int PINNED_HEADER_GONE = 0;
    /** The pinned header is shown at the top. */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** The pinned header is pushed up by the header of the next section. */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    protected abstract void onNextPageRequested(int page);

    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /**
     * Whether and how the pinned header shows when the given row is the first visible one.
     */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View res = getAmazingView(position, convertView, parent);
        final int section = getSectionForPosition(position);
        bindSectionHeader(res, position, getPositionForSection(section) == position);
        return res;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof AmazingListView) {
            ((AmazingListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
