/*
 * A GridView that grows to the height of all its rows: onMeasure swaps the parent's height spec
 * for a very large AT_MOST bound and passes the width spec through unchanged.
 */
package com.cyvolio.appmarket.app.tab.classify;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ClassifyGridView extends GridView {
	public ClassifyGridView(Context context) {
		super(context);
	}
	
	public ClassifyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ClassifyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with a very large AT_MOST height so every row is laid out.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The size is shifted right by two because MeasureSpec stores the mode in the top two
		// bits, leaving 30 bits for the size.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
