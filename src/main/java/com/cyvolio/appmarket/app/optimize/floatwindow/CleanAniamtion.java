package com.cyvolio.appmarket.app.optimize.floatwindow;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.cyvolio.appmarket.R;

/**
 * The speed-up button of the float popup (R.id.clean_animate). A tap starts its frame animation
 * and asks the listener to clean; endAnimation stops the frames once the clean has finished.
 */
public class CleanAniamtion implements View.OnClickListener {

	public interface CleanListener {
		void cleanStart();
	}

	private ImageView animateView;
	private CleanListener listener;
	private boolean started;

	public CleanAniamtion(Activity context) {
		animateView = (ImageView) context.findViewById(R.id.clean_animate);
		animateView.setOnClickListener(this);
	}

	public void setListener(CleanListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (started) {
			return;
		}
		started = true;
		Drawable drawable = animateView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
		if (listener != null) {
			listener.cleanStart();
		}
	}

	public void endAnimation() {
		Drawable drawable = animateView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
		}
		started = false;
	}
}
