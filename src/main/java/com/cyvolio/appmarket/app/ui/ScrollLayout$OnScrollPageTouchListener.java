package com.cyvolio.appmarket.app.ui;

/**
 * Told when a finger goes down on a pager (true) and when it lifts (false).
 */
public interface ScrollLayout$OnScrollPageTouchListener {
    public void onScrollPageTouch(boolean isTouch);
}
