/*
 * Shows a screen with a list of task rows under a header holding back, refresh, delete-mode and
 * overflow-menu buttons. onCreate runs initUI, which finds the views and wires the listeners, and
 * then hides the loading overlay. The overflow menu is inflated once and cached, then added to and
 * removed from its container each time it is shown or hidden. mIsOverflowMenuShow records whether
 * the menu is attached, and every open or close goes through the two methods that keep that flag
 * in step. The adapter supplies a fixed number of rows in two alternating view types.
 */
package com.cyvolio.appmarket.app.xunlei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.tab.homepage.FlushDataView;
import com.cyvolio.appmarket.util.CommonUtil;

// 迅雷任务首页(ListView)
public class XunleiTaskHomepageActivity extends BaseActivity {

	/**
	 * Built when the activity object is constructed, with the activity passed in; initUI attaches
	 * it to the list.
	 */
	XLListAdapter mAdapter = new XLListAdapter(this);
	private ListView mListView;

	/**
	 * The back button and the back key both end the screen here, so they share the same exit
	 * transition.
	 */
	final void doFinish() {
		finish();
		overridePendingTransition(2130968582, 2130968585);
	}

	private RelativeLayout mLoadingRL;

	private FlushDataView mLoadingView;

	// header
	private Button mBackBtn, mFreshBtn;

	Button mDeleteBtn;

	private Button mOverflowMenuBtn;

	private View mOverflowMenu;

	private RelativeLayout mOverflowMenuRL;

	/**
	 * True only while mOverflowMenu is attached to mOverflowMenuRL. The show and hide methods rely
	 * on it so the view is never added twice or removed when it is absent.
	 */
	boolean mIsOverflowMenuShow;

	boolean mIsDeleteMode;

	/**
	 * Read only when the menu is first built, to pick the show-mode label. With its default of
	 * false, the label gets the only-show-video string.
	 */
	private boolean mIsOnlyShowVideo;

	final void hideOverflowMenu() {
		// An early return makes extra calls harmless. For example, tapping refresh while the menu
		// is closed changes nothing.
		if (!mIsOverflowMenuShow) {
			return;
		}

		// Detaching lets showOverflowMenu add the same cached view again, because Android will not
		// add a view that still has a parent.
		mOverflowMenuRL.removeView(mOverflowMenu);
		mOverflowMenuRL.setVisibility(View.GONE);
		mIsOverflowMenuShow = false;
	}

