/*
 * Inflates the home page's four-button topic area and wires each button to a click handler that
 * first reports a stat event and then navigates. The game and software buttons start
 * TopicForSoftAndGameActivity with a page-type extra and a slide transition. The other two build a
 * SubCategoryInfo by hand and pass it to ClassifyClickHandler. The inflated area consumes every
 * touch, so nothing beneath it receives one.
 */
package com.cyvolio.appmarket.app.tab.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.tab.classify.ClassifyClickHandler;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForSoftAndGameActivity;
import com.cyvolio.appmarket.classify.model.SubCategoryInfo;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

/**
 * 首页的专题入口区域<br>
 * 共有四个按钮，其中两个入口链接到TopicForSoftAndGameActivity，另外两个交给ClassifyClickHandler处理
 * 
 */
public class HomePageTopicHeadView extends RelativeLayout {

	/**
	 * Extra key under which the button handlers store the page value, for example GAME_PAGE for
	 * the game button.
	 */
	public static final String PAGE_TYPE = "type";
	public static final String GAME_PAGE = "game";
	public static final String SOFTWARE_PAGE ="software";
	public static final String ESSENTIAL_PAGE = "essential";
	public static final String READ_PAGE = "read";

	private View gameBtn;
	private View softwareBtn;
	private View bigGameBtn;
	private View topicBtn;

	/**
	 * This constructor builds the button area as soon as the superclass has set up the view.
	 */
	public HomePageTopicHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	private void initUI() {
		// Passing this as the root attaches the layout to this view and returns it, so the
		// findViewById lookups below search the inflated children.
		View topicView = inflate(getContext(),
				R.layout.view_home_tab_topic, this);
		
		// 阻止点击事件透下去，效果是这个区域内任何一个event都被这个view自己收了
		topicView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 返回true表示消费事件
				return true;
			}
		});

		// 游戏专题
		gameBtn = topicView.findViewById(R.id.home_tab_topic_button_game);
		gameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatEvents.reportGameTopicClick(getContext());
				Intent intent = new Intent(getContext(),
						TopicForSoftAndGameActivity.class);
				intent.putExtra(PAGE_TYPE, GAME_PAGE);
				// The cast below requires an Activity context; with any other context the click
				// throws ClassCastException after the activity has already been started.
				getContext().startActivity(intent);
				 ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right,
				 R.anim.slide_out_left);
			}
		});

		// 软件专题
		softwareBtn = topicView.findViewById(R.id.home_tab_topic_button_software);
		softwareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatEvents.reportSoftwareTopicClick(getContext());
				Intent intent = new Intent(getContext(),
						TopicForSoftAndGameActivity.class);
				intent.putExtra(PAGE_TYPE, SOFTWARE_PAGE);
				getContext().startActivity(intent);
				 ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right,
				 R.anim.slide_out_left);
			}
		});

		// 单机游戏
		bigGameBtn = topicView.findViewById(R.id.home_tab_topic_button_big_game);
		bigGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
						
				StatEvents.reportBigGameClick(getContext());
						
				// The category is assembled locally from fixed values, with its title taken from a
				// string resource, and then handed over as if it were a chosen subcategory.
				SubCategoryInfo c = new SubCategoryInfo();
				c.iconUrl = "abcd";
				c.queryUrl = "http://a.appmarket.example/queryExternalList?type=muzhiwanGpk";
				c.specialType = "muzhiwanGpk";
				c.title = CommonUtil
						.getString(R.string.tab_classify_subcategory_console_game);
						
				ClassifyClickHandler.handleSpecialClassify(getContext(), c);
			}
		});

		// 专题列表
		topicBtn = topicView
				.findViewById(R.id.home_tab_topic_button_popular_game);
		topicBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				StatEvents.reportTopicListClick(getContext());
				// Only queryUrl and topType are set, so handleTopClassify receives every other
				// field at its default.
				SubCategoryInfo c = new SubCategoryInfo();
				c.queryUrl = "http://a.appmarket.example/topic/list";
				c.topType = "topic";
				ClassifyClickHandler.handleTopClassify(getContext(), c);
			}
		});
	}
}
