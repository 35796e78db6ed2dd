/*
 * Each draw paints a grey full-circle track, then an arc clockwise from the top whose sweep is
 * progress as a share of 360 degrees. Every setter stores its value and invalidates, so onDraw
 * repaints with it. The arc colour is picked again on each draw, checking animate first and then
 * progress against redLevel.
 */
package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that shows a percentage. At or above the red level the ring turns red; while the float
 * window's bird animation runs (setAnimate(true)) it is drawn in the animating colour.
 */
public class CircleProgressBar extends View {
	private int progress = 0;
	private int redLevel = 100;
	private boolean animate = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircleProgressBar(Context context) {
		super(context);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRedLevel(int redLevel) {
		this.redLevel = redLevel;
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamped to 0..100 so the sweep never passes a full turn; e.g. 130 becomes 100 and -5
		// becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the shorter side, at least 2px; e.g. a 60x80 view gives 6.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
		// Inset by half the stroke so the thick line stays inside the view's bounds.
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		if (animate) {
			paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		} else if (progress >= redLevel) {
			paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		} else {
			paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
		}
		// Starts at -90, the top of the circle; progress 25 sweeps 360 * 25 / 100 = 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
	}
}
