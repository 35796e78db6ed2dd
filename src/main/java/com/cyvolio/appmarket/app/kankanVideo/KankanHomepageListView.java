/*
 * ListView for the Kankan homepage. A KankanScrollImageView header sits above one
 * KankanSectionGridView row per section. freshView swaps in a KankanHomepageInfo, updates the
 * header's images and tells the adapter to rebuild its rows. Touches inside the header are not
 * intercepted, so the header gets them. The host's onPause, onResume and onDestory calls are
 * passed on to the header's image cycling.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanHomepageInfo;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanSectionInfo;

public class KankanHomepageListView extends ListView {

    /**
     * Null until freshView runs; every adapter method treats a null object or null section list as
     * no data.
     */
    KankanHomepageInfo mHomePageInfo;
    
    private KankanScrollImageView mScrollImageView;
    private KankanHomepageListAdapter mAdapter;
    
    public KankanHomepageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }
    
    private void initUI() {
        mScrollImageView = new KankanScrollImageView(this.getContext(), null);

        LayoutParams lp = 
            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mScrollImageView.setLayoutParams(lp);
        // Added as a header view, so it scrolls with the list but is not part of the adapter's
        // positions.
        this.addHeaderView(mScrollImageView);

        mAdapter = new KankanHomepageListAdapter();
        this.setAdapter(mAdapter);
    }
    
    class KankanHomepageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            if (mHomePageInfo == null
                    || mHomePageInfo.mSectionInfos == null) {
                return 0;
            }
            
            return mHomePageInfo.mSectionInfos.size();
        }

        @Override
        public Object getItem(int position) {

            if (mHomePageInfo == null || mHomePageInfo.mSectionInfos == null 
                    || mHomePageInfo.mSectionInfos.size() <= position) {
                // Out-of-range or missing data gives null, and getView then passes that null
                // section to the grid view.
                return null;
            }
            
            return mHomePageInfo.mSectionInfos.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            KankanSectionInfo info = (KankanSectionInfo)getItem(position);
            KankanSectionGridView gridView = null;
            // Reuses a recycled row by updating its section data rather than building a new grid
            // view.
            if (convertView == null) {
                gridView = new KankanSectionGridView(getContext(), info);
            } else {
                gridView = (KankanSectionGridView)convertView;
                gridView.updateSectionView(info);
            }
            
            return gridView;
        }

    }
    
    public void freshView(KankanHomepageInfo info) {
        mHomePageInfo = info;
        
        freshScrollImageView();
        
        mAdapter.notifyDataSetChanged();
        
    }
    
    public void freshScrollImageView(){
        // A null or empty image list leaves the header with its previous images.
        if (null != mHomePageInfo 
                && null != mHomePageInfo.mScrollImageInfos
                && mHomePageInfo.mScrollImageInfos.size() != 0) {
            mScrollImageView.setKankanHomepageData(mHomePageInfo.mScrollImageInfos);
        }
    }
    
    public void onDestory() {
        mScrollImageView.onDestory();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        // 如果落在了scroll view内，这里不拦截，交给scroll view处理
        int bottom = mScrollImageView.getBottom();
        // When the header extends more than 100 px down and the touch starts above its bottom, the
        // header handles it. With the bottom at 300, a touch at y=120 goes to the header, while
        // y=400 follows normal list interception.
        if (bottom > 100 && ev.getY() < bottom) {   // 留一点空间，划过后，就行了
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void onPause() {

        if (mScrollImageView != null) {
            // Stops the header's image cycling while the list is paused; onResume restarts it.
            mScrollImageView.stopFlushScrollImage();
        }
    }

    public void onResume() {

        if (mScrollImageView != null) {
            mScrollImageView.restartFlushScrollImage();
        }
    }
}
