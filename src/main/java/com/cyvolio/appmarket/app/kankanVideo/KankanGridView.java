/*
 * Grid that lays out all its rows at full height and passes every touch to its parent, so it can
 * sit inside a scrolling container without scrolling itself.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class KankanGridView extends GridView {

    public KankanGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 不测量，直接进行到底
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // 不劫持，直接到父VIEW处理
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 不处理，直接丢父VIEW处理
        return false;
    }
}
