/*
 * A LinearLayout footer that shows one of three states: an animated progress image with optional
 * text, a failure message with a reload button, or a "no more" message. showLoading, showLoadFail
 * and showNoMore each clear the previous state through stopLoading and then set the visibility of
 * the image, text and button. The reload button reports RELOAD to the registered
 * FlushStateChangeListener. The frame animation is started by posting Starter, which caches the
 * image's AnimationDrawable in a field. isLoading, level, mProgressBar and mHandler are
 * package-visible so that LoadingAnimationCallback can step the image level while loading.
 */
package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

public class FlushDataView extends LinearLayout {
	/**
	 * 加载的状态
	 */
	public static final int  LOADDATE = 0 ,LOADFAIL = 1 ,RELOAD = 2;
	
	ImageView mProgressBar;
	private Button mReloadingBtn;
	FlushStateChangeListener mChangeListener;
	private TextView mTextView;
	AnimationDrawable mAnimationDrawable;
	boolean isLoading = false;
	int level = 0;
	/**
	 * Field initializers run before the constructors, so the callback and handler exist before
	 * initUI.
	 */
	private MessageCallback mListener = new LoadingAnimationCallback(this);
	WeakMessageHandler mHandler= new WeakMessageHandler(mListener);

	public FlushDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public FlushDataView(Context context) {
		super(context);
		initUI();
	}

	private void initUI() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.flush_view, this);
		mProgressBar = (ImageView) view.findViewById(R.id.progress_view);
		mTextView = (TextView) view.findViewById(R.id.loading_text);
		mReloadingBtn = (Button) view.findViewById(R.id.flush_btn);
		mReloadingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChangeListener != null) {
					mChangeListener.onFlushStateChange(RELOAD);
				}
			}
		});
		mProgressBar.setImageResource(R.drawable.loading_animation_front);
	}

	@Override
	protected void finalize() throws Throwable {
		mChangeListener = null;
		super.finalize();
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setFlushStateChangeListener(FlushStateChangeListener listener) {
		this.mChangeListener = listener;
	}

	public void setLoadingMessage(String text) {
		mTextView.setText(text);
	}

	/**
	 * 设置状态改变监听器
	 * 
	 * @param changeListener
	 */
	public void setStateChangeListener(FlushStateChangeListener changeListener) {
		this.mChangeListener = changeListener;
	}

	public void showBigLoading() {
	}

	/**
	 * 显示加载错误
	 */
	public void showLoadFail() {
		showLoadFail(getResources().getString(R.string.load_fail));
	}

	/**
	 * 显示指定的错误信息
	 * 
	 * @param message
	 */
	public void showLoadFail(String message) {
		stopLoading();
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText(message);
		mReloadingBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示默认的加载初始化
	 */
	public void showLoading() {
		// The default text is set and then hidden at once, so only the progress image shows.
		showLoading(getResources().getString(R.string.loading));
		mTextView.setVisibility(View.GONE);
	}

	/**
	 * 显示加载初始化
	 */
	public void showLoading(String message) {
		// stopLoading clears isLoading, so the branch below runs on each call and restarts the
		// animation from a fresh drawable.
		stopLoading();
		if (!isLoading) {
			mProgressBar.setVisibility(View.VISIBLE);
			// Clearing with 0 first means the next call sees a changed resource id and reloads the
			// drawable.
			mProgressBar.setImageResource(0);
			mProgressBar.setImageResource(R.drawable.loading_animation_front);
			mReloadingBtn.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(message);
			isLoading = true;
			// The start is deferred to the UI queue; Starter fetches the drawable only if
			// stopLoading has nulled the cached one.
			mProgressBar.post(new Starter());
		}
	}

	/**
	 * 暂无更多
	 */
	public void showNoMore() {
		mReloadingBtn.setVisibility(View.GONE);
		// stopLoading is skipped when idle; the button is hidden here in either case.
		if (isLoading)
			stopLoading();
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setText("暂无更多");
	}

	/**
	 * 停止显示加载
	 */
	public void stopLoading() {
		isLoading = false;
		if (mAnimationDrawable != null) {
			mAnimationDrawable.stop();
			// Nulling the cache makes the next Starter read the image's current drawable.
			mAnimationDrawable = null;
		}
		mReloadingBtn.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
	}

	public interface FlushStateChangeListener {
		public void onFlushStateChange(int state);
	}

	class Starter implements Runnable {
		@Override
		public void run() {
			if (mAnimationDrawable == null) {
				mAnimationDrawable = (AnimationDrawable) mProgressBar
						.getDrawable();
				// Looping keeps the frames cycling until stopLoading stops them.
				mAnimationDrawable.setOneShot(false);
			}
			mAnimationDrawable.start();
		}
	}
}
