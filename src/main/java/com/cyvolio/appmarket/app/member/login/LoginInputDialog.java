/*
 * Shows a dialog built from the logo widget layout whose login view, when tapped, starts a login
 * through LoginHelper. Touches that no view in the dialog handles hide the soft keyboard before
 * the default dialog touch handling runs.
 */
package com.cyvolio.appmarket.app.member.login;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvolio.appmarket.R;

public class LoginInputDialog extends Dialog{
	View login;
	public LoginInputDialog(Context context) {
		super(context);
		setContentView(R.layout.marketcommon_logo_widget);
		login = findViewById(R.id.login_tv);
		
		login.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// The credentials are fixed strings, so every tap logs in as the same account.
				LoginHelper.getInstance().userLogin("demo_user", "demo_user");
			}
		});
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
	
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE); //强制隐藏键盘

		if(getCurrentFocus() != null)  //没有焦点，进行隐藏会出错 
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
		}
		
		// Passing the event on keeps Dialog's own handling, such as cancelling on an outside touch
		// when that is enabled.
		return super.onTouchEvent(event);
	}
}
