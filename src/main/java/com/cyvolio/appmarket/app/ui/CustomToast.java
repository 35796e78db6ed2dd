/*
 * Builds toasts whose view is the TextView inflated from the toast layout: makeText returns an
 * unshown toast with given text and duration, while showSmileIconToast shows a short toast
 * immediately with a left icon.
 */
package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.R;

public class CustomToast {

	public static Toast makeText(Context context, String message, int duration) {
		Toast toast = new Toast(context);
		final View normalView = LayoutInflater.from(context).inflate(R.layout.toast, null);
		// The cast requires the toast layout's root to be a TextView.
		TextView textView = (TextView) normalView;
		textView.setText(message);
		toast.setView(textView);
		toast.setDuration(duration);
		return toast;
	}
	
	/**
	 * 兼容原有Toast用法，方法加了IconResId
	 */
	public static void showSmileIconToast(Context context,String message,int iconResId){
		// A null message shows nothing; an icon id of 0 falls back to the default toast icon.
		if(message != null){
			Toast toast = new Toast(context);
			final View normalView = LayoutInflater.from(context).inflate(R.layout.toast, null);
			TextView textView = (TextView) normalView;
			textView.setText(message);
			if(iconResId != 0)
				textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
			else{
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toast_default_icon, 0, 0, 0);
			}
			toast.setView(textView);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
