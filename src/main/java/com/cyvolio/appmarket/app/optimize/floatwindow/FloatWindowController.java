/*
 * Singleton that decides whether the memory overlay is on screen and tracks the popup. It combines
 * four flags (screen on from ScreenStateMonitor, the show setting, the home-only setting, and
 * whether a home app is on top), and updateFloatWindow adds or removes the FloatWindow to match.
 * updateRunnable starts or stops a one-second poll that rechecks the home state while home-only
 * mode applies. getInstance returns null until createInstance has run. The popup is built through
 * FloatWindowPopup, and isPopupShowing reflects only registerPopup and removePopup calls.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮小窗口控制器
 */
public class FloatWindowController implements ScreenStateMonitor.ScreenStateListener {
	private static ActivityManager activityManager;

	private static String TAG = "FloatWindowController";

	private boolean animate;

	private FloatWindow floatWindow;

	private Context context;

	private FloatWindowPopup floatWindowPopup;

	private static FloatWindowController sInstance;
	private WindowManager windowManager;

	private WindowManager.LayoutParams smallWindowParams;

	private boolean isScreenOn = false;
	private Setting setting;
	private boolean showFloatWindow;

	/**
	 * isHome must be assigned before updateFloatWindow, because that method reads it.
	 */
	private FloatWindowController(Context context) {
		this.context = context;
		isScreenOn = ScreenStateMonitor.getInstance().isScreenOn();
		ScreenStateMonitor.getInstance().addListener(this);

		setting = new Setting(context);
		showFloatWindow = setting.getShowFloatWindow();
		onlyHome = setting.getOnlyHome();

		isHome = isHome();
		updateFloatWindow();
		updateRunnable();
	}

	/**
	 * Only the first call builds the controller; later contexts are ignored.
	 */
	public synchronized static void createInstance(Context context) {
		Log.d(TAG, "FloatWindowController createInstance");
		if (sInstance == null) {
			sInstance = new FloatWindowController(context);
		}
	}

	private static ActivityManager getActivityManager(Context context) {
		if (activityManager == null) {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return activityManager;
	}

	/**
	 * Collects the package name of every activity that answers the home intent.
	 */
	private List getHomes() {
		List names = new ArrayList();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	public synchronized static FloatWindowController getInstance() {
		return sInstance;
	}

	private WindowManager getWindowManager(Context context) {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	boolean onlyHome;
	boolean isHome;

	final boolean isHome() {
		List<ActivityManager.RunningTaskInfo> tasks = getActivityManager(context).getRunningTasks(1);
		// True when the top task's package is a home package; always false when there is no task
		// or when Build.MODEL equals the one model string checked here.
		return !"MI 2".equals(Build.MODEL) && !tasks.isEmpty() && getHomes().contains(tasks.get(0).topActivity.getPackageName());
	}

	final void updateFloatWindow() {
		// The window shows only when the screen is on, the setting allows it, and either home-only
		// is off or a home app is on top.
		if (isScreenOn && showFloatWindow) {
			if (!onlyHome) {
				createFloatWindow();
			} else if (isHome) {
				createFloatWindow();
			} else {
				removeFloatWindow();
			}
		} else {
			removeFloatWindow();
		}
	}

	Handler handler = new Handler();

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Once onlyHome is false the poll stops rescheduling itself, and it calls
			// updateFloatWindow only when the home state actually changed.
			if (onlyHome) {
				boolean h = isHome();
				if (h != isHome) {
					isHome = h;
					updateFloatWindow();
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	private void updateRunnable() {
		if (isScreenOn && showFloatWindow && onlyHome) {
			handler.postDelayed(runnable, 1000);
		} else {
			handler.removeCallbacks(runnable);
		}
	}

	public void createFloatWindow() {
		Log.d(TAG, "createFloatWindow");
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// The window is added only once; a call while it is showing just replays animateBird.
		if (floatWindow == null) {
			floatWindow = new FloatWindow(context);
			// The params survive removal and are the ones dragging updates, so a re-created window
			// reappears where the last one was left.
			if (smallWindowParams == null) {
				smallWindowParams = new LayoutParams();
				smallWindowParams.type = LayoutParams.TYPE_PHONE;
				smallWindowParams.format = PixelFormat.RGBA_8888;
				smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				smallWindowParams.width = floatWindow.viewWidth;
				smallWindowParams.height = floatWindow.viewHeight;
				// The first placement uses the full screen width as x and half the screen height
				// as y.
				smallWindowParams.x = screenWidth;
				smallWindowParams.y = screenHeight / 2;
			}
			floatWindow.setParams(smallWindowParams);
			windowManager.addView(floatWindow, smallWindowParams);
		}
		floatWindow.animateBird();
	}

	public void createPopup() {
		FloatWindowPopup.createFloatWindowPopup(context);
	}

	public boolean isPopupShowing() {
		return floatWindowPopup != null;
	}

	/**
	 * The log prints the old flag values, because it runs before they are assigned.
	 */
	public void onSettingChange(boolean showFloatWindow, boolean onlyHome) {
		Log.d(TAG, "FloatWindow onSettingChange" + this.showFloatWindow + "," + this.onlyHome);
		this.showFloatWindow = showFloatWindow;
		this.onlyHome = onlyHome;
		updateFloatWindow();
		updateRunnable();
	}

	public void popupAnimate() {
		Log.d(TAG, "popupAnimate");
		floatWindowPopup.popupAnimate();
	}

	public void registerPopup(FloatWindowPopup floatWindowPopup) {
		Log.d(TAG, "registerPopup");
		this.floatWindowPopup = floatWindowPopup;
	}

	public void removeFloatWindow() {
		Log.d(TAG, "FloatWindow removeFloatWindow" + floatWindow);
		if (floatWindow != null) {
			getWindowManager(context).removeView(floatWindow);
			// Clearing the reference lets the next createFloatWindow build and add a fresh view.
			floatWindow = null;
		}
	}

	public void removePopup() {
		Log.d(TAG, "removePopup");
		floatWindowPopup = null;
	}

	public void restartPopup() {
		FloatWindowPopup.createFloatWindowPopup(context);
	}

	@Override
	public void screenStateChanged(boolean isScreenOn) {
		// Repeated notifications of the same screen state are ignored.
		if (isScreenOn != this.isScreenOn) {
			this.isScreenOn = isScreenOn;
			updateFloatWindow();
			updateRunnable();
		}
	}
}
