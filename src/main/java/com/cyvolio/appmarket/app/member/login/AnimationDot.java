/*
 * Draws DOT_COUNT dots spread evenly across the view. While running, it reposts itself every
 * STEP_TIME through the view's message queue, and each step lights one more dot until the count
 * wraps back to none.
 */
package com.cyvolio.appmarket.app.member.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The row of dots beside "登录中" on the login button: show() makes it visible and lights the dots
 * one after another, hide() stops and hides it.
 */
public class AnimationDot extends View implements Runnable {
	private static final int DOT_COUNT = 3;

	private static final long STEP_TIME = 300L;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mLitCount;

	private boolean mRunning;

	public AnimationDot(Context context) {
		super(context);
	}

	public AnimationDot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// A show while already running posts nothing new, so only one callback chain ever steps
		// the dots.
		if (!mRunning) {
			mRunning = true;
			mLitCount = 0;
			postDelayed(this, STEP_TIME);
		}
		invalidate();
	}

	public void hide() {
		mRunning = false;
		removeCallbacks(this);
		setVisibility(View.GONE);
	}

	public void run() {
		if (mRunning) {
			// With 3 dots the lit count cycles 0, 1, 2, 3, 0, so all dots fall dim after a full
			// row.
			mLitCount = (mLitCount + 1) % (DOT_COUNT + 1);
			invalidate();
			postDelayed(this, STEP_TIME);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		float step = (float) getWidth() / DOT_COUNT;
		// Each dot sits centred in its own slot. For example, 90x20 gives a slot of 30 and a
		// radius of 5.
		float radius = Math.min(step, height) / 4F;
		for (int i = 0; i < DOT_COUNT; i++) {
			// Lit dots are opaque white; the others are white at alpha 0x66.
			mPaint.setColor(i < mLitCount ? 0xFFFFFFFF : 0x66FFFFFF);
			canvas.drawCircle(step * i + step / 2F, height / 2F, radius, mPaint);
		}
	}
}
