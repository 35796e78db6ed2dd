/*
 * Backs the suggestion list under the search box. updateData fills it with up to ten recent
 * keywords from HistoryHelper, then runs a keyword query for recommended apps to top the list up
 * to ten. History rows show a delete button that removes the keyword from storage and from the
 * list. Recommended rows show a description and a thumbnail icon. Tapping a row's text asks the
 * title view to search for its title, and the report sent depends on whether the row was history
 * or a recommendation.
 */
package com.cyvolio.appmarket.app.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.query.KeywordQuery2;
import com.cyvolio.appmarket.query.KeywordQueryAppListener;
import com.cyvolio.appmarket.query.KeywordQueryAppParams;
import com.cyvolio.appmarket.query.AppListResult2;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.OnThumbnailListener;
import com.cyvolio.appmarket.util.ThumbnailManager;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.util.ArrayList;

/**
 * 搜索历史列表
 */
public class SearchHistoryAdapter extends BaseAdapter{

    /**
     * Holds SearchHistory items first and recommended AppInfo items after them, and getView picks
     * each row's look by instanceof.
     */
    ArrayList mApps = new ArrayList();

    /**
     * Created with the adapter, so posted work runs on the thread that built it, and query
     * responses are moved there before they touch mApps.
     */
    Handler mHandler = new Handler();
    private EditText mCondition;
    private Button mSearch;

    Context mContext;
    CommonTitleView mTitle;
    private LayoutInflater mInflater;
    /**
     * Id of the latest query; a response carrying any other id is dropped.
     */
    int mRequestID;

    public SearchHistoryAdapter(Context context, EditText mCondition, Button mSearch, CommonTitleView mTitle){
        super();
        mContext = context;
        this.mCondition = mCondition;
        this.mSearch = mSearch;
        this.mTitle = mTitle;
        mInflater = LayoutInflater.from(mContext);
    }

