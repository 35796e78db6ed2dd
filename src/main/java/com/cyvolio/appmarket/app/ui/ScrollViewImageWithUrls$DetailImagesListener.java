/*
 * Callback for a tap on the image strip or any of its images.
 */
package com.cyvolio.appmarket.app.ui;

public interface ScrollViewImageWithUrls$DetailImagesListener {
    void onDetailImagesClick();
}
