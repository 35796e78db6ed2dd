/*
 * Launch splash that builds its screen in onCreate. It shows a configured picture with title and
 * description when one is in its time window and cached; otherwise it shows a bundled drawable.
 * onCreate also makes sure a launcher shortcut exists for the current icon version, then cancels a
 * push update notification and records the setup time. onResume posts a LoadingFinishRunnable
 * after 2000 ms with a custom picture or 700 ms without, then reports how the app was launched.
 * startMainActivity opens MainActivity with a fade, passing on whether the launch came from a PC,
 * and finishes this screen.
 */
package com.cyvolio.appmarket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.app.pushupdatemessage.PushUpdateMessageHelper;
import com.cyvolio.appmarket.app.pushupdatemessage.PushUpdateMessageNotification;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.stat.StatEvents;

public class LoadingActivity extends BaseActivity {

	/**
	 * Cleared once startMainActivity runs.
	 */
	boolean autoStartMain = true;
	/**
	 * Written only by setupView during onCreate and read in onResume to choose the delay.
	 */
	private boolean hasLoadingImage = false;

	/**
	 * Touches are fed to this detector, whose listener holds this activity.
	 */
	private GestureDetector gestureDetector = new GestureDetector(new LoadingSwipeListener2(this));

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, including Back, while the splash is shown.
		return true;
	}

	final void startMainActivity() {
		// Any non-empty string counts as a PC launch; it is turned into a boolean extra true on
		// the MainActivity intent.
		String isLaunchFromPC = getIntent().getStringExtra("isLaunchFromPC");
		CommonUtil.logInfo(CommonUtil.TAG, "LoadingActivity.startMainActivity, isLaunchFromPC = "
				+ isLaunchFromPC);

		autoStartMain = false;
		Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
		if (isLaunchFromPC != null && isLaunchFromPC.length() > 0) {
			CommonUtil.log("test", "get Type data:isLaunchFromPC");
			intent.putExtra("isLaunchFromPC", true);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	/**
	 * Reports exactly one source per call. The isLaunchByShouLei boolean wins; otherwise a
	 * non-empty isLaunchFromPC string means PC, and anything else, including a null intent, means
	 * self. It runs on every onResume, so coming back to this screen reports again.
	 */
	private void recordLaunchSource() {
		Intent intent = getIntent();
		if (intent != null) {
			boolean isLaunchByShouLei = intent.getBooleanExtra("isLaunchByShouLei", false);

			CommonUtil.log("LoadingActivity", "isLaunchByShouLei : " + isLaunchByShouLei);
			if (isLaunchByShouLei) {
				// Only this launch source calls markMainProcessReady here.
				XLMarketApplication.markMainProcessReady();
				StatEvents.reportAppStart(this, "isLaunchByShouLei");
			} else {
				String str = intent.getStringExtra("isLaunchFromPC");
				
				if (str != null && str.length() > 0) {
					StatEvents.reportAppStart(this, "isLaunchByPC");
				} else {
					StatEvents.reportAppStart(this, "isLaunchBySelf");
				}
			}
		} else {
			CommonUtil.log("LoadingActivity", "isLaunchByShouLei : false, intent is null!");
			StatEvents.reportAppStart(this, "isLaunchBySelf");
		}
	}

	private void setupView() {
		setContentView(R.layout.defined_loading);
		// The check loads the bitmap once, and applyLoadingImage loads it again from
		// ThumbnailManager to display it.
		if (hasValidLoadingImage()) {
			hasLoadingImage = true;
			applyLoadingImage();
		} else {
			ImageView imv = (ImageView) findViewById(R.id.loading_image);
			// The fallback uses a background resource rather than an image bitmap.
			imv.setBackgroundResource(R.drawable.main_loading);
		}
	}

	private void applyLoadingImage() {
		SharedPreferences loadingKV = CommonUtil.getContext().getSharedPreferences("LoadingImageDownloadingManager",
				Context.MODE_PRIVATE);
		String url = loadingKV.getString("picture_url", null);
		String title = loadingKV.getString("title", null);
		String desc = loadingKV.getString("description", null);
		String title_color = loadingKV.getString("title_color", "ffffffff");
		String desc_color = loadingKV.getString("des_color", "ffffffff");
		Bitmap bmm = ThumbnailManager.getThumbnailWithDisk(url, null);

		ImageView imv = (ImageView) findViewById(R.id.loading_image);
		imv.setImageBitmap(bmm);

		String dest_title_color = null;
		if (title_color == null) {
			dest_title_color = "ffffffff";
		} else {
			dest_title_color = title_color.trim().toLowerCase();
			if (!dest_title_color.matches("[0-9a-f]{8}")) {
				dest_title_color = "ffffffff";
			}
		}
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(title);
		// Parsed as a long so alpha values of 0x80 and up do not overflow; "ff00ff00" gives
		// 4278255360, and intValue turns it into -16711936.
		tv.setTextColor(Long.valueOf(Long.parseLong(dest_title_color, 16)).intValue());

		String dest_des_color = null;
		if (title_color == null) {
			dest_des_color = "ffffffff";
		} else {
			// Same check as the title: trimmed, lowercased, exactly 8 hex digits, or opaque white.
			dest_des_color = desc_color.trim().toLowerCase();
			if (!dest_des_color.matches("[0-9a-f]{8}")) {
				dest_des_color = "ffffffff";
			}
		}
		tv = (TextView) findViewById(R.id.description);
		tv.setText(desc);
		tv.setTextColor(Long.valueOf(Long.parseLong(dest_des_color, 16)).intValue());
	}
	/**
	 * True only when now is strictly after start_time and strictly before end_time, picture_url is
	 * set, and a bitmap can be loaded. With start 1000, end 5000 and now 3000, the answer depends
	 * on the bitmap. With no stored window, both times default to 0, so the result is false.
	 */
	private boolean hasValidLoadingImage() {
		SharedPreferences loadingKV = CommonUtil.getContext().getSharedPreferences("LoadingImageDownloadingManager",
				Context.MODE_PRIVATE);

		long startTime = loadingKV.getLong("start_time", 0l);
		long endTime = loadingKV.getLong("end_time", 0l);
		String imageUrl = loadingKV.getString("picture_url", null);

		long now = System.currentTimeMillis();
		if (now > startTime && now < endTime && imageUrl != null) {
			Bitmap bmm = ThumbnailManager.getThumbnailWithDisk(imageUrl, null);
			if (bmm != null) {
				return true;
			}
		}
		return false;
	}
	/**
	 * On first run it broadcasts an install request and stores isInstall true with IconVersion 2.
	 * If the shortcut is already installed at a version below 2, removeShortcut sets isInstall
	 * false, so the recursive call takes the install branch and writes version 2, which ends the
	 * recursion. For example, version 1 leads to remove, then install, then version 2.
	 */
	private void ensureShortcutInstalled() {
		SharedPreferences prefs = getSharedPreferences("InstallShortcut", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("isInstall", false)) {
			String title = getString(R.string.shortcut_name_install);
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_icon);
			Intent intent = new Intent();
			Intent shortcutIntent = new Intent();
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setClassName("com.cyvolio.appmarket", LoadingActivity.class.getName());
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// Tells the launcher not to add a second copy if one exists.
			intent.putExtra("duplicate", false);
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			sendBroadcast(intent);
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isInstall", true);
			editor.putInt("IconVersion", 2);
			// The flags are written right after the broadcast, whatever the launcher does with it.
			editor.commit();
		} else {
			SharedPreferences prefsInstall = getSharedPreferences("InstallShortcut", Context.MODE_PRIVATE);
			int iconVersion = prefsInstall.getInt("IconVersion", 0);
			if (iconVersion < 2) {
				removeShortcut();
				ensureShortcutInstalled();
			}
		}
	}
	
	/**
	 * Acts only when isInstall is true; it sends the uninstall broadcast and clears the flag,
	 * leaving IconVersion untouched.
	 */
	private void removeShortcut() {
		SharedPreferences prefs = getSharedPreferences("InstallShortcut", Context.MODE_PRIVATE);
		if (prefs.getBoolean("isInstall", false)) {
			String title = getString(R.string.shortcut_name_uninstall);
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_icon);
			Intent intent = new Intent();
			Intent shortcutIntent = new Intent();
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setClassName("com.cyvolio.appmarket", LoadingActivity.class.getName());
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			intent.putExtra("duplicate", false);
			intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
			sendBroadcast(intent);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isInstall", false);
			editor.commit();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.logInfo(CommonUtil.TAG, "LoadingActivity.onCreate");

		// The layout must be set before the shortcut check or anything else touches views.
		setupView();
		
		ensureShortcutInstalled();

		PushUpdateMessageNotification.cancelUpdateMessage();
		PushUpdateMessageHelper.updateLastestSetupTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.logInfo(CommonUtil.TAG, "LoadingActivity.onResume");

		long delayTime;
		// Depends on setupView having run in onCreate before this resume.
		if (hasLoadingImage) {
			delayTime = 2000;
		} else {
			delayTime = 700;
		}
		Handler handler = new Handler();
		handler.postDelayed(new LoadingFinishRunnable(this), delayTime);

		// Runs after the finish runnable is posted, and that runnable fires no sooner than 700 ms
		// later.
		recordLaunchSource();
	}
}
