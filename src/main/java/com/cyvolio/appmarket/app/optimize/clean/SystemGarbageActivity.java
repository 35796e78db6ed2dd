/*
 * Screen class that only runs the base activity's creation and adds nothing of its own.
 */
package com.cyvolio.appmarket.app.optimize.clean;

import android.os.Bundle;

import com.cyvolio.appmarket.BaseActivity;

public class SystemGarbageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}
}
