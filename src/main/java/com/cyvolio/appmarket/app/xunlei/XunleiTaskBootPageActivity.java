/*
 * Shows a task-manager boot page with a title bar, where search is hidden and back is shown, plus
 * a bind button. start launches the screen with a slide-in animation. The title's back button and
 * the back key both leave through doFinish, which plays a fade and slide-out exit.
 */
package com.cyvolio.appmarket.app.xunlei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.util.CommonUtil;

public class XunleiTaskBootPageActivity extends BaseActivity {
	private Button mDimensionalCodeBindBtn;
	private CommonTitleView mCommonTitleView;

	/**
	 * Pairs finish with the exit animation that mirrors the entry animation used in start.
	 */
	final void doFinish() {
		finish();
		overridePendingTransition(R.anim.base_fade_out, R.anim.activity_slide_out_right);
	}

	// 初始化界面
	private void initUI() {
		setContentView(R.layout.xunlei_task_bootpage);

		mCommonTitleView = (CommonTitleView) findViewById(R.id.task_boot_page_title);
		mCommonTitleView.hideSearchButton();
		mCommonTitleView.updateTitle(CommonUtil.getStringRes(R.string.xl_task_manager), new CommonTitleView.CommonTitleRecycle() {

			@Override
			public boolean showBackButton() {
				return true;
			}

			@Override
			public boolean showEditBackButton() {
				return false;
			}

			@Override
			public void onBackButtonClick() {
				doFinish();
			}

			@Override
			public void onEditBackButtonClick(int state) {

			}
		});
		mDimensionalCodeBindBtn = (Button) findViewById(R.id.xl_dimensional_code_bind_btn);

		mDimensionalCodeBindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * The context must be an Activity, because it is cast to call overridePendingTransition.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, XunleiTaskBootPageActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.activity_slide_in_right, R.anim.base_fade_in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// After doFinish runs on key-down, control falls through to default, and the event is
		// still passed to super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				doFinish();
			}
		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}
}
