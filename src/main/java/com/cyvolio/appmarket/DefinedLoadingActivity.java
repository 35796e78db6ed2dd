/*
 * Shows a splash screen built from the "LoadingImageDownloadingManager" preferences: a cached
 * picture, a title and a description, each text drawn in a validated ARGB colour. Every key press
 * is swallowed, and touches go to a GestureDetector driven by LoadingSwipeListener. Each onResume
 * posts a LoadingResetRunnable after 3 seconds. startMainIfForeground opens MainActivity with a
 * fade and finishes this screen, but only when this app's process owns the top running task.
 */
package com.cyvolio.appmarket;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.ThumbnailManager;

import java.util.List;

public class DefinedLoadingActivity extends BaseActivity {
	boolean canAutoStart = true;
	/**
	 * The detector's listener holds this activity, and onTouchEvent returns the detector's result
	 * as its own.
	 */
	private GestureDetector gestureDetector = new GestureDetector(new LoadingSwipeListener(this));

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, Back included, so the user cannot leave the splash by
		// key press.
		return true;
	}

	final void startMainIfForeground() {
		// Compared with the package name of the top task's activity, so the two match only when
		// the process name equals the package name.
		String pkn = getApplicationInfo().processName;

		ActivityManager actvManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tsklist = actvManager.getRunningTasks(1);

		// 判断是否为最前端开启的Activity
		String topAppln = tsklist.get(0).topActivity.getPackageName();
		// When another app is on top nothing happens, and the splash stays until something else
		// moves on.
		if ((tsklist != null) && (tsklist.size() > 0) && pkn.equals(topAppln)) {
			// 实现自定义LOGO特效页跳转逻辑
		    Intent intent=new Intent(DefinedLoadingActivity.this,MainActivity.class) ;
		    startActivity(intent);
		    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		    finish();
		    CommonUtil.log("testsetup", "finish:end"+System.currentTimeMillis());
		}
	}
	
	//显示自定义Loading页
	private void applyLoadingImage(){
		//取出配置信息
		SharedPreferences loadingKV = CommonUtil.getContext().getSharedPreferences("LoadingImageDownloadingManager", Context.MODE_PRIVATE);
		String url = loadingKV.getString("picture_url", null);
		String title = loadingKV.getString("title", null);
		String desc = loadingKV.getString("description", null);
		// A color must be exactly 8 hex digits, AARRGGBB, after trim and lowercasing. Any other
		// value falls back to opaque white, ffffffff.
		String title_color = loadingKV.getString("title_color", "ffffffff");
		String desc_color = loadingKV.getString("des_color", "ffffffff");
		//取图
		Bitmap bmm = ThumbnailManager.getThumbnailWithDisk(url, null);
		//设置图片
		ImageView imv = (ImageView)findViewById(R.id.loading_image);
		// The bitmap comes from ThumbnailManager's disk lookup for the stored URL.
		imv.setImageBitmap(bmm);
		//title_color
		String dest_title_color = null;
		if( title_color == null){
			dest_title_color = "ffffffff";
		}else{
			dest_title_color = title_color.trim().toLowerCase();
			if(!dest_title_color.matches("[0-9a-f]{8}")){
				dest_title_color = "ffffffff";
			}
		}
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(title);
		// The value is parsed as a long because an alpha digit of 8 or higher overflows int; for
		// example "80ff0000" parses to 2164195328, and intValue keeps the low 32 bits, giving
		// -2130771968, the ARGB colour int.
		tv.setTextColor(Long.valueOf(Long.parseLong(dest_title_color,16)).intValue());
		//des_color
		String dest_des_color = null;
		if( title_color == null){
			dest_des_color = "ffffffff";
		}else{
			// The description colour goes through the same trim, lowercase and 8-hex-digit check,
			// falling back to opaque white.
			dest_des_color = desc_color.trim().toLowerCase();
			if(!dest_des_color.matches("[0-9a-f]{8}")){
				dest_des_color = "ffffffff";
			}
		}		
		tv = (TextView)findViewById(R.id.description);
		tv.setText(desc);
		tv.setTextColor(Long.valueOf(Long.parseLong(dest_des_color,16)).intValue());
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.defined_loading);
		applyLoadingImage();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Handler handler = new Handler();
		// The Handler binds to the main thread's looper, and every resume posts one more runnable,
		// so resuming twice within 3 seconds queues two.
		handler.postDelayed(new LoadingResetRunnable(this), 3000);
	}
}
