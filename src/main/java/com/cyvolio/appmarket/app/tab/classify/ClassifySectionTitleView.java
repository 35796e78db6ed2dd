/*
 * A LinearLayout header that inflates the section item layout into itself and shows a category's
 * title in its text view.
 */
package com.cyvolio.appmarket.app.tab.classify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.classify.model.CategoryInfo;

public class ClassifySectionTitleView  extends LinearLayout {

	
	private TextView textView = null;
	
	/**
	 * Only this constructor exists, so the view is built in code; LayoutInflater needs a (Context,
	 * AttributeSet) constructor to create it from XML.
	 */
	public ClassifySectionTitleView(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as root attaches the inflated layout as a child and returns this view, so
		// the lookup in initUI searches the inflated tree.
		initUI(inflater.inflate(R.layout.classify_section_item, this));
		
	}
	
	private void initUI(View view){
		textView = (TextView)view.findViewById(R.id.classifySectionTitle);
	}
	
	public void setDataInfo(CategoryInfo dataInfo){
		textView.setText(dataInfo.title);
	}
}
