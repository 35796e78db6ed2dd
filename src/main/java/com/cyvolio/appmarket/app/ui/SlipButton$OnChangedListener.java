/*
 * Callback through which a SlipButton reports its new on/off state.
 */
package com.cyvolio.appmarket.app.ui;

import android.view.View;

public interface SlipButton$OnChangedListener {
    // 当switch改变时，此方法被回调
    abstract void OnChanged(View v, boolean CheckState);
}
