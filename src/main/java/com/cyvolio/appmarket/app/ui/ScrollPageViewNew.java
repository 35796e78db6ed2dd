/*
 * A banner carousel that fetches a recommendation list, shows it as a looping strip of three image
 * slots, auto-advances every 4 s and opens the entry that is tapped. Construction builds a
 * placeholder page and posts a data request 300 ms later; OnResponse stores the list and calls
 * flushPage, which rebuilds the slots and the dot indicator. Each page change moves curPage and
 * refreshes the dots. Shortly after, dosomething refills the slots around curPage and jumps back
 * to the middle slot, so a neighbour page is always on either side. Auto-scroll ticks, request
 * retries and thumbnail reloads all pass through flushImageHandler's message queue.
 */
package com.cyvolio.appmarket.app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.kankanVideo.KankanUtil;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanItemInfo;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.MuzhiwanHelper;
import com.cyvolio.appmarket.app.topic.TopicActivity;
import com.cyvolio.appmarket.app.topic.TopicDetailActivity;
import com.cyvolio.appmarket.classify.model.PageInfo;
import com.cyvolio.appmarket.query.RecommendListener;
import com.cyvolio.appmarket.query.RecommendQuery;
import com.cyvolio.appmarket.query.RecommendRequestParams;
import com.cyvolio.appmarket.query.RecommendResult;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.OnThumbnailListener;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.helper.NetworkStateHelper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ScrollPageViewNew extends RelativeLayout implements ScrollLayout$OnScrollPageChangeListener, ScrollLayout$OnScrollPageTouchListener,
		ScrollLayoutNew.OnScrollPageChangeListener, ScrollLayoutNew.OnScrollPageTouchListener, RecommendListener, OnThumbnailListener {

	private ScrollLayoutNew mPageImage;
	private LinearLayout mPageControl;
	private int mPageNum;
	/**
	 * PageInfo entries from the last successful response, indexed by page number; null until the
	 * first success.
	 */
	List mResultList;
	/**
	 * Becomes true after the first successful response; until then every slot shows the
	 * placeholder drawable and gets no touch handler.
	 */
	private boolean hasRecevierData;
	/**
	 * 本页面滚动间隔时间；
	 */
	private static final int SCROLL_IMAGE_FLUSH_TIME = 4000;

	private static final int MSG_SCROLL_IMAGE_FLUSH = 0;
	private static final int MSG_GET_DATA = 10;
	private static final int MSG_FLUSH_PAGE = 11;
	private static final int MSG_RELOAD_IMAGE = 12;
	/**
	 * Banner height in pixels, computed once from the screen width; 0 means it has not been
	 * measured yet. It is also the target height for thumbnail loads.
	 */
	private int height = 0;

	/**
	 * initView already runs flushPage with no data, which builds one placeholder slot; the delayed
	 * MSG_GET_DATA then starts the first query.
	 */
	public ScrollPageViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		// 首次进入延迟请求数据
		flushImageHandler.sendEmptyMessageDelayed(MSG_GET_DATA, 300);
	}

	/**
	 * One auto-scroll tick: animates to slot 2, the next page, then queues the next tick 4 s
	 * later.
	 */
	public void flushScrollImage() {
		mPageImage.snapToScreen(2);
		flushImageHandler.sendEmptyMessageDelayed(MSG_SCROLL_IMAGE_FLUSH,
				SCROLL_IMAGE_FLUSH_TIME);
	}
	/**
	 * Index in mResultList of the page shown in the middle slot (slot 1); reset to 0 by flushPage.
	 */
	int curPage;

	/**
	 * Removes any pending tick before posting a new one, so repeated touches and page changes
	 * leave only one timer queued.
	 */
	public void restartFlushScrollImage() {
		if (flushImageHandler
				.hasMessages(MSG_SCROLL_IMAGE_FLUSH))
			flushImageHandler
					.removeMessages(MSG_SCROLL_IMAGE_FLUSH);
		flushImageHandler.sendEmptyMessageDelayed(
				MSG_SCROLL_IMAGE_FLUSH,
				SCROLL_IMAGE_FLUSH_TIME);
	}

	/**
	 * Posts without removing a pending tick; flushPage calls stopFlushScrollImage first, so only
	 * one tick is queued.
	 */
	public void startFlushScrollImage() {
		flushImageHandler.sendEmptyMessageDelayed(
				MSG_SCROLL_IMAGE_FLUSH,
				SCROLL_IMAGE_FLUSH_TIME);
	}

	public void stopFlushScrollImage() {
		flushImageHandler.removeMessages(MSG_SCROLL_IMAGE_FLUSH);
	}

	final void flushPage() {
		// Auto-scroll is stopped and touch-restart disabled while the children are being replaced.
		stopFlushScrollImage();
		canPageScroll = false;
		int scrollImagetotal = getScrollImageTotal();
		// An empty list keeps one placeholder slot and leaves mPageNum as it was; otherwise
		// mPageNum becomes the list size and three slots (previous, current, next) are built.
		if (scrollImagetotal == 0) {
			// 无数据时保留一个占位view
			scrollImagetotal = 1;
		} else {
			mPageNum = scrollImagetotal;
			scrollImagetotal = 3;
		}

		mPageImage.removeAllViews();
		mPageControl.removeAllViews();

		// The context must be an Activity for this cast. Example: a 1080 px wide screen gives 1080
		// / 2.72 = 397 px.
		if (height == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			final int imageW = dm.widthPixels;

			final double heighImgWeight = 2.72;
			height = (int) (imageW / heighImgWeight);
			mPageImage.setMinimumHeight(height);
		}

		for (int i = 0; i < scrollImagetotal; i++) {
			ImageView image = new ImageView(getContext());
			image.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			image.setMinimumHeight(height);
			image.setScaleType(ImageView.ScaleType.FIT_START);
			// Slot i shows page (mPageNum + i - 1) % mPageNum. With 5 pages, slots 0, 1, 2 show
			// pages 4, 0, 1, so the middle slot matches the curPage of 0 set at the end. mPageNum
			// 0 keeps index 0 and avoids a division by zero.
			int index = 0;
			if (mPageNum != 0) {
				index = (mPageNum + i - 1) % mPageNum;
			}
			image.setTag(index);

			if (!hasRecevierData) {
				image.setImageResource(2130837604);
			} else {
				// This view is passed as the thumbnail listener, so a bitmap that is not ready yet
				// shows the placeholder until onGetThumbnail sets it.
				Bitmap bitmap = getScrollImage(index, true);
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					image.setImageResource(2130837604);
				}
				
				// A press pauses auto-scroll and a release resumes it, then opens the page at
				// curPage rather than this slot's tag, because the visible middle slot always
				// shows curPage. pageType 0 is treated as 60 (generic web page), and 70 opens a
				// video detail from pageData. Every tap is reported. Returning true consumes the
				// whole gesture.
				image.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							onScrollPageTouch(true);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							onScrollPageTouch(false);
							if (mResultList != null && mResultList.size() != 0) {
								PageInfo info = (PageInfo) mResultList
										.get(curPage);
								String pageUrl = info.pageUrl;
								String title = info.title;
								int pageType = info.pageType;

								if (pageType == 0) {
									pageType = 60;
								}
								if (pageType == 70) {
									swapToKankan(info.pageData);
								} else {
									swapToPage(pageUrl, pageType, title);
								}
								StatReporter.getInstance()
										.reportBrowseRecommend(pageUrl);
							}
						}
						return true;
					}
				});
			}
			mPageImage.addView(image);
		}
		// Shows the middle slot without the page-change callback, so curPage is not moved.
		mPageImage.snapToScreenFastWithoutCallBack(1);
		
		// Dots are built only for more than one page; the first dot is selected to match curPage
		// 0.
		if (mPageNum > 1) {
			for (int i = 0; i < mPageNum; i++) {
				ImageView ctrII = new ImageView(getContext());
				ctrII.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				int padding = CommonUtil.dip2px(getContext(), 4);
				ctrII.setPadding(padding, padding, padding, padding);
				ctrII.setImageResource(2130837692);
				ctrII.setSelected(false);
				mPageControl.addView(ctrII);
			}
			mPageControl.getChildAt(0).setSelected(true);
		}
		startFlushScrollImage();
		canPageScroll = true;
		curPage = 0;
	}

	/**
	 * False while flushPage rebuilds the slots; a touch release then does not restart the timer.
	 */
	private boolean canPageScroll;

	/**
	 * 不断更新view，配合左右滚动更新图片；
	 */
	private void flushScrollView() {
		// Assumes three children exist, which holds only after a flushPage with data. Each slot
		// gets page curPage - 1, curPage or curPage + 1, wrapped. Example with 5 pages and curPage
		// 0: slot 0 gets (0 + 0 - 1 + 5) % 5 = 4. Adding mPageNum keeps the left operand
		// non-negative.
		for (int i = 0; i < 3; i++) {
			final ImageView image = (ImageView) mPageImage.getChildAt(i);
			if (!hasRecevierData) {
				image.setImageResource(2130837604);
			} else {
				final int index = (curPage + i - 1 + mPageNum) % mPageNum;
				Bitmap bitmap = getScrollImage(index, true);
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					image.setImageResource(2130837604);
				}
			}
		}
	}

	/**
	 * Starts a single recommendation query; its result arrives in OnResponse.
	 */
	final void getData() {
		RecommendRequestParams p = new RecommendRequestParams();
		p.bar = "11";
		RecommendQuery q = new RecommendQuery(p, this);
		q.execute();		
	}

	/**
	 * Field initializers run right after super(), so this handler already exists when the
	 * constructor's initView calls flushPage, which uses it.
	 */
	public ScrollPageViewNew$LocalHandler flushImageHandler = new ScrollPageViewNew$LocalHandler(this);

	@Override
	public void onScrollPageTouch(boolean isTouch) {
		// A touch release restarts the timer only when canPageScroll is set, so a release during a
		// rebuild does not start auto-scroll.
		if (isTouch) {
			stopFlushScrollImage();
		} else if (canPageScroll) {
			restartFlushScrollImage();
		}
	}

	/**
	 * Returns the cached or disk bitmap for the page, or null. With isGoto true, this view is
	 * registered as listener so a load still in progress reports through onGetThumbnail. The
	 * target size is 312 dp wide by height.
	 */
	private Bitmap getScrollImage(int index, boolean isGoto) {
		Bitmap bitmap = null;
		if (mResultList != null && mResultList.size() != 0
				&& mResultList.size() >= index) {
			PageInfo pageInfo = (PageInfo) mResultList.get(index);
			if (isGoto) {
				bitmap = ThumbnailManager.getThumbnailWithDisk(
						pageInfo.picUrl, this,
						CommonUtil.dip2px(getContext(), 312), height);
			} else {
				bitmap = ThumbnailManager.getThumbnailWithDisk(
						pageInfo.picUrl, null,
						CommonUtil.dip2px(getContext(), 312), height);
			}

			if (bitmap == null) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	private int getScrollImageTotal() {
		if (mResultList != null && mResultList.size() != 0) {
			return mResultList.size();
		}
		return 0;
	}

	/**
	 * Inflates the layout into this view, hooks both scroll listeners to the ScrollLayoutNew and
	 * builds the placeholder page.
	 */
	private void initView() {
		View resview = LayoutInflater.from(getContext()).inflate(
				2130903140, this);

		mPageImage = (ScrollLayoutNew) resview.findViewById(2131362040);
		mPageImage.setOnScrollPageChangeListener(this);
		mPageImage.setOnScrollPageTouchListener(this);

		mPageControl = (LinearLayout) resview
				.findViewById(2131362041);

		flushPage();
	}

	/**
	 * Reads id, type, productId and title from the page's JSON data and opens the video detail.
	 * Any parse error or missing key is caught and ignored, so the tap then does nothing.
	 */
	final void swapToKankan(String data) {
		try {
			JSONObject itemData = new JSONObject(data);
			KankanItemInfo vi = new KankanItemInfo();

			String s = "id";
			vi.mId = itemData.getInt(s);
			vi.mType = itemData.getInt("type");
			vi.mProductId = itemData.getInt("productId");
			vi.mTitleStr = itemData.getString("title");
			KankanUtil.swapToKankanDetail(getContext(), vi);
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Maps pageType to a destination. 10, 11 and 12 switch main tabs 2, 3 and 1. 20, 21, 50 and 60
	 * open the in-app web page. 30 opens the topic list and 31 the topic detail. 40 and 80 open
	 * the app detail, 80 after formatting the url. 61 opens an external viewer. Other types do
	 * nothing.
	 */
	final void swapToPage(final String url, final int pageType, final String title) {
		switch (pageType) {
		case 10:
			MainActivity.selectTab(2);
			break;
		case 11:
			MainActivity.selectTab(3);
			break;
		case 12:
			MainActivity.selectTab(1);
			break;
		case 20:
			AppDetailActivity.startActvityForCommonWeb(getContext(), url, title);
			break;
		case 21:
			AppDetailActivity.startActvityForCommonWeb(getContext(), url, title);
			break;
		/** 专题 */
		case 30:
			TopicActivity.startActivity(getContext(), url);
			break;
		/** 专题详情 */
		case 31:
			TopicDetailActivity.startActivity(getContext(), url, title);
			break;
		case 40:
			AppDetailActivity.startActvity(getContext(), url);
			break;
		case 50:
			// A null or empty title falls back to a string resource; case 60 does the same with
			// another resource.
			String pageTitle = title;
			if(pageTitle == null || pageTitle.equalsIgnoreCase("")) {
				pageTitle = CommonUtil.getString(2131165399);
			}
			AppDetailActivity.startActvityForCommonWeb(getContext(), url, pageTitle);
			break;
		/** 通用web页 */
		case 60:
			String webTitle = title;
			if (webTitle == null || webTitle.equalsIgnoreCase("")) {
				webTitle = CommonUtil
						.getString(2131165400);
			}
			AppDetailActivity.startActvityForCommonWeb(getContext(), url, webTitle);
			break;
		/** 外部url */
		case 61:
			try {
				if (url != null && url.length() > 0) {
					String newurl = "";
					if (!url.startsWith("http://")
							&& !url.startsWith("HTTP://")
							&& !url.startsWith("https://")
							&& !url.startsWith("HTTPS://")) {
						newurl = "http://" + url;
					} else {
						newurl = url;
					}
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(newurl));
					getContext().startActivity(intent);
				}
			} catch (ActivityNotFoundException e) {
				CommonUtil.log("Data wrong", "Data wrong");
			}
			break;
		case 80:
		{
			String murl = MuzhiwanHelper.formatDetailUrl(url);
			AppDetailActivity.startActvity(getContext(), murl);
		}
			break;
		default:
			break;
		}		
	}

	@Override
	public void OnResponse(int requestId, int responseCode, RecommendResult result) {
		// HTTP 200 with returnCode 0 stores the list and rebuilds the pages. An empty list is
		// retried after 60 s, and any other outcome after 10 s.
		if (responseCode == 200 && result.returnCode == 0) {
			mResultList = result.recommendInfoList;
			hasRecevierData = true;
			if (mResultList.size() > 0)
				flushPage();
			else
				flushImageHandler.sendEmptyMessageDelayed(MSG_GET_DATA, 60000);
		}else
			flushImageHandler.sendEmptyMessageDelayed(MSG_GET_DATA, 10000);
	}

	@Override
	public void OnScrollPageChanged(int type) {
		// Type 0 means the strip moved to the left slot and type 2 to the right slot; the index
		// wraps. Example with 5 pages: from curPage 0, type 0 gives (-1 + 5) % 5 = 4, and from 4,
		// type 2 gives 5 % 5 = 0. Other types leave curPage unchanged.
		if (type == 0)
			curPage = (--curPage + mPageNum) % mPageNum;
		else if (type == 2)
			curPage = ++curPage % mPageNum;
				
		if (mPageNum > 1) {
			for (int i = 0; i < mPageNum; i++) {
				ImageView ctrII = (ImageView) mPageControl.getChildAt(i);
				if(i!=curPage){
			    	ctrII.setSelected(false);					
				}else{
			    	ctrII.setSelected(true);
				}
			}
		}
		// The slot refill (message 123) waits for the network-dependent delay, capped at 300 ms,
		// so the slide animation can finish first. animationFinishFlag stays false until the
		// refill runs.
		int time = NetworkStateHelper.getDelayTime(getContext());
		final int maxTime=300;
		time = maxTime>time?time:maxTime;		
		flushImageHandler.sendEmptyMessageDelayed(123, time);
		animationFinishFlag = false;
		restartFlushScrollImage();
	}

	public boolean animationFinishFlag = true;
	/**
	 * Refills the slots around the new curPage and jumps back to the middle slot without a
	 * callback, so the next swipe in either direction has a neighbour.
	 */
	public void dosomething() {		
		flushScrollView();
		mPageImage.snapToScreenFastWithoutCallBack(1);
		animationFinishFlag = true;
	}
	public boolean isAnimationFinish() {
		return animationFinishFlag;
	}
	/**
	 * Finds the loaded URL's list position (case-insensitive) and sets it on every slot 0 to 2
	 * that shows that page, using the same wrapped mapping as flushScrollView. A failed load is
	 * retried after 1 s.
	 */
	@Override
	public void onGetThumbnail(int requestId, boolean isSuccess, String url,
			Bitmap bitmap) {
		if (isSuccess) {
			if (mResultList != null && mResultList.size() != 0) {
				// If no entry matches, i ends at the list size, which no wrapped index can equal,
				// so no slot is updated.
				int i = 0;
				Iterator it = mResultList.iterator();
				while (it.hasNext()) {
					PageInfo pageInfo = (PageInfo) it.next();
					if (pageInfo.picUrl.equalsIgnoreCase(url)) {
						break;
					}
					i++;
				}

				// One bitmap can fill several slots: with a single page, all three slots map to
				// page 0.
				for (int curIndex = 0; curIndex <= 2; curIndex++) {
					if ((curPage + curIndex - 1 + mPageNum) % mPageNum != i) {
						continue;
					}
					final ImageView image = (ImageView) mPageImage
							.getChildAt(curIndex);
					image.setImageBitmap(bitmap);
				}
			}
		} else {
			flushImageHandler
					.sendMessageDelayed(flushImageHandler.obtainMessage(
							MSG_RELOAD_IMAGE, url), 1000);
		}
	}
}