	/**
	 * Must run before stopLoading or showLoading, because they use the loading views looked up
	 * here.
	 */
	private void initUI() {
		setContentView(R.layout.xl_task_main);

		mBackBtn = (Button) findViewById(R.id.xl_main_header_back_rl);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFinish();
			}
		});

		mFreshBtn = (Button) findViewById(R.id.xl_main_header_fresh);
		mFreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping another header button first closes an open menu.
				if (mIsOverflowMenuShow) {
					hideOverflowMenu();
				}

			}
		});

		mDeleteBtn = (Button) findViewById(R.id.xl_main_header_delete);
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsOverflowMenuShow) {
					hideOverflowMenu();
				}

				// Each tap flips the mode and swaps the button background, so the selected
				// drawable marks delete mode.
				if (mIsDeleteMode) {
					mIsDeleteMode = false;
					mDeleteBtn
							.setBackgroundResource(R.drawable.xl_task_delete_selector);

				} else {
					mIsDeleteMode = true;
					mDeleteBtn
							.setBackgroundResource(R.drawable.xl_task_delete_selected);
				}

				// Asks the list to rebind its rows after the mode change.
				mAdapter.notifyDataSetChanged();
			}
		});

		mOverflowMenuBtn = (Button) findViewById(R.id.xl_main_header_overflow);
		mOverflowMenuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsOverflowMenuShow) {
					showOverflowMenu();
				} else {
					hideOverflowMenu();
				}
			}
		});

		mListView = (ListView) findViewById(R.id.xl_main_list);
		mListView.setAdapter(mAdapter);

		mLoadingRL = (RelativeLayout) findViewById(R.id.xl_task_main_loading_rl);
		mLoadingView = (FlushDataView) findViewById(R.id.xl_task_main_loading);

		mOverflowMenuRL = (RelativeLayout) findViewById(R.id.xl_task_main_header_overflow);

	}

	private boolean isOverflowMenuShow() {
		return mIsOverflowMenuShow;
	}

	// 菜单 始终存在的view
	final void showOverflowMenu() {
		// Inflation and listener wiring happen only on the first show. Later shows reuse the same
		// view, so the show-mode label chosen here is not recomputed.
		if (mOverflowMenu == null) {
			// init overflowmenu
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated with no parent because it is added below with explicit full-size layout
			// params.
			mOverflowMenu = inflater.inflate(
					R.layout.home_main_header_right_overflow_menu, null);

			// A tap on the menu background outside the items closes the menu.
			mOverflowMenu.findViewById(
					R.id.home_main_header_right_overflow_menu_background)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hideOverflowMenu();
						}
					});

			// 任务视频
			final TextView taskShowModeView = (TextView) mOverflowMenu
					.findViewById(R.id.home_main_header_right_overflow_menu_all_files);
			if (mIsOnlyShowVideo) {
				taskShowModeView.setText(CommonUtil.getStringRes(R.string.xl_task_show_all_files));
			} else {
				taskShowModeView
						.setText(CommonUtil.getStringRes(R.string.xl_task_only_show_video));
			}
			taskShowModeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideOverflowMenu();
				}
			});
			// Returning false lets the touch carry on to the click listener. This listener only
			// restyles the item: white text and the selected background on press, then dark text
			// and the plain background on release or cancel.
			taskShowModeView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						taskShowModeView.setTextColor(0xffffffff);
						taskShowModeView
								.setBackgroundResource(R.drawable.nav_bg_selected);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						taskShowModeView.setTextColor(0xff333333);
						taskShowModeView.setBackgroundResource(2131099666);
					}

					return false;
				}
			});

			// 文件夹
			final TextView folderView = (TextView) mOverflowMenu
					.findViewById(R.id.home_main_header_right_overflow_menu_setting);
			folderView.setText(CommonUtil.getStringRes(R.string.xl_task_my_folder));
			folderView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideOverflowMenu();
				}
			});
			// Same press feedback as the show-mode item.
			folderView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						folderView.setTextColor(0xffffffff);
						folderView
								.setBackgroundResource(R.drawable.nav_bg_selected);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						folderView.setTextColor(0xff333333);
						folderView.setBackgroundResource(2131099666);
					}

					return false;
				}
			});

			// 取消
			final TextView cancelView = (TextView) mOverflowMenu
					.findViewById(R.id.home_main_header_right_overflow_menu_exit);
			cancelView.setText(CommonUtil.getStringRes(R.string.xl_task_cancel));
			cancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideOverflowMenu();
				}
			});
			// Same press feedback as the other two items.
			cancelView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						cancelView.setTextColor(0xffffffff);
						cancelView
								.setBackgroundResource(R.drawable.nav_bg_selected);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						cancelView.setTextColor(0xff333333);
						cancelView.setBackgroundResource(2131099666);
					}

					return false;
				}
			});
		}

		// The cached view is re-added at full size on every show.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mOverflowMenuRL.addView(mOverflowMenu, lp);
		mOverflowMenuRL.setVisibility(View.VISIBLE);
		mIsOverflowMenuShow = true;

	}

	/**
	 * Casts the context to Activity to set the transition, so the caller must pass an Activity.
	 * Any other Context fails the cast after the new screen has already been requested.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, XunleiTaskHomepageActivity.class);
		context.startActivity(intent);

		Activity activity = (Activity) context;
		activity.overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
	}

	private void stopLoading() {
		mLoadingView.stopLoading();
		// Only changes visibility when the overlay is not already gone.
		if (mLoadingRL.getVisibility() != View.GONE) {
			mLoadingRL.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();
		// initUI has to come first, because stopLoading uses the views it finds.
		stopLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the key-down of the back key finishes the screen. The event is still passed to
			// the superclass.
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				doFinish();
			}
		}

		return super.onKeyDown(keyCode, e);
	}

	public void showLoading() {
		// Mirrors stopLoading: the overlay is made visible first, then the spinner starts.
		if (mLoadingRL.getVisibility() != View.VISIBLE) {
			mLoadingRL.setVisibility(View.VISIBLE);
		}
		mLoadingView.showLoading();
	}

	/**
	 * Keeps its own reference to the activity, which it passes to each row view it creates.
	 */
	class XLListAdapter extends BaseAdapter {

		final XunleiTaskHomepageActivity activity;

		XLListAdapter(XunleiTaskHomepageActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Always reports 20 rows, and getItem returns null, so rows carry no data from the
			// adapter.
			return 20;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Even positions get type 0 and odd positions type 1; for example, position 5 gives 1.
			// This must agree with getViewTypeCount and with the parity test in getView.
			return position % 2 == 0 ? 0 : 1 ;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A non-null convertView is returned as is. ListView only recycles a view of the same
			// type, so an even position always gets a row built with 7 and an odd position one
			// built with 6.
			if (convertView == null) {
				if (position % 2 ==0) {
					convertView = new XLTaskItemView(activity, 7);
				} else {
					convertView = new XLTaskItemView(activity, 6);
				}
			}
			return convertView;
		}
	}
}
