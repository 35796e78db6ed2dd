/*
 * A list row for one app update entry. It inflates listview_item_for_update, finds its child views
 * in initUI, and fills them from a ViewDataHolder in updateUI(ViewDataHolder). Clicks on the
 * background and on the action button are passed to a ListViewExItemListener together with the
 * bound holder. onDataCacheChanged later redraws only the action button, and only after a holder
 * has been bound and marked with isDataChanged. The three-argument constructor skips inflation, so
 * every view field stays null until initUI is called.
 */
package com.cyvolio.appmarket.app;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.util.ad;

public class ListViewItemForUpdate extends RelativeLayout implements OnListViewItemDataCacheChanged{

    public TextView itemBg = null;
    public ThumbnailImageView appIcon = null;
    public TextView appName = null;
    public TextView appOpt = null;
    public TextView appSize = null;
    public TextView appVersion = null;
    public TextView appNewVersion = null;
    public TextView appSaveSize = null;
    public TextView needDownloadSize = null;
    public TextView recommendView = null;
    /**
     * Receives both click kinds. The background click checks it for null and the action button
     * click does not.
     */
    ListViewExItemListener listViewExItemClickListener = null;
    /**
     * Stays -1 until updateUI copies the holder's position in.
     */
    public int position = -1;
    /**
     * Set only by updateUI(ViewDataHolder). While it is null, onDataCacheChanged does nothing.
     */
    ViewDataHolder dataHolder = null;
    
    public ListViewItemForUpdate(Context context,
            ListViewExItemListener itemClickListener, boolean isChild) {
        super(context);
        View child = null;

        listViewExItemClickListener = itemClickListener;

        // The row layout is always inflated. When isChild is false the views are looked up
        // inside its item_content container, otherwise across the whole row.
        View group = LayoutInflater.from(getContext()).inflate(
                R.layout.listview_item_for_update, this);
        if (isChild == false) {
            child = group.findViewById(R.id.item_content);
        } else {
            child = group;
        }

        // When isChild is false, the layout must contain item_content, because initUI calls
        // findViewById on the view it is given.
        initUI(child);
    }

    /**
     * Works the same as the isChild == true case: views are looked up across the whole inflated
     * row.
     */
    public ListViewItemForUpdate(Context context,
            ListViewExItemListener itemClickListener) {
        super(context);
        listViewExItemClickListener = itemClickListener;
        View child = LayoutInflater.from(getContext()).inflate(
                R.layout.listview_item_for_update, this);
        initUI(child);
    }

    /**
     * 该构造函数不加载布局文件listview_item_for_update，也不初始化子视图
     * 
     * @param context
     */
    public ListViewItemForUpdate(Context context, AttributeSet attr, int i) {
        // Any later call to updateUI(ViewDataHolder) needs initUI to have run first, because
        // updateUI uses the view fields without null checks.
        super(context, attr, i);
    }

    /**
     * 一般用于刷新页面的时候调用，优化性能 可以用updateUI(ViewDataHolder dataHolder) 更新
     */
    @Override
    public void onDataCacheChanged() {
        if (dataHolder != null && dataHolder.isDataChanged) {
            // 数据源有更新，所以要更新UI
            updateUI();
        }
    }

    /**
     * Refreshes only the action button's text and its top drawable from the holder. It clears
     * isDataChanged, so repeated cache notifications do nothing until the holder is marked changed
     * again.
     */
    private void updateUI() {
        dataHolder.isDataChanged = false;
        if (appOpt != null) {
            // Passing 0 for left, right and bottom leaves only a drawable above the text.
            appOpt.setCompoundDrawablesWithIntrinsicBounds(0,
                    dataHolder.appOptDrawableId, 0, 0);
            appOpt.setText(dataHolder.appOptText);
        }
    }

