/*
 * Shows the apps of one category on two pages inside a ScrollLayout, a hot list (view type 210,
 * screen 0) and a new list (220, screen 1), switched by two text tabs or by swiping. viewType
 * holds the current page; a tab click goes through switchTo, which restyles the tabs, snaps the
 * scroll layout and reports the view, while a swipe comes back through OnScrollPageChanged and
 * only updates viewType and the tab styling. Category title, query URL and icon URL arrive as
 * intent extras written by show() and checked again in onCreate. The two lists are told to release
 * their resources in onDestroy.
 */
package com.cyvolio.appmarket.app.tab.classify;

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
import com.cyvolio.appmarket.util.CommonUtil;

public class ClassifyContentActivity extends BaseActivity implements
		CommonTitleView.CommonTitleRecycle, ScrollLayout$OnScrollPageChangeListener {

	/**
	 * Intent extra keys shared by show() and onCreate.
	 */
	public static final String CATEGORY_INFO_TITLE = "CATEGORY_INFO_TITLE";
	public static final String CATEGORY_INFO_QUERYURL = "CATEGORY_INFO_QUERYURL";
	public static final String CATEGORY_INFO_ICONURL = "CATEGORY_INFO_ICONURL";

	private SubCategoryInfo mCategoryInfo = null;

	private CommonTitleView mTitleView;
	private ScrollLayout mScrollLayout = null;
	
	ListLayoutEx mHotListView = null;
	ListLayoutEx mNewListView = null;

	private TextView mTypeHot = null;
	private TextView mTypeNew = null;
	
	private ImageView mOptbtnState = null;

	/**
	 * Current page: 210 for hot, 220 for new; starts on hot, matching the tab coloring set in
	 * onCreate.
	 */
	public int viewType = 210;

	/**
	 * Plays the slide animation that moves the selection marker under the chosen tab and gives
	 * that tab the highlight color, the other the plain color.
	 */
	private void changeButtonStates(int viewType) {
		Animation animation = null;
		switch (viewType) {
		case 210:
			animation = AnimationUtils.loadAnimation(this, 
					R.anim.classify_content_hot_slide);
			mOptbtnState.startAnimation(animation);		
			mTypeHot.setTextColor(getResources().getColor(
					R.color.classify_hot_text_color));
			mTypeNew.setTextColor(getResources().getColor(
					R.color.classify_text_color));
			break;
		case 220:
			animation = AnimationUtils.loadAnimation(this, 
					R.anim.classify_content_new_slide);
			mOptbtnState.startAnimation(animation);		
			mTypeHot.setTextColor(getResources().getColor(
					R.color.classify_text_color));
			mTypeNew.setTextColor(getResources().getColor(
					R.color.classify_hot_text_color));
			break;
		default:
			mOptbtnState.startAnimation(animation);
			mTypeHot.setTextColor(getResources().getColor(
					R.color.classify_hot_text_color));
			mTypeNew.setTextColor(getResources().getColor(
					R.color.classify_text_color));
			break;
		}
		
	}

	/**
	 * Builds the intent only when all three fields are non-null and non-empty; otherwise it
	 * returns without starting anything. The context must be an Activity because of the transition
	 * override.
	 */
	public static void show(Context context, SubCategoryInfo categoryInfo) {
		if (categoryInfo != null && categoryInfo.title != null
				&& categoryInfo.queryUrl != null && categoryInfo.iconUrl!=null 
				&& categoryInfo.title.length()>0 
				&& categoryInfo.queryUrl.length()>0
				&& categoryInfo.iconUrl.length()>0) {
			Intent intent = new Intent(context, ClassifyContentActivity.class);
			intent.putExtra(CATEGORY_INFO_TITLE, categoryInfo.title);
			intent.putExtra(CATEGORY_INFO_QUERYURL, categoryInfo.queryUrl);
			intent.putExtra(CATEGORY_INFO_ICONURL, categoryInfo.iconUrl);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	@Override
	public void OnScrollPageChanged(int curScreen) {
		// Screen 0 maps to the hot page (210); any other screen maps to the new page (220).
		classifyOperationChanged(curScreen==0 ? 210 : 220);
	}
	
	@Override
	public void onEditBackButtonClick(int type) {
	}

	@Override
	public void onBackButtonClick() {
		hidden();
	}

	/**
	 * Closes the screen with the blank exit animations, used for both the title back button and
	 * the system back key.
	 */
	public void hidden() {
		finish();
		overridePendingTransition(R.anim.blank, R.anim.blank_and_hidden);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.classify_content);

		String title = getIntent().getStringExtra(CATEGORY_INFO_TITLE);
		String queryUrl = getIntent().getStringExtra(CATEGORY_INFO_QUERYURL);
		String iconUrl = getIntent().getStringExtra(CATEGORY_INFO_ICONURL);
		CommonUtil.log("ClassifyContentActivity", "onCreate");

		// Any missing or empty extra ends the activity here; the return keeps the view setup below
		// from running with a null mCategoryInfo.
		if (title != null && title.length() > 0 && queryUrl != null
				&& queryUrl.length() > 0 && iconUrl!=null && iconUrl.length()>0) {
			mCategoryInfo = new SubCategoryInfo();
			mCategoryInfo.queryUrl = queryUrl;
			mCategoryInfo.title = title;
			mCategoryInfo.iconUrl = iconUrl;
		} else {
			finish();
			return;
		}
		
		mHotListView = (ListLayoutEx)findViewById(R.id.classifyHotList);
		// Each list gets its page code, the category title and the query URL it loads from.
		mHotListView.init(210, mCategoryInfo.title, mCategoryInfo.queryUrl);
		mNewListView = (ListLayoutEx)findViewById(R.id.classifyNewList);
		mNewListView.init(220, mCategoryInfo.title, mCategoryInfo.queryUrl);

		mTypeHot = (TextView) findViewById(R.id.classifyContentHot);
		mTypeHot.setText(getResources().getString(
				R.string.classify_content_hot));	
		mTypeHot.setTextColor(getResources().getColor(
				R.color.classify_hot_text_color));
		mTypeHot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when the other page is showing, so repeated taps on the active tab do
				// not re-snap or re-report.
				if (viewType == 220) {
					viewType = 210;
					switchTo(viewType);
					// Loads data only on the first visit, when the list's dataList is still null;
					// later visits keep what was already fetched.
					if (mHotListView.listView.dataList == null) {
						mHotListView.listView.getDataInfo();
					}
				}
			}
		});

		mTypeNew = (TextView) findViewById(R.id.classifyContentNew);
		mTypeNew.setText(getResources().getString(R.string.classify_content_new));
		mTypeNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewType == 210) {
					viewType = 220;
					switchTo(viewType);
					
					if (mNewListView.listView.dataList == null) {
						mNewListView.listView.getDataInfo();
					}
				}
			}
		});
		mOptbtnState = (ImageView) findViewById(R.id.classifyContentOptState);
		
		mTitleView = (CommonTitleView) findViewById(R.id.titleView);
		mTitleView.updateTitle(mCategoryInfo.title, this);
		
		mScrollLayout = (ScrollLayout)findViewById(R.id.ClassifyContntScrollLayout);
		mScrollLayout.setOnScrollPageChangeListener(this);

		// Records the initial hot-page view; later page changes through tabs are reported by
		// switchTo.
		StatReporter.getInstance().reportBrowseView(210, mCategoryInfo.title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware search key to the title view's search instead of the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			mTitleView.onSearchKeyClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		hidden();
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
	protected void onDestroy() {
		// The lists can be null here when onCreate finished early on bad extras.
		if (mNewListView != null) {
			mNewListView.onDestroy();
		}
		if (mHotListView != null) {
			mHotListView.onDestroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Maps 210 to screen 0 and anything else to screen 1 before snapping, then reports the newly
	 * shown page.
	 */
	final void switchTo(int viewType) {
		this.viewType = viewType;
		changeButtonStates(viewType);
		int curScreen = viewType == 210 ? 0 : 1;
		mScrollLayout.snapToScreen(curScreen);
		StatReporter.getInstance().reportBrowseView(viewType, mCategoryInfo.title);
	}
	/**
	 * Called after a swipe has already moved the page, so it updates only the state and tab
	 * styling; it neither snaps, loads data nor reports.
	 */
	public void classifyOperationChanged(int viewType) {
		if (viewType != this.viewType) {
			this.viewType = viewType;
			changeButtonStates(viewType);
		}	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
