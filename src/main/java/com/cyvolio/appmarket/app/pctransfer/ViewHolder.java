/*
 * Caches one row's child views so TransferFileListAdapter looks them up once per inflated row and
 * reuses them through the row tag.
 */
package com.cyvolio.appmarket.app.pctransfer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
		final TransferActivity activity;

		ViewHolder(TransferActivity activity) {
			this.activity = activity;
		}
		
		ImageView iconView;
		TextView operateView;
		TextView sizeView;
		TextView fileNameView;
		View left;
	}
