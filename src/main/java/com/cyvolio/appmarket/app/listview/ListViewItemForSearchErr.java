/*
 * Search list row that shows a single error or tip message. The one-argument constructor inflates
 * the layout and finds the text view. updateUI then records the row position and sets the message
 * text.
 */
package com.cyvolio.appmarket.app.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;

public class ListViewItemForSearchErr extends RelativeLayout {
	public int position = -1;
	public TextView errText = null;
	
	/**
	 * Inflates nothing, so errText stays null until initUI is given a view containing it.
	 */
	public ListViewItemForSearchErr(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ListViewItemForSearchErr(Context context) {
		super(context);
		
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View v = inflate.inflate(R.layout.search_tip_items, this);
		initUI(v);
	}
	
	public void initUI(View v) {
		errText = (TextView) v.findViewById(R.id.search_tip_t);
	}
	
	/**
	 * Stores the position given by the caller; the text is shown as passed.
	 */
	public void updateUI(int position, String txt) {
		this.position = position;
		errText.setText(txt);
	}
}
