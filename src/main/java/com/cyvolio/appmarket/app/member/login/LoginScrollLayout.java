package com.cyvolio.appmarket.app.member.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Root of the login screen (layout login_scroll_layout). LoginViewActivity adds the login form as
 * its only child, so the form can be scrolled when the soft keyboard covers part of it.
 */
public class LoginScrollLayout extends ScrollView {

	public LoginScrollLayout(Context context) {
		super(context);
	}

	public LoginScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
