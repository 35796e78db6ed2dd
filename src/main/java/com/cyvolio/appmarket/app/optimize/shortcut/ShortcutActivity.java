/*
 * Activity opened by the shortcut that runs a one-tap memory cleanup while a looping spark
 * animation plays over the tapped icon. onCreate positions the bg view from the launcher-supplied
 * source bounds, starts the animation, then calls onekeySpeedup. That method collects running
 * processes on a background thread and, through the main-thread handler, builds a
 * MobileOptimizeManager that clears them. When cleanup finishes, a toast reports the process count
 * and memory freed, and the activity closes. The fields datas, manager, optimizeStart and
 * startTime are shared between these callbacks and onDestroy.
 */
package com.cyvolio.appmarket.app.optimize.shortcut;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.floatwindow.Helper;
import com.cyvolio.appmarket.app.optimize.mobileExamination.MobileOptimizeManager;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.util.ArrayList;
import java.util.List;

public class ShortcutActivity extends BaseActivity {

	public static final String TAG = "ShortcutActivity";
	private View bg;
	private int statusBarHeight;
	/**
	 * Reads the internal status_bar_height dimen id by reflection and caches the pixel size; 0
	 * means not yet computed, so after a failure it stays 0 and later calls retry.
	 */
	private int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject1 = localClass.newInstance();
				int i = (Integer) localClass.getField("status_bar_height")
						.get(localObject1);
				statusBarHeight = getResources().getDimensionPixelSize(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * Created when the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread.
	 */
	Handler handler = new Handler();
	private boolean isFirstTime = true;
	List datas;
	private void onekeySpeedup(){
		startTime = System.currentTimeMillis();
		new Thread(){
			public void run(){
				final Helper.ResultInfo info= new Helper.ResultInfo(); 
				// info is passed to getRunningProcess2, and its processNum and memory are later
				// shown in the toast.
				datas = helper.getRunningProcess2(info);
				// datas is assigned before this post, so the data provider below reads the
				// collected list.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "onekeySpeedup run");
						manager = new MobileOptimizeManager(
								new MobileOptimizeManager.MobileOptimizeObserver() {
									@Override
									public void onOptimizeStart() {
										// Set here and cleared on finish, so onDestroy stops only
										// a cleanup that is still running.
										optimizeStart = true;
									}
									
									@Override
									public void onOptimizeStop() {
									}
									
									@Override
									public void onOptimizeFinish() {
										Log.d(TAG, "onOptimizeFinish");
										optimizeStart = false;
										// A fast finish delays the toast and close by a further
										// 1000 ms: a finish at 300 ms closes at about 1300 ms.
										if(System.currentTimeMillis()-startTime<1000){
											handler.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													Toast.makeText(
															getApplicationContext(),
															String.format("清理%d个进程，释放%s的内存",info.processNum,helper.convertSizeToString(info.memory)),
															Toast.LENGTH_SHORT).show();
													finish();
												}
											}, 1000);
										}else{
											Toast.makeText(
													getApplicationContext(),
													String.format("清理%d个进程，释放%s的内存",info.processNum,helper.convertSizeToString(info.memory)),
													Toast.LENGTH_SHORT).show();
											finish();
										}
									}
									
									@Override
									public void onOptimizeStateChange(int state) {
										
									}
								},
								new MobileOptimizeManager.MobileOptimizeDataProvider() {
									
									@Override
									public List getNeedClearProcessList() {
										Log.d(TAG, "onekeySpeedup startOptimize"+datas.size());
										return datas;
									}
									
									@Override
									public ArrayList getNeedClearResidueList() {
										return null;
									}
								});
							Log.d(TAG, "onekeySpeedup startOptimize");
							
							List list = new ArrayList();
							list.add(Integer.valueOf(0));
							list.add(Integer.valueOf(2));
							list.add(Integer.valueOf(1));
							manager.startOptimize(list);
					}
				});
			}
		}.start();
	}

	Helper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.activity_shortcut);
		bg = findViewById(R.id.bg);
		//定位
		Rect r = intent.getSourceBounds();
		Log.d(TAG, ""+r);
		if(r!=null){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bg.getLayoutParams();
			// Centers bg on the icon: icon left 100 and width 80 with bg width 120 give 100 - 60 +
			// 40 = 80; this uses params.width, so it needs a fixed pixel width in the layout.
			params.leftMargin = r.left -params.width/2 + r.width()/2 ;
			// Source bounds are screen coordinates, so the status bar height is subtracted before
			// adding the 8 dp offset.
			params.topMargin = r.top -getStatusBarHeight() + com.cyvolio.appmarket.util.CommonUtil.dipToPx(this, 8.0f);
			bg.setLayoutParams(params);
		}
		helper = Helper.getInstance(this);
		showAnimation();
		onekeySpeedup();
	}

	MobileOptimizeManager manager;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(optimizeStart){
			manager.stopOptimize();
		}
	}
	boolean optimizeStart = false;
	long startTime;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the shortcut click once per activity instance, not on every resume.
		if (isFirstTime) {
			StatEvents.reportClickOneKeyAccelerateShortcut(this);
			isFirstTime = false;
		}
	}
	
	public void showAnimation(){
		bg.setVisibility(View.VISIBLE);
		ImageView iv = (ImageView) findViewById(R.id.spark);
		iv.setVisibility(View.VISIBLE);
		iv.setBackgroundResource(R.drawable.spark_animation);
		AnimationDrawable ani = (AnimationDrawable) iv.getBackground();
		// Loops until the activity finishes.
		ani.setOneShot(false);
		ani.start();
	}
}
