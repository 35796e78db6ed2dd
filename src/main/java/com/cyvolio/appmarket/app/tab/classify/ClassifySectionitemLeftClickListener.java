/*
 * Click handler for the left half of a ClassifySectionitemView row, which opens the row's first
 * sub-category.
 */
package com.cyvolio.appmarket.app.tab.classify;

import android.view.View;

import com.cyvolio.appmarket.classify.model.SubCategoryInfo;

class ClassifySectionitemLeftClickListener implements View.OnClickListener {

	final ClassifySectionitemView itemView;

	ClassifySectionitemLeftClickListener(ClassifySectionitemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public void onClick(View view) {

		// Reads dataInfo when clicked, not when constructed, so a later setDataInfo on the row
		// takes effect. Non-empty specialType goes to special handling, otherwise to the content
		// activity.
		SubCategoryInfo obj = (SubCategoryInfo) itemView.dataInfo.subCategoryInfoList.get(0);

        if (obj.specialType != null && !obj.specialType.equals("")) {
    		ClassifyClickHandler.handleSpecialClassify(itemView.getContext(), obj);
    		
        } else {
    		ClassifyContentActivity.show(itemView.getContext(), obj);
        }
	}

}
