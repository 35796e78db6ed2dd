package com.cyvolio.appmarket.app.ui;

/**
 * Told the screen a ScrollLayout settled on, once its scroll has ended on a new screen.
 */
public interface ScrollLayout$OnScrollPageChangeListener {
    public void OnScrollPageChanged(int toPageNum);
}
