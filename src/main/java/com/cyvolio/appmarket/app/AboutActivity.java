/*
 * Shows the about screen: it fills a title, an "@"-prefixed account label and a version line, and
 * wires a back button that finishes with a slide-out animation. The hardware back key is routed
 * through that same button, so both ways out close the screen the same way.
 */
package com.cyvolio.appmarket.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.CommonUtil;

public class AboutActivity extends BaseActivity{
	/**
	 * Kept as a field so onKeyDown can trigger its click; it stays null until initUI runs from
	 * onCreate.
	 */
	private Button mbackBtn;
	
	private void initUI(){
		mbackBtn = (Button) findViewById(R.id.btn_backmain);
		mbackBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.push_right_out);
			}
		});
		
		TextView titleTv = (TextView)findViewById(R.id.tab_name);
		titleTv.setText(CommonUtil.getString(R.string.about));
		
		TextView weiboText = (TextView) findViewById(R.id.about_sina_w);
		weiboText.setText("@"+CommonUtil.getString(R.string.sina_weibo));
		
		TextView productText = (TextView) findViewById(R.id.about_version);
		// Joins four strings with no separators: the version label, the version name, the channel
		// label and the channel value.
		productText.setText(CommonUtil.getString(R.string.version)+ CommonUtil.getVersionName() + CommonUtil.getString(R.string.channel_) + CommonUtil.getChannel());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initUI();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key press is consumed, not its release. Returning true skips the default back
		// handling, so the custom exit animation runs instead.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			mbackBtn.performClick();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

}
