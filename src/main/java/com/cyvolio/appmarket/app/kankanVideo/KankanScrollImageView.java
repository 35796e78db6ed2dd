/*
 * Shows a banner carousel that recycles three image views: the middle child holds item curPage and
 * its neighbours hold the items before and after it, wrapping at the ends. After each page change,
 * a delayed message rebinds all three children and snaps back to the middle without a callback, so
 * the carousel can keep scrolling in either direction. A weakly bound handler posts an
 * auto-advance every 4000 ms, which touches and manual page changes pause or restart. Thumbnails
 * that arrive later are matched by URL to whichever child shows that item at the time.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanItemInfo;
import com.cyvolio.appmarket.app.ui.ScrollLayoutNew;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.OnThumbnailListener;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.helper.NetworkStateHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 封装 scrollimageview widget
 */
public class KankanScrollImageView extends RelativeLayout implements ScrollLayoutNew.OnScrollPageChangeListener,
        ScrollLayoutNew.OnScrollPageTouchListener, OnThumbnailListener {
    private static final int GETDATA = 0x0000000a;
    private static final int FLUSH_PAGE = 0x0000000b;
    private static final int RELOADINGIMAGE = 0x0000000c;
    /**
     * Banner height in pixels; 0 means not yet computed, and flushPage computes it only once, from
     * the screen width.
     */
    private int height = 0;
    private ScrollLayoutNew mPageImage;
    private LinearLayout mPageControl;
    private boolean canPageScroll;
    /**
     * This view's own copy of the items set by setKankanHomepageData; curPage indexes into it.
     */
    List mResultList;
    /**
     * Item count, or 0 before any data; the wraparound arithmetic is taken modulo this value.
     */
    private int mPageNum;
    private static final int SCROLL_IMAGE_FLUSH_TIME = 4000;
    private static final int SCROLL_IMAGE_FLUSH_MSG = 0x00000000;
    /**
     * Index of the item in the middle child; every rebuild resets it to 0.
     */
    int curPage;
    /**
     * Until data arrives, each child shows the default image and has no touch listener.
     */
    private boolean hasRecevierData;
    /**
     * False from a page change until the delayed rebind in dosomething has run.
     */
    public boolean animationFinishFlag = true;
    public LocalHandler flushImageHandler = new LocalHandler(this);

    public static class LocalHandler extends Handler {

        /**
         * Held weakly so pending delayed messages do not keep the view alive; once it is
         * collected, messages are dropped unhandled.
         */
        WeakReference mReference;

        public LocalHandler(KankanScrollImageView homePage) {
            mReference = new WeakReference(homePage);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KankanScrollImageView homePage = (KankanScrollImageView) mReference.get();
            if (homePage != null) {
                switch (msg.what) {
                    case SCROLL_IMAGE_FLUSH_MSG:
                        homePage.flushScrollImage();
                        break;
                    case GETDATA:
                        break;
                    case FLUSH_PAGE:
                        homePage.flushPage();
                        break;
                    case RELOADINGIMAGE:
                        // 如果获取图片不可用,则1s后取重新更新该组图片
                        ThumbnailManager.getThumbnail((String) msg.obj, true, homePage);
                        break;
                    case 123:
                        homePage.dosomething();
                        break;
                }
            }
        }
    }

    public KankanScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        flushImageHandler.sendEmptyMessageDelayed(GETDATA, 300);
    }

    /**
     * Rebuilds both rows from mResultList. With no items it makes one child with the default
     * image. With N items it makes three children for items N-1, 0 and 1 (for N=5 these are 4, 0
     * and 1) and shows the middle one. Auto-advance is paused and canPageScroll is false while the
     * rows are rebuilt.
     */
    final void flushPage() {
        stopFlushScrollImage();
        canPageScroll = false;
        int scrollImageCount = getScrollImageTotal();
        if (scrollImageCount == 0) {
            scrollImageCount = 1;
            mPageNum = 0;
        } else {
            mPageNum = scrollImageCount;
            scrollImageCount = 3;
        }
        // 移除 上个版本的父View
        mPageImage.removeAllViews();
        mPageControl.removeAllViews();
        if (height == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            double scropimageWtoH = 2.34;
            // Keeps a 2.34:1 width-to-height ratio; for example, a 1080-pixel-wide screen gives
            // 1080 / 2.34 = 461 after truncation.
            height = (int) (dm.widthPixels / scropimageWtoH);
            mPageImage.setMinimumHeight(height);
        }
        ImageView imageView;
        int index;
        for (int i = 0; i < scrollImageCount; i++) {
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
            imageView.setMinimumHeight(height);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            if (mPageNum != 0) {
                index = (mPageNum + i - 1) % mPageNum;
            } else {
                index = 0;
            }
            imageView.setTag(index);

            if (!hasRecevierData) {
                imageView.setImageResource(R.drawable.kankan_scrollimage_default);
            } else {
                Bitmap bitmap = getScrollImage(index, true);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.kankan_scrollimage_default);
                }
                // Consumes every touch: down pauses auto-advance, and up resumes it and opens the
                // detail page for item curPage, the one in the middle child.
                imageView.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            onScrollPageTouch(true);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            onScrollPageTouch(false);
                            if (mResultList != null && mResultList.size() != 0) {
                                KankanItemInfo mKankanScrollImageInfo = (KankanItemInfo) mResultList.get(curPage);
                                KankanUtil.swapToKankanDetail(getContext(), mKankanScrollImageInfo);
                            }
                        }
                        return true;
                    }
                });
            }
            mPageImage.addView(imageView);
        }
        mPageImage.snapToScreenFastWithoutCallBack(1);
        // Indicator dots appear only for two or more items, with the first one selected to match
        // curPage 0.
        if (mPageNum > 1) {
            for (int i = 0; i < mPageNum; i++) {
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                int mPadding = CommonUtil.dpToPx(getContext(), 2.0F);
                imageView.setPadding(mPadding, mPadding, mPadding, mPadding);
                imageView.setImageResource(R.drawable.kankan_image_control_bg_default);
                imageView.setSelected(false);
                mPageControl.addView(imageView);
            }
            mPageControl.getChildAt(0).setSelected(true);
        }
        startFlushScrollImage();
        canPageScroll = true;
        curPage = 0;
    }

    /**
     * Rebinds the three children around curPage; with curPage 0 and five items they show items 4,
     * 0 and 1. Adding mPageNum before the modulo keeps the index for child 0 non-negative.
     */
    private void flushScrollView() {
        int index;
        Bitmap bitmap;
        ImageView mImageView;
        for (int i = 0; i < 3; i++) {
            mImageView = (ImageView) mPageImage.getChildAt(i);
            if (!hasRecevierData) {
                mImageView.setImageResource(R.drawable.kankan_scrollimage_default);
            } else {
                index = (curPage + i - 1 + mPageNum) % mPageNum;
                bitmap = getScrollImage(index, true);
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                } else {
                    mImageView.setImageResource(R.drawable.kankan_scrollimage_default);
                }
            }
        }
    }

    /**
     * Fetches an item's thumbnail sized to the screen width and the banner height. With
     * isAddListener true, this view is passed as the OnThumbnailListener, the role onGetThumbnail
     * fills. A null result leaves the caller on the default image.
     */
    private Bitmap getScrollImage(int index, boolean isAddListener) {
        Bitmap bitmap = null;
        KankanItemInfo mKankanScrollImageInfo;
        if (mResultList != null && mResultList.size() != 0 && mResultList.size() >= index) {
            mKankanScrollImageInfo = (KankanItemInfo) mResultList.get(index);
            if (isAddListener) {
                bitmap = ThumbnailManager.getThumbnailWithDisk(mKankanScrollImageInfo.mIconUrlStr, this,
                        CommonUtil.getScreenWidth(), height);
            } else {
                bitmap = ThumbnailManager.getThumbnailWithDisk(mKankanScrollImageInfo.mIconUrlStr, null,
                        CommonUtil.getScreenWidth(), height);
            }
            if (bitmap == null) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Returns 0 for a null or empty list, which flushPage treats as the no-data case.
     */
    private int getScrollImageTotal() {
        int scrollImageTotal = 0;
        if (mResultList != null && mResultList.size() != 0) {
            scrollImageTotal = mResultList.size();
        }
        return scrollImageTotal;
    }

    /**
     * Builds the layout right away, so the default image shows before any data arrives.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.kankan_scroll_image_layout, this);
        mPageImage = (ScrollLayoutNew) view.findViewById(R.id.image_scrollLayout);
        mPageImage.setOnScrollPageChangeListener(this);
        mPageImage.setOnScrollPageTouchListener(this);
        mPageControl = (LinearLayout) view.findViewById(R.id.page_control_ll);
        flushPage();

    }

    /**
     * whereToGo 0 steps back and 2 steps forward, with wraparound; for example, five items and
     * curPage 0 going back gives (0 - 1 + 5) % 5 = 4. The children are rebound only after a delay
     * capped at 300 ms, which lets the slide finish first, and the auto-advance timer restarts
     * from 4000 ms.
     */
    @Override
    public void OnScrollPageChanged(int whereToGo) {
        if (whereToGo == 0) {
            curPage = (curPage - 1 + mPageNum) % mPageNum;
        } else if (whereToGo == 2) {
            curPage = (curPage + 1) % mPageNum;
        }

        if (mPageNum > 1) {
            ImageView imageView;
            for (int i = 0; i < mPageNum; i++) {
                imageView = (ImageView) mPageControl.getChildAt(i);
                if (i != curPage) {
                    imageView.setSelected(false);
                } else {
                    imageView.setSelected(true);
                }
            }
        }
        int msecond = NetworkStateHelper.getDelayTime(getContext());
        // 延迟最多300毫秒
        if (300 <= msecond) {
            msecond = 300;
        }
        flushImageHandler.sendEmptyMessageDelayed(123, msecond);
        animationFinishFlag = false;
        restartFlushScrollImage();
    }

    /**
     * Runs on message 123 after a page change. It rebinds the children to the new curPage,
     * recentres on child 1 without firing OnScrollPageChanged, and marks the animation finished.
     */
    public void dosomething() {
        flushScrollView();
        mPageImage.snapToScreenFastWithoutCallBack(1);
        animationFinishFlag = true;
    }

    @Override
    protected void finalize() throws Throwable {
        onDestory();
        super.finalize();
    }

    /**
     * Moves to child 2, the next item, and schedules itself again, so it repeats every 4000 ms
     * until stopFlushScrollImage removes the pending message.
     */
    public void flushScrollImage() {
        mPageImage.snapToScreen(2);
        flushImageHandler.sendEmptyMessageDelayed(SCROLL_IMAGE_FLUSH_MSG, SCROLL_IMAGE_FLUSH_TIME);
    }

    public boolean isAnimationFinish() {
        return animationFinishFlag;
    }

    /**
     * Stops auto-advance and detaches from the scroll layout; finalize calls it too.
     */
    public void onDestory() {
        stopFlushScrollImage();
        mPageImage.setOnScrollPageChangeListener(null);
        mPageImage.setOnScrollPageTouchListener(null);
    }

    /**
     * Finds the item by URL, ignoring case; if none matches, index ends equal to the list size and
     * nothing changes. A failed load asks the handler to retry the same URL after 1000 ms with
     * this view as the listener, so a URL that keeps failing is retried every second for as long
     * as the view exists.
     */
    @Override
    public void onGetThumbnail(int taskId, boolean success, String url, Bitmap bitmap) {
        if (success) {
            if (mResultList != null && mResultList.size() != 0) {
                KankanItemInfo mKankanScrollImageInfo;
                ImageView imageView;
                Iterator ii = mResultList.iterator();
                int index = 0;
                while (ii.hasNext()) {
                    mKankanScrollImageInfo = (KankanItemInfo) ii.next();
                    if (!mKankanScrollImageInfo.mIconUrlStr.equalsIgnoreCase(url)) {
                        index++;
                    } else {
                        break;
                    }
                }
                // Item curPage sits in child 1, e.g. curPage 2 and index 3 gives child 2. Only
                // items curPage-1 to curPage+1, wrapped around, map onto a child.
                if (index < mResultList.size()) {
                    for (int mIndexViewID = 0; mIndexViewID < 3; mIndexViewID++) {
                        if ((curPage + mIndexViewID - 1 + mPageNum) % mPageNum == index) {
                            imageView = (ImageView) mPageImage.getChildAt(mIndexViewID);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        } else {
            Message msg = flushImageHandler.obtainMessage(RELOADINGIMAGE, url);
            flushImageHandler.sendMessageDelayed(msg, 1000L);
        }
    }

    /**
     * Touch start pauses auto-advance; release restarts it only when canPageScroll is set, and it
     * is not set during a rebuild.
     */
    @Override
    public void onScrollPageTouch(boolean start) {
        if (start) {
            stopFlushScrollImage();
        } else {
            if (canPageScroll) {
                restartFlushScrollImage();
            }
        }
    }

    /**
     * Drops any pending auto-advance before posting a new one, so only one step is queued and the
     * 4000 ms count starts from now.
     */
    public void restartFlushScrollImage() {
        if (flushImageHandler.hasMessages(SCROLL_IMAGE_FLUSH_MSG)) {
            flushImageHandler.removeMessages(SCROLL_IMAGE_FLUSH_MSG);
        }
        flushImageHandler.sendEmptyMessageDelayed(SCROLL_IMAGE_FLUSH_MSG, SCROLL_IMAGE_FLUSH_TIME);
    }

    /**
     * Copies the items into this view's own list and rebuilds; list must not be null, since addAll
     * reads it.
     */
    public void setKankanHomepageData(List list) {
        if (mResultList == null) {
            mResultList = new ArrayList();
        }
        mResultList.clear();
        mResultList.addAll(list);
        hasRecevierData = true;
        flushPage();
    }

    /**
     * Posts without removing an earlier message; flushPage calls it right after
     * stopFlushScrollImage has cleared the queue.
     */
    public void startFlushScrollImage() {
        flushImageHandler.sendEmptyMessageDelayed(SCROLL_IMAGE_FLUSH_MSG, SCROLL_IMAGE_FLUSH_TIME);
    }

    public void stopFlushScrollImage() {
        flushImageHandler.removeMessages(SCROLL_IMAGE_FLUSH_MSG);
    }
}
