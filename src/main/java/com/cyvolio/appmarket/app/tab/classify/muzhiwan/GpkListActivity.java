/*
 * Shows one category's items in two swipeable lists, "hot" and "new", inside a ScrollLayout, and
 * keeps two tab labels and an indicator image in step with the visible page. show checks the
 * category fields and passes them as intent extras; onCreate reads them back, finishes at once if
 * any is missing or empty, and otherwise initialises both lists with the same title and query URL.
 * Tab clicks go through switchTo, which sets viewType, restyles the tabs, snaps the scroll layout
 * and reports a browse event. Swipes arrive in OnScrollPageChanged and only restyle the tabs,
 * through classifyOperationChanged, when the page differs from viewType. If a snap also fires the
 * page callback, viewType already matches, so the callback does nothing.
 */
package com.cyvolio.appmarket.app.tab.classify.muzhiwan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.listview.ListLayoutEx;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.app.ui.CommonTitleView.CommonTitleRecycle;
import com.cyvolio.appmarket.app.ui.ScrollLayout;
import com.cyvolio.appmarket.app.ui.ScrollLayout$OnScrollPageChangeListener;
import com.cyvolio.appmarket.classify.model.SubCategoryInfo;
import com.cyvolio.appmarket.stat.StatReporter;

/**
 * 
 * GPK列表Activity
 */

