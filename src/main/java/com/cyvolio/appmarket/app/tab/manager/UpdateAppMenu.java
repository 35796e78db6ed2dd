/*
 * A dialog offering two text items, detail and ignore, from an inflated layout. Tapping either
 * item closes the dialog and then calls the matching method of the listener given to the
 * constructor.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.appmarket.R;

/**
 * Popwindow for update
 * 
 */

public class UpdateAppMenu extends Dialog {
	
	private static final String TAG = "UpdateAppMenu";
	private TextView mItemDetail,mItemIgnore;
	private TextView mTitle;
	OnClickListener mOnClickListener;
	private Context mContext;
	
	public interface OnClickListener {
		public void onClickItemDetail();
		public void onClickItemIgnore();
	}
	
	/**
	 * The listener may be null, because each click handler checks it first; in that case a tap
	 * only closes the dialog.
	 */
	public UpdateAppMenu(Context context ,final OnClickListener onClickListener) {
		super(context, R.style.BaseDialog);
		mContext = context;
		mOnClickListener = onClickListener;
		View view = LayoutInflater.from(mContext).inflate(R.layout.app_manager_update_item_menu, null);	
		
		mTitle = (TextView)view.findViewById(R.id.title);
		
		mItemDetail = (TextView)view.findViewById(R.id.item_detail);
		mItemIgnore = (TextView)view.findViewById(R.id.item_ignore);
		
		setContentView(view);
		
		mItemDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the callback runs, so it is already closed by the
				// time the listener acts.
				dismiss();
				if(mOnClickListener != null) mOnClickListener.onClickItemDetail();
			}
		});
		
		mItemIgnore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
				if(mOnClickListener != null) mOnClickListener.onClickItemIgnore();
			}
		});
		
		
		// A tap outside the dialog also closes it, and calls neither listener method.
		setCanceledOnTouchOutside(true);

	}

	
}
