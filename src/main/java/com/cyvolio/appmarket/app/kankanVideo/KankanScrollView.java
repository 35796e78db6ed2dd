/*
 * Lays out the video home page as one inflated column inside a vertical scroll: the banner at the
 * top, then one KankanSectionGridView per section. freshView stores the page data, passes the
 * banner list to the banner and appends the sections. Touches that land on the banner are not
 * intercepted, so the carousel receives them.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanHomepageInfo;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanSectionInfo;
import com.cyvolio.appmarket.util.CommonUtil;

/**
 * 看看视频主页ScrollView
 */
public class KankanScrollView extends ScrollView {
    private LinearLayout mContentll;
    private KankanScrollImageView mScrollImageView;
    private KankanHomepageInfo mHomePageInfo;
    public KankanScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    /**
     * Appends a grid for each section after the views already in the column; nothing is removed
     * here, so each call adds another set.
     */
    private void freshSectionView() {
        if (mHomePageInfo != null && mHomePageInfo.mSectionInfos != null && mHomePageInfo.mSectionInfos.size() != 0) {
            for (int i = 0; i < mHomePageInfo.mSectionInfos.size(); i++) {
                KankanSectionInfo secInfo = (KankanSectionInfo) mHomePageInfo.mSectionInfos.get(i);
                KankanSectionGridView sectionview = new KankanSectionGridView(getContext(), secInfo);
                sectionview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                mContentll.addView(sectionview);
            }
        }

    }

    private void initUI() {
        mContentll = (LinearLayout) inflate(getContext(), R.layout.kankan_scroll_layout, null);
        mScrollImageView = (KankanScrollImageView) mContentll.findViewById(R.id.scrollimageview);
        addView(mContentll);
    }

    /**
     * A null or empty banner list leaves the banner showing its previous items.
     */
    public void freshScrollImageView() {
        if (mHomePageInfo != null && mHomePageInfo.mScrollImageInfos != null
                && mHomePageInfo.mScrollImageInfos.size() != 0) {
            mScrollImageView.setKankanHomepageData(mHomePageInfo.mScrollImageInfos);
        }
    }

    public void freshView(KankanHomepageInfo homePageInfo) {
        mHomePageInfo = homePageInfo;
        freshScrollImageView();
        freshSectionView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //触摸落在滚动图片区域内时不拦截，让图片自己滑动;
        int scrollBottomY =  mScrollImageView.getBottom();
        CommonUtil.log("testsetup", "ScrollImageBottom:" + scrollBottomY + " | EventY:" + ev.getY() + " | scrollY:"
                + getScrollY());
        // ev.getY() plus getScrollY() is the touch position in content coordinates. With the
        // banner bottom at 461 and scrollY 100, a touch at y 200 gives 300, which is above the
        // bottom, so it is not intercepted; a touch at y 400 gives 500 and goes to normal scroll
        // handling.
        if ((int) ev.getY() + getScrollY() < scrollBottomY && getScrollY() < scrollBottomY) {
            return false;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

}