public class GpkListActivity extends BaseActivity implements CommonTitleRecycle,
		ScrollLayout$OnScrollPageChangeListener {

	/**
	 * Built in onCreate from the intent extras and read later by switchTo and onResume for the
	 * title; it stays null when onCreate finishes early.
	 */
	private SubCategoryInfo mCategoryInfo = null;

	public static final String CATEGORY_INFO_TITLE = "CATEGORY_INFO_TITLE";
	public static final String CATEGORY_INFO_QUERYURL = "CATEGORY_INFO_QUERYURL";
	public static final String CATEGORY_INFO_ICONURL = "CATEGORY_INFO_ICONURL";

	ListLayoutEx mHotListView = null;
	ListLayoutEx mNewListView = null;

	// 选择部分
	private TextView mTypeHot = null;
	private TextView mTypeNew = null;
	private ImageView mOptbtnState = null;

	// 当前页面：210 为热门，220 为最新
	public int viewType = 210;

	// 操作栏
	private ScrollLayout mScrollLayout = null;

	// title view
	private CommonTitleView mTitleView;
	
	
	/** 调用该函数启动GPK列表 **/
	public static void show(Context context, SubCategoryInfo info) {
		// All three fields must be non-null and non-empty, or nothing is started; this is the same
		// test onCreate applies, so an intent built here always passes it.
		if (info != null && info.title != null && info.queryUrl != null
				&& info.iconUrl != null && info.title.length() > 0
				&& info.queryUrl.length() > 0 && info.iconUrl.length() > 0) {
			Intent intent = new Intent(context, GpkListActivity.class);
			intent.putExtra(GpkListActivity.CATEGORY_INFO_TITLE, info.title);
			intent.putExtra(GpkListActivity.CATEGORY_INFO_QUERYURL,
					info.queryUrl);
			intent.putExtra(GpkListActivity.CATEGORY_INFO_ICONURL, info.iconUrl);
			// The cast below needs context to be an Activity; any other Context throws
			// ClassCastException after the activity has already been started.
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(2130968589,
					2130968588);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903065);

		String idTitle = getIntent().getStringExtra(CATEGORY_INFO_TITLE);
		String idQueryurl = getIntent().getStringExtra(CATEGORY_INFO_QUERYURL);
		String idIconurl = getIntent().getStringExtra(CATEGORY_INFO_ICONURL);

		// A launch that bypasses show without all three extras finishes here and returns before
		// any view is looked up, so the list fields stay null.
		if (idTitle != null && idTitle.length() > 0 && idQueryurl != null
				&& idQueryurl.length() > 0 && idIconurl != null
				&& idIconurl.length() > 0) {
			mCategoryInfo = new SubCategoryInfo();
			mCategoryInfo.queryUrl = idQueryurl;
			mCategoryInfo.title = idTitle;
			mCategoryInfo.iconUrl = idIconurl;
		} else {
			finish();
			return;
		}

		// Both lists get the same title and query URL and differ only in the first init argument
		// and in their layout id.
		mHotListView = (ListLayoutEx) findViewById(R.id.CLASSIFY_ACTIVITY_LISTVIEW_HOT);
		mHotListView.init(
				700,
				mCategoryInfo.title, mCategoryInfo.queryUrl);
		mNewListView = (ListLayoutEx) findViewById(R.id.CLASSIFY_ACTIVITY_LISTVIEW_UPDATE);
		mNewListView.init(
				710,
				mCategoryInfo.title, mCategoryInfo.queryUrl);

		mTypeHot = (TextView) findViewById(R.id.CLASSIFY_ACTIVITY_IMAGES_BT_HOT);
		mTypeHot.setText(getResources().getString(2131165259));
		mTypeHot.setTextColor(getResources().getColor(2131099664));
		// A click acts only when the other tab is current; the list fetches data only while its
		// dataList is still null, so returning to a tab reuses what it already loaded.
		mTypeHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewType == 220) {
					viewType = 210;
					switchTo(210);
					if (mHotListView.listView.dataList == null) {
						mHotListView.listView.getDataInfo();
					}
				}
			}
		});
		mTypeNew = (TextView) findViewById(R.id.CLASSIFY_ACTIVITY_IMAGES_BT_UPDATE);
		mTypeNew.setText(getResources().getString(
				2131165260));
		// Mirror of the hot tab handler: acts only when viewType is 210 and fetches the new list
		// the first time it is shown.
		mTypeNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewType == 210) {
					viewType = 220;
					switchTo(220);
					if (mNewListView.listView.dataList == null) {
						mNewListView.listView.getDataInfo();
					}
				}
			}
		});
		mOptbtnState = (ImageView) findViewById(R.id.CLASSIFY_ACTIVITY_OPTBTN_IMAGES_STATE);

		// title
		mTitleView = (CommonTitleView) findViewById(R.id.COMMOM_TITLEV_TITLEVIEW);
		mTitleView.updateTitle(mCategoryInfo.title, this);

		mScrollLayout = (ScrollLayout) findViewById(R.id.CLASSIFY_ACTIVITY_SCROLLLAYOUT);
		mScrollLayout.setOnScrollPageChangeListener(this);
	}

	/**
	 * 点击按钮时的页面转换
	 * 
	 * @param viewType
	 */
	final void switchTo(int viewType) {
		this.viewType = viewType;
		changeButtonStates(viewType);
		// 210 maps to page 0; every other value, including 220, maps to page 1.
		int switchToIndex = viewType == 210 ? 0
				: 1;
		mScrollLayout.snapToScreen(switchToIndex);
		// Only tab clicks report a browse event here; page changes from swiping go through
		// classifyOperationChanged, which does not report.
		StatReporter.getInstance().reportBrowseView(viewType,
				mCategoryInfo.title);
	}

	/**
	 * 点击按钮的时候变色
	 * 
	 * @param type
	 */
	private void changeButtonStates(final int type) {
		Animation anim = null;
		TextView hotBtn, updateBtn;
		// hotBtn ends up holding the selected label and updateBtn the other one. For 220 the roles
		// swap, so mTypeNew gets the colour onCreate first gives mTypeHot, and mTypeHot gets the
		// other colour.
		if (type == 210) {
			anim = AnimationUtils.loadAnimation(this,
					2130968583);
			hotBtn = mTypeHot;
			updateBtn = mTypeNew;
		} else if (type == 220) {
			anim = AnimationUtils.loadAnimation(this,
					2130968584);
			hotBtn = mTypeNew;
			updateBtn = mTypeHot;
		} else {
			hotBtn = mTypeHot;
			updateBtn = mTypeNew;
		}

		mOptbtnState.startAnimation(anim);
		updateBtn.setTextColor(getResources().getColor(2131099665));
		hotBtn.setTextColor(getResources().getColor(2131099664));
	}

	@Override
	public void OnScrollPageChanged(int whichScreen) {
		// Page 0 becomes 210; any other page index becomes 220.
		classifyOperationChanged(whichScreen == 0 ? 210
				: 220);
	}

	public void classifyOperationChanged(int type) {
		// Skipping an unchanged type avoids replaying the indicator animation when a snap started
		// by switchTo reports the page it just moved to.
		if (type != viewType) {
			this.viewType = type;
			changeButtonStates(type);
		}
	}

	/**
	 * Finishes first and then sets the exit transition pair, which both the title back button and
	 * the system back key use.
	 */
	public void hidden() {
		finish();
		overridePendingTransition(2130968587,
				2130968590);
	}

	@Override
	public void onBackButtonClick() {
		hidden();
	}

	@Override
	public void onBackPressed() {
		hidden();
		super.onBackPressed();
	}

	@Override
	public void onEditBackButtonClick(int fromType) {
	}

	@Override
	public boolean showBackButton() {
		return true;
	}

	@Override
	public boolean showEditBackButton() {
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports view type 210 on every resume, whichever tab is showing.
		StatReporter.getInstance().reportBrowseView(
				210, mCategoryInfo.title);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The null checks matter because onCreate can finish before either list is assigned.
		if (mNewListView != null) {
			mNewListView.onDestroy();
		}
		if (mHotListView != null) {
			mHotListView.onDestroy();
		}
		super.onDestroy();
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听“搜索”键，点击弹出搜索框
		boolean keyDown = true;
		// A search key-down opens the title view's search and is consumed by returning true; every
		// other key and action goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			mTitleView.onSearchKeyClick();
		}
		else {
			keyDown = super.onKeyDown(keyCode, event);
		}
		return keyDown;
	}

}
