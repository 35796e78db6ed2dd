/*
 * Click handler for the right half of a ClassifySectionitemView row, which opens the row's second
 * sub-category.
 */
package com.cyvolio.appmarket.app.tab.classify;

import android.view.View;

import com.cyvolio.appmarket.classify.model.SubCategoryInfo;

class ClassifySectionitemRightClickListener implements View.OnClickListener {

	final ClassifySectionitemView itemView;

	ClassifySectionitemRightClickListener(ClassifySectionitemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public void onClick(View view) {

		// The row attaches this listener only when its list has more than one entry. It reads
		// dataInfo at click time and routes by specialType like the left handler.
		SubCategoryInfo obj = (SubCategoryInfo) itemView.dataInfo.subCategoryInfoList.get(1);

        if (obj.specialType != null && !obj.specialType.equals("")) {
    		ClassifyClickHandler.handleSpecialClassify(itemView.getContext(), obj);
    		
        } else {
    		ClassifyContentActivity.show(itemView.getContext(), obj);
        }
	}

}
