/*
 * Supplies search suggestions for the video search box. updateData starts one network query per
 * non-empty keyword, and clear drops the current list. Both paths refresh the list by posting
 * MSG_FRESH to a handler whose callback calls notifyDataSetChanged. Tapping a row copies its text
 * into the home page's search box.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanSearchAssociationInfo;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanSearchAssociationInfo$KankanSearchAssociationItemInfo;
import com.cyvolio.appmarket.app.kankanVideo.protocol.QueryKankanSearchAssociationData;
import com.cyvolio.appmarket.app.kankanVideo.protocol.QueryKankanSearchAssociationData$QueryKankanSearchAssociationListener;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

/**
 * 搜索联想适配器
 */

public class KankanSearchAssociationAdapter extends BaseAdapter {
    public static final int MSG_FRESH = 0;
    KankanSearchAssociationInfo mKankanSearchAssociationInfo;
    private MessageCallback messageListener = new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_FRESH:
                notifyDataSetChanged();
                break;
            }
        }
    };
    WeakMessageHandler mHandler = new WeakMessageHandler(messageListener);
    private Context mContext;
    /**
     * Ties each query to the moment it started; clear and updateData write it, the response
     * callback reads it, and volatile makes the latest write visible there.
     */
    private volatile int mQueryGeneration;

    public KankanSearchAssociationAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        // Bumping the counter makes every response still in flight fail the generation check, so
        // cleared suggestions cannot return.
        mQueryGeneration++;
        mKankanSearchAssociationInfo = null;
        mHandler.sendEmptyMessage(MSG_FRESH);
    }

    @Override
    public int getCount() {
        // Both a missing response and a response without an item list give an empty list.
        if (mKankanSearchAssociationInfo == null || mKankanSearchAssociationInfo.mItemList == null) {
            return 0;
        } else {
            return mKankanSearchAssociationInfo.mItemList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mKankanSearchAssociationInfo == null || mKankanSearchAssociationInfo.mItemList == null) {
            return null;
        } else {
            return mKankanSearchAssociationInfo.mItemList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each new row gets its click listener once. The listener reads the text from the TextView
     * kept in the tag, so it stays correct when the row is reused for another position. getItem
     * returns null without data, but the list only asks for positions below getCount.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.kankan_listview_itemview_search_association,
                    null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = ((TextView) v.getTag()).getText().toString();
                    // Only an activity whose class is exactly KankanVideoHomepageActivity receives
                    // the text; a subclass or any other context is ignored.
                    if(v.getContext().getClass().equals(KankanVideoHomepageActivity.class)){
                        ((KankanVideoHomepageActivity) v.getContext()).updateSearchEditText(text);
                    }
                }
            });
            convertView.setTag((TextView) convertView.findViewById(R.id.search_association_item_textview));
        }
        ((TextView) (convertView.getTag()))
                .setText(((KankanSearchAssociationInfo$KankanSearchAssociationItemInfo) getItem(position)).mTitle);
        return convertView;
    }

    /**
     * 更新联想内容
     */
    public void updateData(String keyword) {
        // An empty keyword starts no query and leaves the current suggestions in place; keyword
        // must not be null.
        if (keyword.length() != 0) {
            final int generation = ++mQueryGeneration;
            QueryKankanSearchAssociationData queryKankanSearchAssociationData = new QueryKankanSearchAssociationData(
                    keyword);
            queryKankanSearchAssociationData
                    .setListener(new QueryKankanSearchAssociationData$QueryKankanSearchAssociationListener() {
                        @Override
                        public void onKankanSearchAssociationResponse(
                                int responseCode,
                                KankanSearchAssociationInfo kankanSearchAssociationInfo) {
                            // Non-200 responses keep the previous suggestions. Each call starts
                            // its own query, and only the response to the latest query since
                            // the last clear is shown.
                            if (responseCode == 200 && generation == mQueryGeneration) {
                                mKankanSearchAssociationInfo = kankanSearchAssociationInfo;
                                mHandler.sendEmptyMessage(MSG_FRESH);
                            }
                        }
                    });
            queryKankanSearchAssociationData.execute();
        }
    }
}
