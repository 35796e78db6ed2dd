/*
 * Home page container: it inflates the home layout into itself and covers it with a loading
 * overlay until the list view reports back through onStateChange. That report either reveals the
 * list or shows a retry panel that is added only when needed. The same callback shows and hides
 * the header view (mDynimacView), either at once or with a 300 ms slide. A title-bar callback
 * toggles a drop-down overflow menu, which is built on first open and removed 150 ms after
 * closing. The host must forward onPause/onResume and call onRelease to detach the list's
 * observer.
 */
package com.cyvolio.appmarket.app.tab.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.FeedbackMiddleActivity;
import com.cyvolio.appmarket.app.SettingActivity;
import com.cyvolio.appmarket.app.member.login.LoginHelper;
import com.cyvolio.appmarket.app.member.login.LoginStaticUtil;
import com.cyvolio.appmarket.app.optimize.PCTest;
import com.cyvolio.appmarket.app.optimize.clean.appresidue.AppResidueActivity;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.APKFileActivity;
import com.cyvolio.appmarket.app.optimize.clean.uselessfile.BigFileActivity;
import com.cyvolio.appmarket.app.tab.homepage.HomePageListView.ListViewObserver;
import com.cyvolio.appmarket.app.ui.CommonTitleView.CommonTitleRecycle;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.fileexplorer.FileListActivity;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

public class HomepageView extends RelativeLayout implements ListViewObserver, CommonTitleRecycle {
	/**
	 * State codes received as the onStateChange index. Both SHOW constants are 0, so a 0 always
	 * takes the first matching branch there, which is the animated show. 1 hides the header at
	 * once, 2 slides it away, 3 ends loading and 4 reports failure.
	 */
	public final static int HOME_PAGE_TITLE_SHOW_SLOW = 0;
	public final static int HOME_PAGE_TITLE_HIDE_SLOW = 2;
	public final static int HOME_PAGE_LOADING_FAIL = 4;
	public final static int HOME_PAGE_STOP_LOADING = 3;
	public final static int HOME_PAGE_TITLE_SHOW = 0;
	public final static int HOME_PAGE_TITLE_HIDE = 1;

	/**
	 * Empty container from the layout; the retry content is inflated into it on demand, and
	 * isLoadingFailViewAdd records whether that child is currently present.
	 */
	private RelativeLayout mLoadingFailView;

	public HomePageListView mListView;
	private View mDynimacView;
	private View mLoadingRL;

	private FlushDataView mLoadingView;
	private View mFlushBtn;
	private boolean isLoadingFailViewAdd;

	/**
	 * Built on first use from the header's top and measured height at that moment and then reused,
	 * so later size changes of the header do not alter the slide distance.
	 */
	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * Null while the menu is closed; it stays non-null from showOverflowMenu until 150 ms after
	 * hideOverflowMenu.
	 */
	View mOverflowMenu;
	boolean mIsShowOverflowMenu;
	PCTest mTest;

	public HomepageView(Context context, Bundle sis) {
		super(context);
		View root = LayoutInflater.from(context).inflate(
				R.layout.homepage_layout, null);

		// initView must run before showLoading, because showLoading reads mLoadingRL and
		// mLoadingView, which initView assigns.
		initView(root);
		addView(root);
		showLoading();
	}

