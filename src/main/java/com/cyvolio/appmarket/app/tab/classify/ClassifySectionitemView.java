/*
 * A row showing up to two sub-categories of a CategoryInfo side by side, each as an icon and a
 * title. setDataInfo fills the left half from entry 0 and the right half from entry 1. When only
 * one entry exists, the right half is hidden. The click listeners hold a reference to this view
 * and read dataInfo only when clicked, so they always act on the most recently stored category.
 */
package com.cyvolio.appmarket.app.tab.classify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.classify.model.CategoryInfo;
import com.cyvolio.appmarket.classify.model.SubCategoryInfo;

/**
 * (应用/游戏)分类界面中的一个分类版块的UI控件。
 * 一行。左侧一个分类，右侧一个分类
 */
public class ClassifySectionitemView extends LinearLayout {

	private ThumbnailImageView image_left = null;
	private ThumbnailImageView image_right = null;
	
	private TextView text_left = null;
	private TextView text_right = null;

	// 点击区域
	private RelativeLayout layout_left = null;
	private RelativeLayout layout_right = null;

	/**
	 * Package-private so the left and right click listeners can read it.
	 */
	CategoryInfo dataInfo = null;

	public ClassifySectionitemView(Context ctx) {
		super(ctx);

		LayoutInflater layoutInflater = LayoutInflater.from(ctx);
		View view = layoutInflater.inflate(R.layout.v4_classify_section_item, this);

		initUI(view);
	}

	private void initUI(View view) {
		
		layout_left = (RelativeLayout) view.findViewById(R.id.rl_cfsi_left);
		layout_right = (RelativeLayout) view.findViewById(R.id.rl_cfsi_right);
		
		image_left = (ThumbnailImageView) view.findViewById(R.id.iv_cfsi_left_icon);
		image_right = (ThumbnailImageView) view.findViewById(R.id.iv_cfsi_right_icon);
		
		text_left = (TextView) view.findViewById(R.id.tv_cfsi_left_title);
		text_right = (TextView) view.findViewById(R.id.tv_cfsi_right_title);
	}

	/**
	 * The reference is stored even when it is null or empty. In that case no view is updated, the
	 * earlier content stays and the click listeners are removed.
	 */
	public void setDataInfo(CategoryInfo categoryInfo) {
		dataInfo = categoryInfo;

		if (dataInfo != null && dataInfo.subCategoryInfoList != null && dataInfo.subCategoryInfoList.size() > 0) {
			SubCategoryInfo leftInfo = (SubCategoryInfo) dataInfo.subCategoryInfoList.get(0);
			image_left.getThumbnailWithSize(leftInfo.iconUrl, R.drawable.app_logo_default);
			text_left.setText(leftInfo.title);
			// A new listener replaces any earlier one on each call.
			layout_left.setOnClickListener(new ClassifySectionitemLeftClickListener(this));

			if (dataInfo.subCategoryInfoList.size() > 1) {
				SubCategoryInfo rightInfo = (SubCategoryInfo) dataInfo.subCategoryInfoList.get(1);
				image_right.getThumbnailWithSize(rightInfo.iconUrl, R.drawable.app_logo_default);
				text_right.setText(rightInfo.title);
				// Reset to VISIBLE because an earlier call with a single entry may have hidden
				// this half.
				layout_right.setVisibility(View.VISIBLE);
				layout_right.setOnClickListener(new ClassifySectionitemRightClickListener(this));

			} else {
				// INVISIBLE rather than GONE keeps the right half's space in the layout. The old
				// right icon, title and listener are left as they were.
				layout_right.setVisibility(View.INVISIBLE);
			}
		} else {
			layout_left.setOnClickListener(null);
			layout_right.setOnClickListener(null);
		}
	}
}