    /**
     * Both listeners read dataHolder when the click happens, so a click always reports the holder
     * bound most recently.
     */
    public void initUI(View view) {
        itemBg = (TextView) view.findViewById(R.id.item_bg);
        ((TextView) itemBg).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listViewExItemClickListener != null) {
                    // The background click reports the holder with the fixed type code 13. It does
                    // so only when a listener exists and the holder has appInfo.
                    if (dataHolder.appInfo != null)
                        listViewExItemClickListener.onItemClick(dataHolder,
                                13);
                }
            }
        });
        appIcon = (ThumbnailImageView) view.findViewById(R.id.listview_item_icon);
        appName = (TextView) view.findViewById(R.id.app_name);
        recommendView = (TextView) view.findViewById(R.id.recommend_recently);
        appSize = (TextView) view.findViewById(R.id.previous_size);
        appSaveSize = (TextView) view.findViewById(R.id.updatetip_size);
        appVersion = (TextView) view.findViewById(R.id.now_version);
        appNewVersion = (TextView) view.findViewById(R.id.newest_version);
        needDownloadSize = (TextView) view.findViewById(R.id.download_update_size);
        appOpt = (TextView) view.findViewById(R.id.update_download);
        // The action button reports the holder's own appOptType, so the operation requested
        // depends on the bound data.
        appOpt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (dataHolder != null) {
                    if (dataHolder.appInfo != null)
                        listViewExItemClickListener.onItemClick(dataHolder, dataHolder.appOptType);
                }
            }
        });
    }
    
    /**
     * 非cache模式下，重新刷新view的数据
     */
    public void updateUI(ViewDataHolder dataHolder){
        // Keeps the holder so later cache callbacks and clicks use it. isDataChanged is cleared
        // because every field is redrawn below.
        this.dataHolder = dataHolder;
        
        dataHolder.isDataChanged = false;
        position = dataHolder.position;

        ((TextView) itemBg).setTag(position); // 加上该listitem对应行值
        // default_applogo is passed to the thumbnail view along with the holder's icon string.
        appIcon.getThumbnailWithSize(dataHolder.appIcon,
                R.drawable.default_applogo);
        appName.setText(dataHolder.appName);

        appSize.setText(dataHolder.appSize);
        // The saving figures appear only when both needDownloadSize and saveSize are non-null.
        // Removing the strike-through here matters when the row is rebound: for example, a row
        // first bound with both sizes, then with saveSize null, would otherwise keep the old size
        // crossed out.
        if (dataHolder.needDownloadSize == null || dataHolder.saveSize == null) {
            appSaveSize.setText(null);
            needDownloadSize.setText(null);
            appSize.getPaint().setFlags(
                    appSize.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // setFlags replaces all paint flags with exactly strike-through plus anti-alias,
            // rather than adding to the current ones.
            appSize.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            appSaveSize.setText(dataHolder.saveSize);
            needDownloadSize.setText(dataHolder.needDownloadSize);
        }
        appVersion.setText(dataHolder.appVersion);
        appNewVersion.setText(dataHolder.appNewVersion);
        appOpt.setText(dataHolder.appOptText);
        appOpt.setCompoundDrawablesWithIntrinsicBounds(0,
                dataHolder.appOptDrawableId, 0, 0);
        
        // Any nonzero type shows the badge. For example, type 1 uses pic_type_best and type 2 uses
        // pic_type_hot.
        if(dataHolder.recommendType != 0 ){
            recommendView.setVisibility(View.VISIBLE);
            recommendView.setText( dataHolder.recommendWord );
            int drawBg = R.drawable.pic_type_best;  // 推荐类型为2时使用最热背景，其余使用默认背景
            if (dataHolder.recommendType == 2) {
                drawBg = R.drawable.pic_type_hot;
            }
            recommendView.setBackgroundDrawable(getResources().getDrawable(drawBg));
            // The name gets right padding only while the badge is visible. The else branch resets
            // it to 0 so a rebound row does not keep it.
            appName.setPadding(0, 0, ad.a(getContext(), 30), 0);
        }else{
            appName.setPadding(0, 0, 0, 0);
            recommendView.setVisibility(View.GONE);
        }
    }
}
