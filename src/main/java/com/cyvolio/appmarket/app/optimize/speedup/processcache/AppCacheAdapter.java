/*
 * Binds the activity's AppCacheInfo list to rows of the cache list view, each showing an icon, a
 * title, a formatted cache size and a clear control. The section, pinned-header and paging hooks
 * inherited from AmazingAdapter are empty or return fixed values. Tapping an uncleaned row's
 * control stores the package in OptimizeController and opens that app's details screen, and the
 * activity reads the stored package back in onResume. The list is the activity's own reference, so
 * entries it marks cleaned change the rows after notifyDataSetChanged.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.OptimizeController;
import com.cyvolio.appmarket.app.ui.AmazingAdapter;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.app.optimize.floatwindow.Helper;

import java.util.List;

public class AppCacheAdapter extends AmazingAdapter{
	private static final String TAG = "AppCacheAdapter";
	
	/**
	 * Set by setListData without copying. While it is null, the list counts as empty.
	 */
	private List mCacheList = null;
	
	Context mContext = null;

	public AppCacheAdapter(Context context){
		super();
		mContext = context;
	}
	
	@Override
	public void configurePinnedHeader(View arg0, int arg1, int arg2) {
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup arg2) {
		
		CommonUtil.log(TAG, "getAmazingView.."+position);
		
		AppCacheInfo cacheInfo = getItem(position);
		
		CacheViewHolder cacheHolder = null;
		
		// A recycled row keeps its CacheViewHolder in its tag, so findViewById runs only when a
		// row is inflated.
		if(convertView!=null&&convertView.getTag()!=null){
			cacheHolder = (CacheViewHolder)convertView.getTag();
		}else{
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			convertView = layoutInflater.inflate(R.layout.optimize_acc_cache_item, null);
			
			cacheHolder = new CacheViewHolder();
			
			cacheHolder.appNameText = (TextView)convertView.findViewById(R.id.acc_cache_item_name);
			cacheHolder.appUsedMemoryText = (TextView)convertView.findViewById(R.id.acc_cache_item_usedmemory);
			cacheHolder.appIcon = (ImageView)convertView.findViewById(R.id.acc_cache_item_icon);
			cacheHolder.clearBtn = (TextView)convertView.findViewById(R.id.acc_cache_item_clear);
			
			convertView.setTag(cacheHolder);
		}
		
		// Each branch sets the icon, the text and the clear-control state, because a recycled row
		// may still show another entry's state.
		if(cacheInfo!=null){
			Drawable appIcon = cacheInfo.getmAppIcon();
			if(appIcon!=null){
				cacheHolder.appIcon.setImageDrawable(appIcon);
			}else{
				// Used when the entry has no icon.
				cacheHolder.appIcon.setImageResource(R.drawable.optimize_acc_default_app_icon);
			}
		
			cacheHolder.appNameText.setText(cacheInfo.getmAppTitle());
			
			long cacheStroage = cacheInfo.getmCacheSize();
			String cacheSize = CommonUtil.formatSize(cacheStroage, 1);
			cacheHolder.appUsedMemoryText.setText(cacheSize);
			
			final String pkgName = cacheInfo.getmPkgName();
			
			// An uncleaned entry shows a blue "清理" label. setOnClickListener makes the view
			// clickable again after setClickable(false).
			if(!cacheInfo.ismIsClean()){
				cacheHolder.clearBtn.setClickable(false);
				cacheHolder.clearBtn.setEnabled(true);
				cacheHolder.clearBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.optimize_cleanaccsearch_del,0,0);
				SpannableString clearSpanText = new SpannableString("清理");
				clearSpanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.optimize_sumary_blue_color)), 
						0, "清理".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				cacheHolder.clearBtn.setText(clearSpanText);
				
				cacheHolder.clearBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The package must be stored before the details screen opens, so the
						// activity's onResume knows which package to re-query on return.
						OptimizeController.getInstance().setCacheClean(mContext, pkgName);
                        Helper.getInstance(mContext).showInstalledAppDetails(mContext, pkgName);
					}
				});
			}else{
				
				// A cleaned entry shows a gray "已清理" label and is disabled, so it cannot be tapped
				// again.
				cacheHolder.clearBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.optimize_cleanaccsearch_del_ok,0,0);
				CommonUtil.log(TAG, "clear...."+pkgName);
				SpannableString doneSpanText = new SpannableString("已清理");
				doneSpanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.optimize_sumary_gray_color)), 
						0, "已清理".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				cacheHolder.clearBtn.setText(doneSpanText);
				
				cacheHolder.clearBtn.setClickable(false);
				cacheHolder.clearBtn.setEnabled(false);
			}
			
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list yields 0 rows, so getItem is not called with a null list.
		return mCacheList!=null?mCacheList.size():0;
	}

	@Override
	public AppCacheInfo getItem(int position) {
		return mCacheList!=null?(AppCacheInfo)mCacheList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever the list is re-sorted.
		return position;
	}

	@Override
	public int getPositionForSection(int position) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public String[] getSections() {
		return null;
	}

	@Override
	protected void bindSectionHeader(View arg0, int arg1, boolean arg2) {
		
	}

	@Override
	protected void onNextPageRequested(int page) {
		
	}
	
	/**
	 * Stores the caller's list and refreshes the rows. Later changes the caller makes need another
	 * notifyDataSetChanged.
	 */
	public void setListData(List list){
		mCacheList = list;
		notifyDataSetChanged();
	}

	/*
	 * adapter中的ViewHolder
	 */
	class CacheViewHolder{
		public TextView appNameText;//应用名字
		public TextView appUsedMemoryText;//应用缓存
		
		public ImageView appIcon;//应用图标
		
		public TextView clearBtn;//清理按钮
	}

}
