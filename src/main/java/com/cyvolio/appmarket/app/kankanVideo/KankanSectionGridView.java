/*
 * Shows one titled section of video items as a grid, with the title above it. The section data
 * lives in mKankanSectionInfo, which both the outer view and the inner adapter read.
 * updateSectionView replaces that data and asks the adapter to redraw. Each cell shows a
 * thumbnail, an optional label, an optional score and a title. Tapping a cell passes that cell's
 * item to KankanUtil.swapToKankanDetail.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanItemInfo;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanSectionInfo;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.util.CommonUtil;

public class KankanSectionGridView extends LinearLayout {

	/**
	 * Shared with the adapter. It is null when the view is built from XML, in which case the grid
	 * shows no cells and the title keeps the text set in the layout.
	 */
	KankanSectionInfo mKankanSectionInfo;

	KankanGridView mGridView;
	KankanSectionGridViewAdapter mAdapter;

	TextView mHeadTextView;
	ImageView mBottomImageView;

	public KankanSectionGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public KankanSectionGridView(Context context, KankanSectionInfo kankanSectionInfo) {
		super(context);
		mKankanSectionInfo = kankanSectionInfo;
		initView();
	}

	private void initView() {

		// Inflating with this as the root attaches the layout's children to this LinearLayout, so
		// the returned view is this view itself.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_kankan_sectionitem, this);

		mHeadTextView = (TextView) view.findViewById(R.id.title);
		// A null or empty title leaves the layout's own text in place instead of blanking it.
		if (mKankanSectionInfo != null && mKankanSectionInfo.mSectionTitleStr != null
				&& !mKankanSectionInfo.mSectionTitleStr.equals("")) {
			mHeadTextView.setText(mKankanSectionInfo.mSectionTitleStr);
		}

		mGridView = (KankanGridView) view.findViewById(R.id.grid);
		mBottomImageView = (ImageView) view.findViewById(R.id.spaceimage);

		// The adapter is created once and reads the shared field directly, so later data changes
		// only need notifyDataSetChanged.
		mAdapter = new KankanSectionGridViewAdapter();
		mGridView.setAdapter(mAdapter);
	}

	public void updateSectionView(KankanSectionInfo kankanSectionInfo) {
		mKankanSectionInfo = kankanSectionInfo;

		// Same rule as in initView: a null or empty new title does not clear the old one.
		if (mKankanSectionInfo != null && mKankanSectionInfo.mSectionTitleStr != null
				&& !mKankanSectionInfo.mSectionTitleStr.equals("")) {
			mHeadTextView.setText(mKankanSectionInfo.mSectionTitleStr);
		}

		mAdapter.notifyDataSetChanged();
	}

	class KankanSectionGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Gives zero cells when the section or its list is missing, so the grid never calls
			// getView without data.
			if (mKankanSectionInfo != null && mKankanSectionInfo.mSectionInfos != null
					&& mKankanSectionInfo.mSectionInfos.size() != 0) {
				return mKankanSectionInfo.mSectionInfos.size();
			} else {
				return 0;
			}
		}

		@Override
		public KankanItemInfo getItem(int position) {
			// Only the upper bound is checked; any position at or past the list size returns null.
			if (mKankanSectionInfo != null && mKankanSectionInfo.mSectionInfos != null
					&& mKankanSectionInfo.mSectionInfos.size() > position) {
				return mKankanSectionInfo.mSectionInfos.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled cell carries its ViewHolder in its tag, so the child lookups below run
			// only for newly inflated cells.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = KankanSectionGridView.inflate(getContext(), R.layout.view_kankan_griditem, null);

				// Attached once per new cell. It reads the holder at click time, so a recycled
				// cell opens whichever item was last bound to it through mInfo.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewHolder vh = (ViewHolder) v.getTag();
						KankanUtil.swapToKankanDetail(getContext(), vh.mInfo);
					}
				});

				holder = new ViewHolder();
				holder.mImageView = (ThumbnailImageView) convertView.findViewById(R.id.iv_th);
				holder.mLabelText = (TextView) convertView.findViewById(R.id.label);
				holder.mLabelScoreText = (TextView) convertView.findViewById(R.id.labelscore);
				holder.mTitleText = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			}

			// There is no null check here; this relies on getCount returning zero whenever the
			// data is missing.
			KankanItemInfo info = mKankanSectionInfo.mSectionInfos.get(position);
			holder.mInfo = info;

			// The dp sizes are converted to pixels, so the thumbnail request matches the cell size
			// at each screen density.
			int width = CommonUtil.dipToPx(getContext(), 93.33f);
			int height = CommonUtil.dipToPx(getContext(), 125.0f);
			holder.mImageView.getThumbnailWithSize("http://images.movie.example/gallery" + info.mIconUrlStr,
					R.drawable.defaultbg_video, width, height);

			if (info.mLabelStr != null && !info.mLabelStr.equals("")) {
				holder.mLabelText.setText(info.mLabelStr);
				holder.mLabelText.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the cell layout the same whether or not a label
				// is present.
				holder.mLabelText.setVisibility(View.INVISIBLE);
			}

			// A score of zero or below is hidden.
			if (info.mScore > 0) {
				holder.mLabelScoreText.setText(String.valueOf(info.mScore));
				holder.mLabelScoreText.setVisibility(View.VISIBLE);
			} else {
				holder.mLabelScoreText.setVisibility(View.INVISIBLE);
			}
			holder.mTitleText.setText(info.mTitleStr);

			return convertView;
		}

	}

	/**
	 * Caches one cell's child views and the item currently bound to it, which the click listener
	 * reads.
	 */
	class ViewHolder {
		ThumbnailImageView mImageView;
		TextView mLabelText;
		TextView mLabelScoreText;
		TextView mTitleText;
		KankanItemInfo mInfo;
	}

}
