/*
 * A swipeable gallery of URL images with a dot indicator. initData stores the URL list and the
 * start page, then builds one thumbnail view and one dot per URL and jumps to the start page.
 * OnScrollPageChanged moves the selected dot. Taps on the strip or on any image go to the
 * registered DetailImagesListener. loadImages and releaseImages act on every image view created so
 * far.
 */
package com.cyvolio.appmarket.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: ScrollViewImageWithUrls
 * @Description: 实现可滑动图片信息，图片使用URL
 */
public class ScrollViewImageWithUrls extends RelativeLayout implements ScrollLayout$OnScrollPageChangeListener {

    private ScrollLayout mPageImage;
    private LinearLayout mPageControl;    
    private int mPageNum;
    private int curIndex;
    private List mUrlList;
    private List mImageList = new ArrayList();
    
    public ScrollViewImageWithUrls(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        View resview = LayoutInflater.from(getContext()).inflate(2130903075, this);
        
        mPageImage = (ScrollLayout) resview.findViewById(2131361935);
        mPageImage.setOnScrollPageChangeListener(this);
        // The listener field is read at click time, so a listener set after construction still
        // receives taps.
        mPageImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(onDetailImagesClickListener != null) {
                    onDetailImagesClickListener.onDetailImagesClick();
                }
                
            }
        });
        mPageControl = (LinearLayout) resview.findViewById(2131361936);
    }
    
    private int getScrollImageTotal() {
        int total = 0;
        // A null or empty list counts as 0 images.
        if(mUrlList == null || mUrlList.size() == 0){
            total = 0;
        } else {
            total = mUrlList.size();
        }
        return total;
    }
    
    private void initView(int height) {
        
        // Does nothing when the layout lacks either view.
        if(mPageImage == null || mPageControl == null) {
            return;
        }
        
        int scrollImagetotal = mPageNum;

        for (int i = 0; i < scrollImagetotal; i++) {
            ThumbnailImageViewWithLoadingAnimation image = new ThumbnailImageViewWithLoadingAnimation(getContext());
            image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            image.setGravity(Gravity.CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(onDetailImagesClickListener != null) {
                        onDetailImagesClickListener.onDetailImagesClick();
                    }
                }
            });
            
            // Each image loads its URL at the given height, with a drawable resource as fallback.
            image.getThumbnail((String) mUrlList.get(i), 2130837574, height, true);
            mPageImage.addView(image);
            mImageList.add(image);
        } 
        
        for (int i = 0; i < mPageNum; i++) {
            ImageView ctrII = new ImageView(getContext());
            ctrII.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            int padding = CommonUtil.dip2px(getContext(), 4);
            ctrII.setPadding(padding, padding, padding, padding);
            ctrII.setImageResource(2130837692);
            ctrII.setSelected(false);
            mPageControl.addView(ctrII);
        }
        
        // curIndex must be a valid dot index (0 to mPageNum - 1), otherwise getChildAt returns
        // null here.
        mPageControl.getChildAt(curIndex).setSelected(true);    
        mPageImage.snapToScreenRightNow(curIndex);
    }
    
    ScrollViewImageWithUrls$DetailImagesListener onDetailImagesClickListener = null;
    
    public void setOnDetailImagesClickListener(ScrollViewImageWithUrls$DetailImagesListener listener) {
        onDetailImagesClickListener = listener;
    }
        
    /**
     * Deselects the old dot, selects the new one and records page as current; page must be a valid
     * dot index.
     */
    public void OnScrollPageChanged(int page) {
        
        ImageView ctrII = (ImageView) mPageControl.getChildAt(curIndex);
        ctrII.setSelected(false);
        
        ImageView ctrInow = (ImageView) mPageControl.getChildAt(page);
        ctrInow.setSelected(true);
        curIndex = page;
    }
    
    public int getCurIndex() {
        return curIndex;
    }
    
    /**
     * A null or empty list is ignored and nothing is built. Example: 4 URLs and count 2 give four
     * images with the third dot selected.
     */
    public void initData(List urls, int count, int height) {
        if( urls != null && urls.size() > 0) {
            mUrlList = urls;
            mPageNum = getScrollImageTotal();
            curIndex = count;
            initView(height);
        }
    }
    
    /**
     * 加载图片。
     */
    public void loadImages(int resid) {
        if(mImageList.size() > 0) {
            for (Iterator iterator = mImageList.iterator(); iterator.hasNext();) {
                ThumbnailImageViewWithLoadingAnimation image = (ThumbnailImageViewWithLoadingAnimation) iterator.next();
                // Passes the same resource to each view's addImage.
                image.addImage(resid);
            }
        }
    }
    
    /**
     * 释放图片
     */
    public void releaseImages() {
        if(mImageList.size() > 0) {
            for (Iterator iterator = mImageList.iterator(); iterator.hasNext();) {
                ThumbnailImageViewWithLoadingAnimation image = (ThumbnailImageViewWithLoadingAnimation) iterator.next();
                image.releaseImage();
            }
            // After clearing, loadImages finds no views to act on, although the views remain in
            // the layout. System.gc then requests a collection.
            mImageList.clear();
            System.gc();
        }
    }
    
}
