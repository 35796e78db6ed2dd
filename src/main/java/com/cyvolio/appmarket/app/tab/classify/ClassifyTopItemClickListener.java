/*
 * Click handler for one top item. It keeps the sub-category given at construction and passes it,
 * with the ClassifyTopView's context, to ClassifyClickHandler.handleTopClassify.
 */
package com.cyvolio.appmarket.app.tab.classify;

import android.view.View;

import com.cyvolio.appmarket.classify.model.SubCategoryInfo;

class ClassifyTopItemClickListener implements View.OnClickListener {

	final ClassifyTopView topView;

	private final SubCategoryInfo info;

	ClassifyTopItemClickListener(ClassifyTopView topView, SubCategoryInfo info) {
		this.topView = topView;
		this.info = info;
	}

	@Override
	public void onClick(View view) {
		ClassifyClickHandler.handleTopClassify(topView.getContext(), info);
	}
}
