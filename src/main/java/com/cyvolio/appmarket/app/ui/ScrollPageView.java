/*
 * Shows a carousel of home-page images that pages itself automatically. The constructor builds one
 * placeholder page, then requests data after 300 ms through bg. OnResponse stores the item list
 * and rebuilds the pages in flushPage, and each image arrives either at once or later through
 * onGetThumbnail. All timing runs through one handler: auto-advance every 3500 ms, data retries,
 * and image retries. A touch pauses auto-advance, and a click routes by the item's tag id in
 * swapToPage.
 */
package com.cyvolio.appmarket.app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.c.a.i;
import com.cyvolio.appmarket.c.bg;
import com.cyvolio.appmarket.c.bi;
import com.cyvolio.appmarket.c.bj;
import com.cyvolio.appmarket.c.bk;
import com.cyvolio.appmarket.d.a_2;
import com.cyvolio.appmarket.util.ac;
import com.cyvolio.appmarket.util.ad;
import com.cyvolio.appmarket.util.v;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 首页滚动图片
 */

public class ScrollPageView extends RelativeLayout implements ScrollLayout.OnScrollPageChangeListener, ScrollLayout.OnScrollPageTouchListener, bi, ac {

	/**
	 * Holds the view only weakly, so queued delayed messages do not keep it alive; messages that
	 * arrive after it is collected are dropped.
	 */
	static class LocalHandler extends Handler {

		WeakReference mReference;

		public LocalHandler(ScrollPageView page) {

			mReference = new WeakReference(page);

		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScrollPageView scroller = (ScrollPageView) mReference.get();
			if (scroller == null) {
				return;
			}
			switch (msg.what) {
			case SCROLL_IMAGE_FLUSH_MSG:
				scroller.flushScrollImage();
				break;
			case GETDATA:
				scroller.getData();
				break;
			case FLUSH_PAGE:
				scroller.flushPage();
				break;
			case RELOADINGIMAGE:
				// Posted by onGetThumbnail after a failed load; the image URL is in msg.obj and is
				// requested again with this view as the callback.
				String imgUrl = (String) msg.obj;
				// 重新反复去获取
				v.a(imgUrl, true, scroller);
				break;
			default:
				break;
			}

		}
	}

	// 消息

	private final static int SCROLL_IMAGE_FLUSH_TIME = 3500;

	private final static int SCROLL_IMAGE_FLUSH_MSG = 0;
	private LocalHandler flushImageHandler;
	private ScrollLayout mPageImage;
	private LinearLayout mPageControl; // 已经选择的页面

	private int mPageNum;
	/**
	 * Stays false until a successful response; until then flushPage builds placeholder pages
	 * without click listeners.
	 */
	private boolean hasRecevierData;

	/**
	 * Is false while flushPage rebuilds, so lifting a finger during the rebuild does not restart
	 * auto-advance.
	 */
	private boolean canPageScroll;
	private final static int GETDATA = 0x0a;
	private final static int FLUSH_PAGE = 0x0b;
	private final static int RELOADINGIMAGE = 0x0c;

	private int height = 0;
	List<i> mResultList;