    private void getRecommendedApp() {
        KeywordQueryAppParams params = new KeywordQueryAppParams();
        // An empty keyword with category "all" asks for general apps rather than matches.
        params.keyword = "";
        params.listOffset = 0;
        params.category = "all";//查询所有类别
        // Tops the list up to ten. With 4 history items it asks for 6 apps, and with 10 it asks
        // for 0.
        params.listCount = 10 - mApps.size();

        KeywordQueryAppListener listener = new KeywordQueryAppListener() {
            @Override
            public void OnResponse(int requestID, int responseCode, final AppListResult2 result) {

                // Only the latest request with response code 200 is applied; any other response
                // leaves the list unchanged.
                if (mRequestID == requestID && responseCode == 200) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Appended after the history items, so history always leads the list.
                            mApps.addAll(result.apps);
                            notifyDataSetChanged();
                        }

                    });
                }
            }
        };

        KeywordQuery2 query = new KeywordQuery2(params, listener);

        mRequestID = query.execute();
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {

        final View rowView;

        final AppInfo app = (AppInfo) mApps.get(position);


        TextView title;
        TextView description;
        ImageButton delete;
        final ImageView icon;
        // A new row is inflated and its child views are found once and kept in a ViewHolder tag,
        // while a recycled row takes them from that tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.search_history_item, null);
            // Each row spans the full width at a fixed 48 dp height.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, CommonUtil.dpToPx(mContext, 48));
            view.setLayoutParams(param);
            title = (TextView) view.findViewById(R.id.history_title);
            title.setText(app.title);
            description = (TextView) view.findViewById(R.id.history_description);
            description.setText(app.reason);
            delete = (ImageButton) view.findViewById(R.id.history_delete);
            // Delete reports the click, removes the keyword from preferences, then removes the
            // item at this position and redraws.
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatEvents.reportClickDeleteHistorySearch(BaseActivity.getTopActivity(),app.title);
                    HistoryHelper.removeHistory(mContext, ((AppInfo)mApps.get(position)).title);
                    mApps.remove(position);
                    notifyDataSetChanged();
                }
            });
            //设置图标
            icon = (ImageView) view.findViewById(R.id.history_icon);

            ViewHolder holder = new ViewHolder();
            holder.setTitle(title);
            holder.setDescription(description);
            holder.setDelete(delete);
            holder.setIcon(icon);
            view.setTag(holder);
            rowView = view;
        } else {
            rowView = view;
            ViewHolder holder = (ViewHolder) rowView.getTag();
            title = holder.getTitle();
            description = holder.getDescription();
            delete = holder.getDelete();
            icon = holder.getIcon();
            title.setText(app.title);
            description.setText(app.reason);
            // Set again on each bind because the listener captures this row's position and app.
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatEvents.reportClickDeleteHistorySearch(BaseActivity.getTopActivity(),app.title);
               
                    HistoryHelper.removeHistory(mContext, ((AppInfo)mApps.get(position)).title);
                    mApps.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        // Reset on every bind so the tap searches the title now in this row.
        view.findViewById(R.id.tv_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitle.doSearch(app.title);
                if (app instanceof SearchHistory) {
                    StatEvents.reportClickHistorySearch(BaseActivity.getTopActivity(),app.title);
                } else {
                    StatEvents.reportClickSearchRecommend(BaseActivity.getTopActivity(), app.title);
                }
            }
        });
        if (app instanceof SearchHistory) {
            description.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            // Clearing the tag makes a late thumbnail callback for this recycled view fail its URL
            // check, so it cannot replace the history image.
            icon.setTag(null);
            icon.setImageResource(R.drawable.search_history_imgv_bg);
        } else {
            description.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            // The tag records the URL this view now expects, and the thumbnail callback checks it.
            icon.setTag(app.iconUrl);
            Bitmap icondata = ThumbnailManager.getThumbnail(app.iconUrl, new OnThumbnailListener() {
                @Override
                public void onGetThumbnail(int requestCode, boolean result, String url, Bitmap bitmap) {
                    // The callback may arrive after the list changed. The bitmap is applied only
                    // if that position still holds an app with this URL and the row view still
                    // shows this URL.
                    if (position >= 0 && mApps != null && mApps.size() > position) {
                        AppInfo appInfo = (AppInfo) mApps.get(position);
                        if (appInfo != null && appInfo.iconUrl != null && bitmap != null && appInfo.iconUrl.equals(url)) {
                            ViewHolder holder = (ViewHolder) rowView.getTag();
                            ImageView imgIcon = holder.getIcon();
                            if (url.equals(imgIcon.getTag())) {
                                imgIcon.setImageBitmap(bitmap);
                            }
                        }
                    }
                }
            });
            // A non-null result is shown at once; otherwise the default icon stays until the
            // callback sets the bitmap.
            if (icondata != null) {
                icon.setImageBitmap(icondata);
            } else {
                icon.setImageResource(R.drawable.appdefault);
            }
        }

        return view;
    }

    /**
     * 重新加载数据
     */
    public void updateData() {
        // Rebuilds from scratch. History shows at once and recommendations are appended when their
        // query answers. Calling again before that answer changes mRequestID, so the older answer
        // is dropped.
        mApps.clear();
        mApps.addAll(HistoryHelper.getHistory(mContext));
        notifyDataSetChanged();
        getRecommendedApp();
    }

    /**
     * Keeps a row's child views so a recycled row can skip findViewById.
     */
    public static class ViewHolder {
        TextView title;
        TextView description;
        ImageView icon;
        ImageButton delete;

        public ImageButton getDelete() {
            return delete;
        }
        public TextView getDescription() {
            return description;
        }
        public ImageView getIcon() {
            return icon;
        }
        public TextView getTitle() {
            return title;
        }
        public void setDelete(ImageButton delete) {
            this.delete = delete;
        }
        public void setDescription(TextView description) {
            this.description = description;
        }
        public void setIcon(ImageView icon) {
            this.icon = icon;
        }
        public void setTitle(TextView title) {
            this.title = title;
        }

    }
}
