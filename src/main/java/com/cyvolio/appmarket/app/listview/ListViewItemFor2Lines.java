/*
 * Builds one list row for an app from an inflated layout. The row shows the icon, name, rating,
 * size, download count, an action button and an optional ribbon. updateUI(ViewDataHolder) fills
 * every view and keeps the holder. After that, onDataCacheChanged redraws only the action button,
 * and only while the holder's isDataChanged flag is set. Clicks on the background and on the
 * action button both pass the stored holder to the listener: the background with the fixed type
 * 13, the button with the holder's appOptType. initUI must have run before updateUI, because
 * updateUI writes into the views that initUI looks up.
 */
package com.cyvolio.appmarket.app.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.util.CommonUtil;

public class ListViewItemFor2Lines extends RelativeLayout implements
        OnListViewItemDataCacheChanged {
    /**
     * Receives row clicks; the background click handler ignores clicks while this is null.
     */
    ListViewExItemListener listViewExItemListener = null;
    /**
     * Holder last passed to updateUI; while it is null, onDataCacheChanged does nothing.
     */
    ViewDataHolder dataHolder = null;
    /**
     * Copied from the holder on each full bind and stored as the tag of both clickable views; -1
     * until the first bind.
     */
    public int position = -1;
    public TextView itemBg = null;
    public ThumbnailImageView appIcon = null;
    public TextView appName = null;
    public TextView appOpt = null;
    public TextView appSize = null;
    public TextView appDlCount = null;
    public RatingBar appRating = null;
    public TextView recommendView = null;

    public ListViewItemFor2Lines(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With isSerachRequest true, nothing is inflated and initUI is not run, so every view field
     * stays null until the caller passes a view to initUI.
     */
    public ListViewItemFor2Lines(Context context,
            ListViewExItemListener listViewExItemListener,
            boolean isSerachRequest) {
        super(context);
        if (!isSerachRequest) {
            LayoutInflater inflate = LayoutInflater.from(getContext());
            View v = inflate.inflate(R.layout.list_element_include_line2, this);
            initUI(v);
        }
        this.listViewExItemListener = listViewExItemListener;
    }

    public ListViewItemFor2Lines(Context context,
            ListViewExItemListener listViewExItemListener) {
        super(context);
        LayoutInflater inflate = LayoutInflater.from(getContext());
        View v = inflate.inflate(R.layout.list_element_include_line2, this);
        this.listViewExItemListener = listViewExItemListener;
        initUI(v);
    }

    /**
     * Partial refresh run from onDataCacheChanged: it clears the changed flag, then redraws only
     * the action button's icon and text.
     */
    private void updateUI() {
        dataHolder.isDataChanged = false;
        if (appOpt != null) {
            // The drawable id goes in the top slot; 0 in the other slots leaves them without a
            // drawable.
            appOpt.setCompoundDrawablesWithIntrinsicBounds(0,
                    dataHolder.appOptDrawableId, 0, 0);
            appOpt.setText(dataHolder.appOptText);
        }
    }

    /**
     * v must contain all the child ids looked up here, since each found view is used without a
     * null check.
     */
    public void initUI(View v) {
        itemBg = (TextView) v.findViewById(2131361841);
        itemBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewExItemListener != null
                        && dataHolder.appInfo != null) {
                    listViewExItemListener.onItemClick(dataHolder, 13);
                }
            }
        });
        appIcon = (ThumbnailImageView) v.findViewById(2131361842);
        appName = (TextView) v.findViewById(2131361847);
        recommendView = (TextView)v.findViewById(R.id.help_view);
        appRating = (RatingBar)v.findViewById(2131361845);
        // the rating bar is display-only, so touches are consumed
        appRating.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        appSize = (TextView) v.findViewById(2131361846);
        appDlCount = (TextView)v.findViewById(2131361848);
        appOpt = (TextView) v.findViewById(2131361843);
        // Action clicks pass the holder's own appOptType, so the same button can trigger different
        // actions depending on the bound data.
        appOpt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataHolder != null && dataHolder.appInfo != null) {
                    listViewExItemListener.onItemClick(dataHolder, dataHolder.appOptType);
                }
            }
        });
    }

    /**
     * Runs for every row when the shared cache changes; rows whose holder was not flagged skip the
     * redraw.
     */
    @Override
    public void onDataCacheChanged() {
        if (dataHolder != null && dataHolder.isDataChanged) {
            updateUI();
        }
    }

    /**
     * Full bind: it clears the holder's changed flag so that a later onDataCacheChanged does not
     * redraw data that was just applied.
     */
    public void updateUI(ViewDataHolder dataHolder) {
        this.dataHolder = dataHolder;
        this.dataHolder.isDataChanged = false;
        appIcon.getThumbnailWithSize(dataHolder.appIcon,
                R.drawable.ic_application_default);
        appName.setText(dataHolder.appName);
        appRating.setRating(dataHolder.appRating);
        // Save-type downloads show saveSize in the size slot instead of the app's full size.
        if (dataHolder.isDownloadTypeSave) {
            appSize.setText(dataHolder.saveSize);
        } else {
            appSize.setText(dataHolder.appSize);
        }
        position = dataHolder.position;
        itemBg.setTag(Integer.valueOf(position));
        appDlCount.setText(dataHolder.appDlCount);
        appOpt.setTag(Integer.valueOf(position));
        appOpt.setCompoundDrawablesWithIntrinsicBounds(0,
                dataHolder.appOptDrawableId, 0, 0);
        appOpt.setText(dataHolder.appOptText);
        // recommendType 0 hides the ribbon. A value of 2 picks the hot ribbon and any other
        // non-zero value the new ribbon. While the ribbon shows, the name gets 30dp of right
        // padding so its text stays clear of it.
        if (dataHolder.recommendType != 0) {
            recommendView.setVisibility(View.VISIBLE);
            recommendView.setText(dataHolder.recommendWord);
            int drawable = R.drawable.ic_ribbon_new;
            if (dataHolder.recommendType == 2) {
                drawable = R.drawable.ic_ribbon_hot;
            }
            recommendView.setBackgroundDrawable(getResources().getDrawable(drawable));
            appName.setPadding(0, 0, CommonUtil.dip2px(getContext(), 30), 0);
        } else {
            // The padding is reset explicitly so that a row previously bound with a ribbon does
            // not keep the extra space.
            appName.setPadding(0, 0, 0, 0);
            recommendView.setVisibility(View.GONE);
        }
    }
}
