/*
 * A section of the classify screen: a title above a grid, with the grid filled from a CategoryInfo
 * through the inner GridViewAdapter. setDataInfo accepts a category only when it and its
 * sub-category list are non-null, then sets the title and asks the adapter to rebind. The adapter
 * reads the shared mDataInfo on every call rather than keeping its own copy. Each cell shows one
 * sub-category's icon and title and stores its position in a ViewHolder tag. On click, the cell
 * opens that sub-category through special handling or the content activity.
 */
package com.cyvolio.appmarket.app.tab.classify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.classify.model.CategoryInfo;
import com.cyvolio.appmarket.classify.model.SubCategoryInfo;

/**
 * (应用/游戏)分类界面中的一个分类版块的UI控件。
 * 标题栏+一个Grid
 */
public class ClassifySectionView extends LinearLayout {

	private TextView mTitleText = null;
	/**
	 * Shared with the adapter and its click listener. It stays null until setDataInfo accepts a
	 * category, and getCount reports 0 while it is null.
	 */
	CategoryInfo mDataInfo = null;
	private ClassifyGridView mGridView = null;
	
	/**
	 * Created during field initialisation, which runs before the constructor body, so initUI can
	 * attach it to the grid.
	 */
	private GridViewAdapter mAdapter = new GridViewAdapter();

	public ClassifySectionView(Context ctx) {
		super(ctx);
		
		LayoutInflater layoutInflater = LayoutInflater.from(ctx);
		// Inflating with this as the root adds the layout's children to this LinearLayout, so
		// findViewById in initUI finds them.
		View view = layoutInflater.inflate(R.layout.v4_classify_section, this);
		
		initUI(view);
	}
	
	private void initUI(View view) {
		
		mTitleText = (TextView) view.findViewById(R.id.tv_classify_section_title);
		
		mGridView = (ClassifyGridView) view.findViewById(R.id.gv_classify_section_grid);
		mGridView.setAdapter(mAdapter);
	}
	
	private void notifyDataSetChanged() {
		
		mTitleText.setText(mDataInfo.title);
		
		mAdapter.notifyDataSetChanged();
	}

	public void setDataInfo(CategoryInfo categoryInfo) {
		
		// A null category or list is ignored, and the earlier title and cells stay in place.
		if (categoryInfo != null && categoryInfo.subCategoryInfoList != null) {
            mDataInfo = categoryInfo;
            notifyDataSetChanged();
        }
	}

	public class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			int num = 0;
			if (mDataInfo != null && mDataInfo.subCategoryInfoList != null
					&& mDataInfo.subCategoryInfoList.size() > 0) {
				
				num = mDataInfo.subCategoryInfoList.size();
			}
			
			return num;
		}

		@Override
		public SubCategoryInfo getItem(int position) {
			
			SubCategoryInfo itemInfo = null;
			// A position at or past the list size returns null instead of throwing.
			if (mDataInfo.subCategoryInfoList.size() > position) {
				itemInfo = (SubCategoryInfo) mDataInfo.subCategoryInfoList.get(position);
			}
			
			return itemInfo;
		}

		@Override
		public long getItemId(int position) {
			long itemID = -1;
			if (mDataInfo.subCategoryInfoList.size() > position) {
				itemID = position;
			}
			
			return itemID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			SubCategoryInfo obj = (SubCategoryInfo) mDataInfo.subCategoryInfoList.get(position);
			if (obj == null) {
				return view;
			}
			
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				view = LayoutInflater.from(ClassifySectionView.this.getContext()).inflate(R.layout.v4_classify_grid_item, null);
				viewHolder.classifyIcon = (ThumbnailImageView) view.findViewById(R.id.cfgi_icon);
				viewHolder.classifyTitle = (TextView) view.findViewById(R.id.cfgi_title);
				viewHolder.bottomDivider = (ImageView) view.findViewById(R.id.cfgi_bottom_divider);
				viewHolder.rightDivider = (TextView) view.findViewById(R.id.cfgi_right_divider);
				
				// The tag carries the holder for two uses: reusing convertView, and the click
				// listener, which reads the position from it.
				view.setTag(viewHolder);
				
			} else {
				view = (View) convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// 设置position，在点击处理中使用
			viewHolder.position = position;
			
			String title = obj.title;
			// Titles longer than four characters are cut to their first four, so a six-character
			// title keeps characters 0 to 3. Null and shorter titles pass through unchanged.
			if (title != null && title.length() > 4) {
				title = title.substring(0, 4);
			}
			
			viewHolder.classifyTitle.setText(title);
			viewHolder.classifyIcon.getThumbnailWithSize(obj.iconUrl, R.drawable.app_logo_default);
			// The listener reads the position from the holder at click time, so a recycled cell
			// opens the sub-category it currently shows.
			view.setOnClickListener(new ClassifySectionGridItemClickListener());
			
			
			// 设置分割线。右侧一列去除右侧分割线，最下面一排去除底部分割线
			if (position % 2 == 1) {
				viewHolder.rightDivider.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.rightDivider.setVisibility(View.VISIBLE);
			}
			
			// With 5 cells, only position 4 is in the last row, so only it loses the bottom
			// divider and position 3 keeps its divider. With 6 cells, positions 4 and 5 form the
			// last row and both lose it, because the count is even.
			boolean isLast = (position == getCount() - 1);
			boolean isSecondLast = (position == getCount() - 2) && (getCount() % 2 == 0); 
			if (isLast || isSecondLast) {
				viewHolder.bottomDivider.setVisibility(View.GONE);
			} else {
				viewHolder.bottomDivider.setVisibility(View.VISIBLE);
			}
			
			return view;
		}

		class ClassifySectionGridItemClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				ViewHolder holder = (ViewHolder) view.getTag();
				int position = holder.position();
				SubCategoryInfo subCategoryInfo = (SubCategoryInfo) mDataInfo.subCategoryInfoList.get(position);

		        // A non-empty specialType goes to ClassifyClickHandler.handleSpecialClassify;
		        // otherwise the sub-category opens in ClassifyContentActivity.
		        if (subCategoryInfo.specialType != null && !subCategoryInfo.specialType.equals("")) {
		    		ClassifyClickHandler.handleSpecialClassify(ClassifySectionView.this.getContext(), subCategoryInfo);
		    		
		        } else {
		    		ClassifyContentActivity.show(ClassifySectionView.this.getContext(), subCategoryInfo);
		        }
			}

		}
	}

	public static class ViewHolder {
		
		public int position;

		public ThumbnailImageView classifyIcon;
		public TextView classifyTitle;
		public ImageView bottomDivider;
		public TextView rightDivider;
		
		public int position() {
			return position;
		}
	}

}
