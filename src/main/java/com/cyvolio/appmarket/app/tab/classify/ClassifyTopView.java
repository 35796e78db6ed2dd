/*
 * A header with two image items, each showing a sub-category's icon and opening it through a
 * ClassifyTopItemClickListener. The constructor inflates the layout and gives both items a minimum
 * height derived from the screen width. setDataInfo then fills item0 from entry 0, and item1 from
 * entry 1 when one exists.
 */
package com.cyvolio.appmarket.app.tab.classify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.classify.model.CategoryInfo;
import com.cyvolio.appmarket.classify.model.SubCategoryInfo;
import com.cyvolio.appmarket.util.CommonUtil;

/**
 * 分类界面的顶部控件。
 */
public class ClassifyTopView extends LinearLayout {

	private ThumbnailImageView item0 = null;
	private ThumbnailImageView item1 = null;

	public ClassifyTopView(Context ctx) {
		super(ctx);

		LayoutInflater layoutInflater = LayoutInflater.from(ctx);
		View view = layoutInflater.inflate(R.layout.v4_classify_top, this);

		initUI(view);
	}

	/**
	 * Half the screen width after a 24-dip margin, divided by 2.1. For example, a 1080-pixel
	 * screen with a 72-pixel margin gives (1080 - 72) / 2 = 504, and 504 / 2.1 = 240.
	 */
	private int getItemMinHeight() {
		final int LOCAL_DIP = 24;
		final double TOP_ITEM_IMG_ASPECT = 2.1;

		int width = (CommonUtil.getScreenWidth() - CommonUtil.dipToPx(getContext(), LOCAL_DIP)) / 2;
		return (int) ((width * 1.0) / TOP_ITEM_IMG_ASPECT);
	}

	private void initUI(View view) {
		item0 = (ThumbnailImageView) view.findViewById(R.id.iv_cft_item0);
		item0.setMinimumHeight(getItemMinHeight());
		item1 = (ThumbnailImageView) view.findViewById(R.id.iv_cft_item1);
		item1.setMinimumHeight(getItemMinHeight());
	}

	/**
	 * The list must hold at least one entry. The first fills item0 and a second fills item1.
	 */
	public void setDataInfo(CategoryInfo categoryInfo) {
		setItemData(item0, (SubCategoryInfo) categoryInfo.subCategoryInfoList.get(0));
		// With a single entry, item1 keeps whatever image and listener it had before.
		if (categoryInfo.subCategoryInfoList.size() > 1) {
			setItemData(item1, (SubCategoryInfo) categoryInfo.subCategoryInfoList.get(1));
		}
	}

	/**
	 * Loads the icon at 152 by 68 dip converted to pixels, with a transparent placeholder. Each
	 * call replaces the item's click listener with one bound to the given sub-category.
	 */
	public void setItemData(ThumbnailImageView item, SubCategoryInfo infoItem) {

		
		final int ITEM_W = 152;
		final int ITEM_H = 68;
		
		int width = CommonUtil.dipToPx(getContext(), ITEM_W);
		int height = CommonUtil.dipToPx(getContext(), ITEM_H);
		
		item.getThumbnailWithSize(infoItem.iconUrl, R.drawable.default_transparent, width, height);
		item.setOnClickListener(new ClassifyTopItemClickListener(this, infoItem));
	}
}