	/**
	 * 加载数据失败时出现的界面
	 */
	private void addLoadingFailView() {
		// The panel is inflated at most once while it is shown; hideLoadingFail clears it and
		// resets the flag, so a failure after a retry inflates a fresh copy.
		if (!isLoadingFailViewAdd) {
			RelativeLayout loading_fail_layout = (RelativeLayout) inflate(
					getContext(), R.layout.loading_fail, null);

			mFlushBtn = loading_fail_layout.findViewById(R.id.flush_btn);
			mFlushBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry order: hide the panel, cover the page with the loader, then ask the
					// list to reload; the list later answers with state 3 or 4 through
					// onStateChange.
					hideLoadingFail();
					showLoading();
					mListView.flushPage();
				}
			});

			LayoutParams loading_fail_lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mLoadingFailView.addView(loading_fail_layout, loading_fail_lp);
			isLoadingFailViewAdd = true;
		}
	}

	/**
	 * Does nothing if no panel content exists or the container is already GONE; otherwise it hides
	 * the container, drops its children and clears the flag.
	 */
	final void hideLoadingFail() {
		if (!isLoadingFailViewAdd)
			return;

		if (mLoadingFailView.getVisibility() == View.GONE)
			return;

		mLoadingFailView.setVisibility(View.GONE);
		removeLoadingFailView();
		isLoadingFailViewAdd = false;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView(View root) {
		mDynimacView = root.findViewById(R.id.dynimaic_view);
		// Returning true consumes every touch on this view, so touches on the header, the loader
		// and the fail panel never reach the list underneath.
		mDynimacView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mListView = (HomePageListView) root.findViewById(R.id.list);
		mListView.setObserver(this);

		mLoadingRL = root.findViewById(R.id.loading_layout);
		// The context must be an Activity here and in the click handlers below, or the cast throws
		// ClassCastException.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		// Banner height scales with screen width plus a fixed 70 dp; for example, a 1080 px wide
		// screen gives 1080 / 2.76 = 391.3, truncated to 391 px, plus 70 dp converted to pixels.
		int bannerHeight = (int) ((metrics.widthPixels) / 2.76);
		View bannerView = root.findViewById(R.id.banner);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				bannerHeight + CommonUtil.dip2px(getContext(), 70f));
		bannerView.setLayoutParams(lp);

		mLoadingRL.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mLoadingView = (FlushDataView) root.findViewById(R.id.loading_view);
		mLoadingView.showBigLoading();

		mLoadingFailView = (RelativeLayout) root
				.findViewById(R.id.loading_fail_layout);
		mLoadingFailView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void removeLoadingFailView() {
		if (isLoadingFailViewAdd)
			mLoadingFailView.removeAllViews();
	}

	private void showLoadingFail() {
		// Adds the content first if needed; after hideLoadingFail the container is GONE, so this
		// always makes it visible again.
		if (!isLoadingFailViewAdd)
			addLoadingFailView();

		if (mLoadingFailView.getVisibility() == View.VISIBLE)
			return;

		mLoadingFailView.setVisibility(View.VISIBLE);
	}

	private void showOverflowMenu() {
		// Only builds and opens the menu when none exists, so calls while it is open, or during
		// its 150 ms close, do nothing.
		if (mOverflowMenu == null) {
			mOverflowMenu = inflate(getContext(), R.layout.overflow_menu, null);
			// The menu covers this whole layout as a top child; tapping its blank area closes it.
			mOverflowMenu.findViewById(R.id.overflow_blank_view)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							hideOverflowMenu();
						}
					});
			
			final TextView setting_tv = (TextView) mOverflowMenu.findViewById(R.id.setting_tv);
			setting_tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideOverflowMenu();
					SettingActivity.show(getContext());
					StatEvents.settingClicked(getContext());
				}
			});
			
			// Swaps the pressed and normal backgrounds on down, up and cancel, and returns false
			// so the click listener still receives the tap; the feedback and login items below
			// repeat this pattern.
			setting_tv.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setting_tv.setBackgroundResource(R.drawable.overflow_menu_item_press);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
						setting_tv.setBackgroundResource(R.drawable.overflow_menu_item_normal);
					}
					return false;
				}
			});
			
			final TextView feedback_tv = (TextView) mOverflowMenu
					.findViewById(R.id.feedback_tv);
			feedback_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideOverflowMenu();
					FeedbackMiddleActivity.StartActivity(getContext());
				}
			});
			feedback_tv.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						feedback_tv.setBackgroundResource(R.drawable.overflow_menu_item_press);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
						feedback_tv.setBackgroundResource(R.drawable.overflow_menu_item_normal);
					}
					return false;
				}
			});

			final TextView login_tv = (TextView) mOverflowMenu
					.findViewById(R.id.login_tv);
			login_tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideOverflowMenu();
					// The menu is closed before the login flow starts, because
					// showLoginOrUserDetail opens another screen or dialog over this view.
					showLoginOrUserDetail();
				}
			});

			login_tv.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						login_tv.setBackgroundResource(R.drawable.overflow_menu_item_press);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
						login_tv.setBackgroundResource(R.drawable.overflow_menu_item_normal);
					}
					return false;
				}
			});

			TextView wifi_filetransfer_tv = (TextView) mOverflowMenu
					.findViewById(R.id.wifi_filetransfer_tv);
			wifi_filetransfer_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideOverflowMenu();
					Intent intent = new Intent(getContext(),
							FileListActivity.class);
					getContext().startActivity(intent);
				}
			});

			TextView app_install_file_delete_tv = (TextView) mOverflowMenu
					.findViewById(R.id.app_install_file_delete_tv);
			app_install_file_delete_tv
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							hideOverflowMenu();
						}
					});

			TextView residual_file_delete_tv = (TextView) mOverflowMenu
					.findViewById(R.id.residual_file_delete_tv);
			residual_file_delete_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideOverflowMenu();
					Intent intent = new Intent(getContext(),
							AppResidueActivity.class);
					// The slide transition is applied right after startActivity; the same pair is
					// used for the big-file and APK items.
					getContext().startActivity(intent);
					((Activity) getContext()).overridePendingTransition(
							R.anim.slide_new_activity_right_in,
							R.anim.slide_olg_activity_left_out);
				}
			});

			TextView big_file_tv = (TextView) mOverflowMenu
					.findViewById(R.id.big_file_tv);
			big_file_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideOverflowMenu();
					Intent intent = new Intent(getContext(),
							BigFileActivity.class);
					getContext().startActivity(intent);
					((Activity) getContext()).overridePendingTransition(
							R.anim.slide_new_activity_right_in,
							R.anim.slide_olg_activity_left_out);
				}
			});
			TextView apkfile_tv = (TextView) mOverflowMenu
					.findViewById(R.id.apkfile_tv);
			apkfile_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideOverflowMenu();
					Intent intent = new Intent(getContext(),
							APKFileActivity.class);
					getContext().startActivity(intent);
					((Activity) getContext()).overridePendingTransition(
							R.anim.slide_new_activity_right_in,
							R.anim.slide_olg_activity_left_out);
				}
			});

			LayoutParams overflow_menu_lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(mOverflowMenu, overflow_menu_lp);
			// The flag is set at once, but hideOverflowMenu clears it only after its delayed
			// removal.
			mIsShowOverflowMenu = true;

			View overflowBlockView = mOverflowMenu
					.findViewById(R.id.overflow_block_view);
			// The block slides from 97 dp above its place down to its final position in 150 ms;
			// hideOverflowMenu plays the reverse over the same distance and time.
			int viewHeight = CommonUtil.dip2px(getContext(), 97f);
			TranslateAnimation ta = new TranslateAnimation(0, 0, -viewHeight, 0);
			ta.setDuration(150);
			overflowBlockView.startAnimation(ta);
			StatEvents.overflowMenuShown(getContext());
		}
	}

	private void stopLoading() {
		// Halts the loader animation and then hides the overlay; the list itself is made visible
		// by the caller in onStateChange.
		mLoadingView.stopLoading();
		if (mLoadingRL.getVisibility() != View.GONE) {
			mLoadingRL.setVisibility(View.GONE);
		}
	}

	public void onRelease() {
		// Detaching stops the list from calling onStateChange on this view; finalize repeats it in
		// case the host never calls onRelease.
		mListView.setObserver(null);
	}

	@Override
	protected void finalize() throws Throwable {
		onRelease();
		super.finalize();
	}

	public HomePageListView getListView() {
		return mListView;
	}

	public void hideOverflowMenu() {
		if (mOverflowMenu != null) {
			View overflowBlockView = mOverflowMenu
					.findViewById(R.id.overflow_block_view);
			int viewHeight = CommonUtil.dip2px(getContext(), 97f);
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -viewHeight);
			ta.setDuration(150);
			overflowBlockView.startAnimation(ta);
			// A Handler created here posts to the looper of the calling thread; the delay matches
			// the 150 ms animation, so the menu is removed only after the block has slid out.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					removeView(mOverflowMenu);
					mOverflowMenu = null;
					mIsShowOverflowMenu = false;

				}
			}, 150);

		}
	}

	public boolean isOverflowMenuShow() {
		return mIsShowOverflowMenu;
	}

	@Override
	public void onBackButtonClick() {

	}

	@Override
	public boolean showBackButton() {
		return false;
	}

	@Override
	public void onEditBackButtonClick(int editState) {
		// Toggles the menu; editState is not read.
		if (mIsShowOverflowMenu) {
		    hideOverflowMenu();
		} else {
		    showOverflowMenu();
		}
	}

	@Override
	public boolean showEditBackButton() {
		return false;
	}

	/**
	 * The null checks cover calls made before initView assigns the list.
	 */
	public void onPause() {
		if (mListView != null) {
			mListView.onPause();
		}
	}

	public void onResume() {
		if (mListView != null) {
			mListView.onResume();
		}
	}

	@Override
	public void onStateChange(int index) {
		// The visibility is read before any change, so each branch acts only when the header
		// actually has to switch.
		int oldvisibilty = mDynimacView.getVisibility();
		if (index == HOME_PAGE_TITLE_HIDE) {
			if (oldvisibilty != View.INVISIBLE) {
				mDynimacView.setVisibility(View.INVISIBLE);
				mDynimacView.clearAnimation();
			}
		} else if (index == HOME_PAGE_TITLE_HIDE_SLOW) {
			if (oldvisibilty != View.INVISIBLE) {
				// For a header with top 0 and height 120, the hide slide runs from y 0 to -120
				// over 300 ms, and the show slide runs from -120 back to 0.
				float top = mDynimacView.getTop();
				float bottom = mDynimacView.getMeasuredHeight();
				if (hideAnimation == null) {
					hideAnimation = new TranslateAnimation(0, 0, top, top
							- bottom);
					hideAnimation.setDuration(300);
				}
				mDynimacView.startAnimation(hideAnimation);
				// Visibility becomes INVISIBLE at once while the slide plays, so a second hide
				// code arriving during the slide is ignored.
				mDynimacView.setVisibility(View.INVISIBLE);
			}
		} else if (index == HOME_PAGE_TITLE_SHOW) {
			if (oldvisibilty != View.VISIBLE) {
				// The header is made visible before the slide starts, so it is drawn from the
				// offset start position rather than popping in afterwards.
				mDynimacView.setVisibility(View.VISIBLE);
				float top = mDynimacView.getTop();
				float bottom = mDynimacView.getMeasuredHeight();
				if (showAnimation == null) {
					showAnimation = new TranslateAnimation(0, 0, top - bottom,
							top);
					showAnimation.setDuration(300);
				}
				mDynimacView.startAnimation(showAnimation);
			}
		} else if (index == HOME_PAGE_TITLE_SHOW_SLOW) {
			if (oldvisibilty != View.VISIBLE) {
				mDynimacView.setVisibility(View.VISIBLE);
				mDynimacView.clearAnimation();
			}
		} else if (index > HOME_PAGE_TITLE_SHOW_SLOW) {
			if (index == HOME_PAGE_STOP_LOADING) {
				stopLoading();
				mListView.setVisibility(View.VISIBLE);
			} else if (index == HOME_PAGE_LOADING_FAIL) {
				// Loading is stopped before the fail panel is shown, so the overlay never sits on
				// top of the retry button.
				stopLoading();
				showLoadingFail();
			}
		}
	}

	public void showLoading() {
		// Shows the overlay only if needed and then restarts the loader animation, which the retry
		// path relies on after stopLoading has halted it.
		if (mLoadingRL.getVisibility() != View.VISIBLE)
			mLoadingRL.setVisibility(View.VISIBLE);
		mLoadingView.showLoading();
	}

	public void showLoginOrUserDetail() {

		StatEvents.loginEntryClicked(getContext());
		// The login flag is reset and any login tip popup is removed before branching, whichever
		// path is taken.
		LoginStaticUtil.setUserLogin(false);
		LoginStaticUtil.removeLoginTipsPopWindow();
		// Logged-out users start the login flow with no callback; logged-in users get the user
		// detail screen instead.
		if (!LoginHelper.getInstance().getIsLogged()) {
			LoginHelper.getInstance().login((Activity) getContext(), null);
		} else {
			LoginHelper.getInstance().showUserDetails((Activity) getContext());
		}
	}
}
