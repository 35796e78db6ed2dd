/*
 * Search list row that shows a single header text. The one-argument constructor inflates the
 * header layout and finds its text view. updateUI records the row position and sets the header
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

public class ListViewItemForSearchHeader extends RelativeLayout {
	public int position = -1;
	public TextView headerText = null;
	
	/**
	 * Inflates nothing, so headerText stays null until initUI is given a view containing it.
	 */
	public ListViewItemForSearchHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ListViewItemForSearchHeader(Context context) {
		super(context);
		
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View v = inflate.inflate(R.layout.search_header_item, this);
		initUI(v);
	}
	
	public void initUI(View v) {
		headerText = (TextView) v.findViewById(R.id.search_header_t);
	}
	
	/**
	 * Keeps the caller's position for later lookups and replaces the shown header text.
	 */
	public void updateUI(int position, String txt) {
		this.position = position;
		headerText.setText(txt);
	}
}