	public ScrollPageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		flushImageHandler = new LocalHandler(this);
		initView();
		// initView has already built a placeholder page; the first data request follows 300 ms
		// later.
		flushImageHandler.sendEmptyMessageDelayed(GETDATA, 300);
	}

	final void flushPage() {
		// The pending auto-advance message is removed here and posted again at the end, so a
		// rebuild does not queue a second one.
		stopFlushScrollImage();
		canPageScroll = false;
		// 动态生成布局
		int scrollImageCount = getScrollImageTotal();
		// With no items, one placeholder page is still built; mPageNum then becomes 1, so no page
		// dots are added.
		if (scrollImageCount == 0) {
			scrollImageCount += 1;
		}
		mPageImage.removeAllViews();
		mPageControl.removeAllViews();

		// Height is computed once from the screen width at a ratio of 1 to 2.72; for example, 1080
		// px wide gives 1080 / 2.72 = 397 px. The cast requires the view's context to be an
		// Activity.
		if (height == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			height = (int) (dm.widthPixels / 2.72);
			mPageImage.setMinimumHeight(height);
		}

		ImageView imageView;
		for (int i = 0; i < scrollImageCount; i++) {
			imageView = new ImageView(getContext());
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageView.setMinimumHeight(height);
			imageView.setScaleType(ImageView.ScaleType.FIT_START);
			// The tag stores the page index, which the click listener uses to pick the matching
			// entry in mResultList.
			imageView.setTag(i);
			if (hasRecevierData == false) {
				imageView.setImageResource(R.drawable.app_default_icon);
			} else {
				Bitmap btm = getScrollImage(i, true);
				if (btm != null) {
					imageView.setImageBitmap(btm);
				} else {
					imageView.setImageResource(R.drawable.app_default_icon);
				}
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mResultList == null || mResultList.size() == 0) {
							return;
						}
						i pitem = mResultList.get((Integer) v.getTag());
						String tagKey = pitem.c;
						int tagid = pitem.d;
						// A tag id of 0 is treated as 40, which opens the app detail page for
						// tagKey.
						if (tagid == 0) {
							tagid = 40;
						}

						swapToPage(tagKey, tagid);
						
						a_2.a().a(tagKey);
						
					}
				});
			}
			mPageImage.addView(imageView);
		}

		mPageNum = scrollImageCount;
		// Dots are added only when there is more than one page, and the first is selected to match
		// the starting screen.
		if (mPageNum > 1) {
			// 动态生成页面小标
			for (int i = 0; i < scrollImageCount; i++) {
				ImageView myview = new ImageView(getContext());
				myview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				int padding = ad.a(getContext(), 4.0f);
				myview.setPadding(padding, padding, padding, padding);
				myview.setImageResource(R.drawable.index_point_selector);
				myview.setSelected(false);
				mPageControl.addView(myview);

			}

			mPageControl.getChildAt(0).setSelected(true);

		}

		startFlushScrollImage();
		canPageScroll = true;

	}

	final void getData() {

		bj params = new bj();
		params.e = "11";

		bg data = new bg(params, this);
		data.a();
	}

	private Bitmap getScrollImage(int pos, boolean islistener) {
		Bitmap bitmap = null;
		if (mResultList != null && mResultList.size() != 0 && mResultList.size() >= pos) {
			i pitem = mResultList.get(pos);
			String img = pitem.b;
			// When islistener is true, this view is passed as the ac callback, which it implements
			// in onGetThumbnail; otherwise no callback is given.
			if (islistener) {
				bitmap = v.a(img, this, ad.b(), height);
			} else {
				bitmap = v.a(img, (ac) null, ad.b(), height);
			}

			if (bitmap == null) {
				bitmap = null;
			}
		}

		return bitmap;
	}

	private int getScrollImageTotal() {
		int count = 0;
		if (mResultList != null && mResultList.size() != 0) {
			count = mResultList.size();
		}
		return count;
	}

	private void initView() {
		// Inflating with this view as root attaches the layout directly inside it; flushPage at
		// the end builds the initial placeholder page.
		View parentView = LayoutInflater.from(getContext()).inflate(com.cyvolio.appmarket.R.layout.scroll_page_view, this);
		mPageImage = (ScrollLayout) parentView.findViewById(com.cyvolio.appmarket.R.id.scrollview_layout);
		mPageImage.setOnScrollPageChangeListener(this);
		mPageImage.setOnScrollPageTouchListener(this);

		mPageControl = (LinearLayout) parentView.findViewById(com.cyvolio.appmarket.R.id.pagecontrol);

		flushPage();
	}

	final void swapToPage(String tagKey, int tagid) {
		// Tag id 40 opens the detail page for tagKey, ids 10, 11 and 12 call MainActivity.a with
		// 2, 3 and 1, and 61 opens tagKey as a URL; any other id does nothing.
		switch (tagid) {
		case 40:
			AppDetailActivity.startActvity(getContext(), (String) tagKey);
			break;

		case 10:
			MainActivity.a(2);
			break;

		case 11:
			MainActivity.a(3);
			break;

		case 12:
			MainActivity.a(1);
			break;

		case 61:
			// 外部链接
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(tagKey));
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 没有可处理该链接的应用
			}
			break;
		}
	}

	@Override
	public void OnResponse(int what, int result, bk obj) {
		// Success requires result 200 and obj.a equal to 0. An empty list retries after 60 s; any
		// other outcome retries after 10 s.
		if (result == 200 && obj.a == 0) {
			mResultList = obj.c;
			// 先展示数据，在后台执行刷新
			hasRecevierData = true;
			if (mResultList.size() > 0) {
				// 展示页面
				flushPage();
			} else {
				flushImageHandler.sendEmptyMessageDelayed(GETDATA, 60 * 1000);
			}

		} else {
			flushImageHandler.sendEmptyMessageDelayed(GETDATA, 10 * 1000);
		}
	};

	@Override
	public void OnScrollPageChanged(int curPage) {
		// Highlights the dot for curPage, then restarts the timer so a manual swipe gets a full
		// 3500 ms before the next auto-advance.
		if (mPageNum > 1) {
			for (int i = 0; i < mPageNum; i++) {
				ImageView imagInde = (ImageView) mPageControl.getChildAt(i);
				if (i != curPage) {
					imagInde.setSelected(false);
				} else {
					imagInde.setSelected(true);
				}
			}
		}

		restartFlushScrollImage();
	}

	public void flushScrollImage() {

		int curPage = mPageImage.getCurScreen();
		int pageNum = mPageImage.getChildCount();

		// Wraps around: with 3 pages, page 2 goes to 0, which jumps back quickly instead of
		// scrolling through every page.
		curPage = (curPage + 1) % pageNum;
		if (curPage != 0) {
			mPageImage.snapToScreen(curPage);
		} else {
			mPageImage.snapToFirstScreenFast();
		}

		// Posts itself again, so advancing repeats every 3500 ms until stopFlushScrollImage
		// removes the message.
		flushImageHandler.sendEmptyMessageDelayed(SCROLL_IMAGE_FLUSH_MSG, SCROLL_IMAGE_FLUSH_TIME);
	}

	@Override
	public void onGetThumbnail(int what, boolean isRequest, String object, Bitmap bm) {
		if (isRequest == true) {
			// 刷新
			if (mResultList == null || mResultList.size() == 0) {
				return;
			}
			int count = 0;
			// Finds the index of the item whose image URL matches, ignoring case; that index
			// selects the page, because pages were added in list order.
			for (i pItem : mResultList) {
				if (pItem.b.equalsIgnoreCase(object)) {
					break;
				}
				count++;
			}
			ImageView imageView = (ImageView) mPageImage.getChildAt(count);
			imageView.setImageBitmap(bm);

		} else {
			// 请求失败,重新请求
			flushImageHandler.sendMessageDelayed(flushImageHandler.obtainMessage(RELOADINGIMAGE, object), 1000);
		}
	}

	@Override
	public void onScrollPageTouch(boolean istouch) {
		// A touch pauses auto-advance; releasing resumes it only once the pages are built.
		if (istouch == true) {
			stopFlushScrollImage();
		} else if (canPageScroll == true) {
			restartFlushScrollImage();
		}

	}

	public void restartFlushScrollImage() {
		// Removing before posting keeps a single pending auto-advance message.
		if (flushImageHandler.hasMessages(SCROLL_IMAGE_FLUSH_MSG)) {
			flushImageHandler.removeMessages(SCROLL_IMAGE_FLUSH_MSG);
		}
		flushImageHandler.sendEmptyMessageDelayed(SCROLL_IMAGE_FLUSH_MSG, SCROLL_IMAGE_FLUSH_TIME);

	}

	public void startFlushScrollImage() {
		flushImageHandler.sendEmptyMessageDelayed(SCROLL_IMAGE_FLUSH_MSG, SCROLL_IMAGE_FLUSH_TIME);
	}

	public void stopFlushScrollImage() {
		flushImageHandler.removeMessages(SCROLL_IMAGE_FLUSH_MSG);
	}
}
