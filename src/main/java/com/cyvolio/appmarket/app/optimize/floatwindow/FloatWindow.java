/*
 * Draws a small draggable overlay that shows memory usage as a ring and a number, refreshed once a
 * second from CommonUtil while the view is attached. Touch handling records the press point and
 * moves the window through the WindowManager params once the finger travels more than half the
 * view width. On release, a tap under 2 dp opens or restarts the popup through
 * FloatWindowController, and a drag slides the window to the nearest screen edge. setParams must
 * be called before any drag or docking, because updateViewPosition writes into those params.
 * animateBird flips the view with two rotations and pauses the periodic refresh until the second
 * rotation ends.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import java.lang.reflect.Field;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.CommonUtil;

public class FloatWindow extends LinearLayout {
	private static final String TAG = "FloatWindow";
	CircleProgressBar progressbar;
	TextView memoryView;
	TextView bird;
	View rl;

	int percent = 0;
	/**
	 * Starts true, so the refresh loop leaves the ring alone until animateBird's second rotation
	 * clears it; FloatWindowController calls animateBird right after adding the window.
	 */
	boolean animateStart = true;
	/**
	 * Reposts itself every second while the view is attached to a window. It skips the refresh
	 * while the bird animation runs, so the ring is not overwritten mid-animation.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (!animateStart) {
				percent = CommonUtil.getMemoryUsagePercent();
				progressbar.setProgress(percent);
				memoryView.setText(percent + "");
			}
			handler.postDelayed(refreshRunnable, 1000);
		}
	};

	Handler handler;

	/**
	 * 浮动小窗口的高度
	 */
	public int viewHeight;

	/**
	 * 浮动小窗口的宽度
	 */
	public int viewWidth;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	float xInScreen;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;

	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;

	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;

	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;

	private float screenWidth;

	private int screenHeight;

	/**
	 * DEST is the pixel step of each docking frame (10 dp); TOLERANCE is the 1 dp distance within
	 * which the slide snaps exactly onto its target.
	 */
	final float DEST;
	final float TOLERANCE;

	public FloatWindow(Context context) {
		super(context);

		DEST = CommonUtil.dipToPx(context, 10);

		TOLERANCE = CommonUtil.dipToPx(context, 1);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Screen size is captured once here, and the docking targets are computed from these
		// stored values.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		LayoutInflater.from(context).inflate(R.layout.float_window_popup_anim, this);
		rl = findViewById(R.id.rl);
		// The overlay window's size comes from rl's declared layout width and height, and the
		// half-width also sets the drag threshold.
		viewWidth = rl.getLayoutParams().width;
		viewHeight = rl.getLayoutParams().height;
		progressbar = (CircleProgressBar) findViewById(R.id.progressbar);
		progressbar.setRedLevel(70);
		memoryView = (TextView) findViewById(R.id.memory);
		bird = (TextView) findViewById(R.id.bird);

		progressbar.setProgress(100);

		percent = CommonUtil.getMemoryUsagePercent();
		memoryView.setText("" + percent);

		handler = new Handler();
		handler.post(refreshRunnable);
	}

	private void createPopup() {
		FloatWindowController.getInstance().createPopup();
	}

	/**
	 * 
	 * @return 当前状态栏高度
	 */
	private int getStatusBarHeight() {
		// Zero means not resolved yet; the value is static and shared by every instance, and if
		// the reflective lookup throws it stays 0 and is retried on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	final void updateViewPosition() {
		// Window origin is the finger position minus the grab offset inside the view, so the same
		// point stays under the finger; finger at (300, 500) grabbed at (20, 30) puts the window
		// at (280, 470).
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// Subtracting the status bar height puts raw screen y into the frame this code uses
			// for mParams.y.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			Log.d(TAG, "ACTION_DOWN x,y" + xInScreen + "," + yInScreen);
			break;
		case MotionEvent.ACTION_MOVE:
			float rawX = event.getRawX();
			float rawY = event.getRawY() - getStatusBarHeight();
			Log.d(TAG, "ACTION_MOVE x,y" + rawX + "," + rawY);
			// Distance is measured from the last applied position, not the press point, so the
			// window moves in jumps; with viewWidth 100 the finger must get more than 50 px away
			// before it follows.
			double distance = Math.sqrt((rawX - xInScreen) * (rawX - xInScreen) + (rawY - yInScreen)
					* (rawY - yInScreen));
			if (distance > viewWidth / 2) {
				xInScreen = rawX;
				yInScreen = rawY;
				updateViewPosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "ACTION_UP x,y" + xInScreen + "," + yInScreen);
			// xInScreen only changes when a move passes the half-width threshold, so any shorter
			// drag leaves both deltas at 0 and counts as a tap.
			float fDeltaX = xDownInScreen > xInScreen ? xDownInScreen - xInScreen : xInScreen - xDownInScreen;
			float fDeltaY = yDownInScreen > yInScreen ? yDownInScreen - yInScreen : yInScreen - yDownInScreen;
			if (fDeltaX < CommonUtil.dipToPx(getContext(), 2) && fDeltaY < CommonUtil.dipToPx(getContext(), 2)) {
				if (!FloatWindowController.getInstance().isPopupShowing()) {
					createPopup();
				} else {
					FloatWindowController.getInstance().restartPopup();
				}
			} else {
				// A real drag ends by sliding the window to the closest edge.
				dockWindow();
				break;
			}
			break;
		}
		return true;
	}

	public void setParams(WindowManager.LayoutParams mParams) {
		this.mParams = mParams;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before posting keeps a reattached view from running two refresh loops.
		handler.removeCallbacks(refreshRunnable);
		handler.post(refreshRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so the handler no longer posts refreshes for a removed view.
		handler.removeCallbacks(refreshRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * Shows the bird text over a full ring, turns rl from 0 to 90 degrees, swaps back to the
	 * number at the stored percent, then turns from 270 to 360 degrees so the face comes back;
	 * animateStart stays true across both halves, which blocks the refresh loop.
	 */
	public void animateBird() {
		animateStart = true;
		progressbar.setAnimate(animateStart);
		progressbar.setProgress(100);
		bird.setVisibility(View.VISIBLE);
		memoryView.setVisibility(View.INVISIBLE);

		final Rotate3dAnimation animation = new Rotate3dAnimation(0, 90, viewWidth / 2, viewHeight / 2, 0, false,
				false);
		animation.setDuration(400);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// percent still holds the last value read before the animation began.
				progressbar.setProgress(percent);
				bird.setVisibility(View.INVISIBLE);
				memoryView.setVisibility(View.VISIBLE);
				Rotate3dAnimation rotateBack = new Rotate3dAnimation(270, 360, viewWidth / 2, viewHeight / 2, 0, false,
						false);
				rotateBack.setDuration(400);
				rotateBack.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animateStart = false;
						progressbar.setAnimate(animateStart);
					}
				});
				rl.setAnimation(rotateBack);
				rl.startAnimation(rotateBack);
			}
		});
		rl.setAnimation(animation);
		rl.startAnimation(animation);
	}

	public void dockWindow() {
		// Distances from the view's centre to each edge; on a 1080 px screen with viewWidth 100
		// and xInScreen 200, left is 250 and right is 830, so it docks left.
		float distanceLeft = xInScreen + viewWidth / 2;
		float distanceRight = (screenWidth - xInScreen - viewWidth / 2);
		float distanceTop = yInScreen + viewHeight / 2;
		float distanceBottom = screenHeight - getStatusBarHeight() - yInScreen - viewHeight / 2;

		// On a tie, the left edge wins; the same holds for the top edge below.
		final float destX = distanceLeft == Math.min(distanceLeft, distanceRight) ? 0 : screenWidth - viewWidth;
		Log.d(TAG, "dockWindow x,y" + xInScreen + "," + yInScreen);
		Log.d(TAG, "dockWindow" + distanceLeft + "," + distanceRight + "," + distanceTop + "," + distanceBottom);
		final float destY = distanceTop == Math.min(distanceTop, distanceBottom) ? 0 : screenHeight
				- getStatusBarHeight() - viewHeight;
		// Slides along the axis whose nearer edge is closer: a centre 30 px from the left but 400
		// px from the top moves horizontally.
		if (Math.min(distanceLeft, distanceRight) < Math.min(distanceTop, distanceBottom)) {
			// With xInView at 0, updateViewPosition places the window's x exactly at xInScreen
			// during the slide.
			xInView = 0;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Each 10 ms frame moves DEST pixels and snaps within TOLERANCE; at DEST 10
					// and TOLERANCE 1 from x 35 it goes 25, 15, 5, then -5 snaps to 0 and the loop
					// stops.
					if (destX == 0) {
						xInScreen -= DEST;
						if (xInScreen < TOLERANCE) {
							xInScreen = 0;
						}
					} else {
						xInScreen += DEST;
						// Moving right, the slide snaps once it is within TOLERANCE of the target
						// or has passed it.
						if ((destX - xInScreen) < TOLERANCE) {
							xInScreen = destX;
						}
					}
					updateViewPosition();
					if (xInScreen != destX) {
						handler.postDelayed(this, 10);
					}
				}
			}, 10);
		} else {
			// The vertical slide mirrors the horizontal one, with yInView zeroed.
			yInView = 0;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (destY == 0) {
						yInScreen -= DEST;
						if (yInScreen < TOLERANCE) {
							yInScreen = 0;
						}
					} else {
						yInScreen += DEST;
						if ((destY - yInScreen) < TOLERANCE) {
							yInScreen = destY;
						}
					}
					updateViewPosition();
					if (yInScreen != destY) {
						handler.postDelayed(this, 10);
					}
				}
			}, 10);
		}
	}
}
