/*
 * Shows a detail page's images full screen and closes on tap or back. The caller passes the image
 * list and start index through the static show method, which stores them in a static field that
 * onCreate and setupUI read; hidden clears it again. When the requested orientation follows the
 * sensor, the activity registers sensor listeners in onResume and removes them in onPause. The
 * first accelerometer reading after each resume tells the scroll view which image layout to load.
 */
package com.cyvolio.appmarket.app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.ScrollViewImageWithUrls;
import com.cyvolio.appmarket.app.ui.ScrollViewImageWithUrls$DetailImagesListener;

import java.util.List;

/**
 *应用详情界面-横屏显示大图片 
 */
public class AppDetailImageGroupActivity extends BaseActivity implements ScrollViewImageWithUrls$DetailImagesListener {

	ScrollViewImageWithUrls scrollView = null;
	private SensorManager sensorManager;
	private Sensor aSensor;
	private boolean isRegisterSensorListener = false;
	/**
	 * Blocks a second show call until hidden resets it, so repeated taps start only one instance.
	 */
	public static boolean isShowing = false;
	/**
	 * Must be set before the activity is created, since setupUI reads urlList and selectedIndex
	 * from it without a null check; onCreate finishes at once when it is null.
	 */
	public static AppDetailImagesInfo appDetailImagesInfo = null;

	@SuppressWarnings("deprecation")
	private void setupUI() {
		setContentView(R.layout.detail_image_group);

		scrollView = (ScrollViewImageWithUrls) findViewById(R.id.detail_image_group);
		scrollView.setOnDetailImagesClickListener(this);

		// Sensors are looked up only in sensor-driven orientation mode; otherwise sensorManager
		// stays null, and onResume and onPause must not touch it.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE); // 获取传感器管理服务
			aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
		scrollView.initData(appDetailImagesInfo.urlList, appDetailImagesInfo.selectedIndex, 0);
	}

	public static void show(AppDetailImagesInfo info) {
		if (!isShowing) {
			isShowing = true;
			appDetailImagesInfo = info;
			Context activity = BaseActivity.getTopActivity();
			// getTopActivity must return an Activity, because the result is cast for the
			// transition animation right after.
			activity.startActivity(new Intent(activity, AppDetailImageGroupActivity.class));
			((Activity) activity).overridePendingTransition(R.anim.app_detail_show_full_screen_pic_zoom_in_animation,
					R.anim.app_detail_show_full_screen_pic_zoom_out_animation);
		}
	}

	public void hidden() {
		isShowing = false;
		// Clearing the static info here lets the next show start fresh.
		appDetailImagesInfo = null;
		this.finish();
		overridePendingTransition(R.anim.app_detail_hide_full_screen_pic_zoom_in_animation,
				R.anim.app_detail_hide_full_screen_pic_zoom_out_animation);
	}

	@Override
	public void onDetailImagesClick() {
		hidden();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The current index is kept in the static info rather than the Bundle, so a rebuilt
		// instance resumes at the same image only while that static object survives.
		appDetailImagesInfo.selectedIndex = scrollView.getCurIndex();
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (appDetailImagesInfo == null) {
			finish();
			return;
		}
		setupUI();

	}

	@Override
	public void onBackPressed() {
		hidden();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebuilds the layout for the new configuration, restarting at the image being viewed.
		appDetailImagesInfo.selectedIndex = scrollView.getCurIndex();
		setupUI();
	}

	@Override
	protected void onDestroy() {
		if (scrollView != null) {
			// Frees the scroll view's images; scrollView stays null when onCreate finished early.
			scrollView.releaseImages();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		/** 注销 sensorListener */
		if (isRegisterSensorListener) {
			sensorManager.unregisterListener(myListener);
		}
		super.onPause();
	}

	// 磁场传感器
	private Sensor mSensor;
	public boolean isCheck;

	@Override
	protected void onResume() {
		// Reset on each resume, so one new accelerometer reading is handled after the activity
		// returns to the foreground.
		isCheck = false;

		/** 注册 sensorListener */
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			isRegisterSensorListener = true;
			sensorManager.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			isRegisterSensorListener = false;
		}
		super.onResume();
	}

	private SensorEventListener myListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			// Only the first accelerometer event is handled until the next resume; later events
			// and all magnetic-field events fall through.
			if (!isCheck && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				isCheck = true;
				calculateOrientation(event.values);
			}
		}

		private void calculateOrientation(float[] values) {
			int orientationStatus = -1;
			// For example, values {9.8, 0.2} have x above 1 and give 1, while {0.2, 9.8} have
			// neither a negative y nor an x above 1 and give -1.
			if (values[1] < 0 || values[0] > 1) {
				orientationStatus = 1;
			} else {
				orientationStatus = -1;
			}
			scrollView.loadImages(orientationStatus);
		}
	};

	/**
	 * 应用详细信息-大图片信息类
	 */
	public static class AppDetailImagesInfo {
		public List urlList;
		public int selectedIndex;
	}

}
