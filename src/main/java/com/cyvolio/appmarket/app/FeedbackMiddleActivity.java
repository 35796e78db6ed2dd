/*
 * Acts as a pass-through screen. On its first resume it launches the feedback activity, and on the
 * next resume, after returning from that activity, it finishes itself with an exit animation.
 */
package com.cyvolio.appmarket.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;

public class FeedbackMiddleActivity extends BaseActivity {
	
	/**
	 * Set in onCreate and cleared after the first launch, so every later resume closes this
	 * activity.
	 */
	boolean isFirstCreate = false;
	
	public static void StartActivity(Context context)
	{
		Intent intent=new Intent(context,FeedbackMiddleActivity.class);

		context.startActivity(intent);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isFirstCreate = true;
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		if(isFirstCreate)
		{
			UmengFeedBackActivity.start(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.silent);
			isFirstCreate = false;
		}
		else
		{
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.push_right_out);
		}
		
	}
	
	
}
