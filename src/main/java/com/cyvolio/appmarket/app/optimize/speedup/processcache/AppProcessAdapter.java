/*
 * Feeds a sectioned list of running apps, with user apps as section 0 followed by system apps as
 * section 1. Each row shows an icon, a title, the formatted private dirty memory and a switch.
 * setListData splits the incoming list into the two section lists. Every position method
 * (getCount, getItem, getSectionForPosition, getPositionForSection) then maps a flat position onto
 * that concatenation. The switch state is read from and written to OptimizeController per package
 * name, and each toggle is reported to AppProcessActivity. For example, with 3 user and 2 system
 * apps, getCount is 5 and position 3 is the first system app.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.optimize.OptimizeController;
import com.cyvolio.appmarket.app.ui.AmazingAdapter;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.app.ui.SlipButton;
import com.cyvolio.appmarket.app.ui.SlipButton$OnChangedListener;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppProcessAdapter extends AmazingAdapter {

	private static final int duration = 100;

	/**
	 * Rebuilt on every setListData call; all user entries come before all system entries in
	 * position order.
	 */
	private List mUserAppList = null;
	private List mSystemAppList = null;
	private List mAllAppList = null;

	Context mContext = null;

	/**
	 * Index 0 holds the user title and index 1 the system title, matching the section numbers that
	 * getSectionForPosition returns.
	 */
	private String mSectionTitle[] = new String[2];
	/**
	 * Looked up once from the first pinned header view passed in and reused on later calls.
	 */
	private TextView mPinnedText = null;

	public AppProcessAdapter(Context context) {

		mContext = context;

		mSectionTitle[0] = context.getString(R.string.running_app_user);
		mSectionTitle[1] = context.getString(R.string.running_app_system);

		mSystemAppList = new ArrayList();
		mUserAppList = new ArrayList();

	}

	/**
	 * Keeps the given list by reference, splits it and then refreshes the list view; the list must
	 * not be null because it is iterated directly.
	 */
	public void setListData(List listdata) {
		mAllAppList = listdata;
		distinguishRunningAppList(mAllAppList);
		notifyDataSetChanged();
	}

	/**
	 * Clearing first means a repeated call replaces the previous split instead of adding to it;
	 * input order is kept within each section.
	 */
	private void distinguishRunningAppList(List allAppList) {

		if (mSystemAppList != null) {
			mSystemAppList.clear();
		}

		if (mUserAppList != null) {
			mUserAppList.clear();
		}

		Iterator iterator = allAppList.iterator();
		while (iterator.hasNext()) {

			RunningAppInfo info = (RunningAppInfo) iterator.next();
			if (info.ismIsSystemApp()) {
				mSystemAppList.add(info);
			} else {
				mUserAppList.add(info);
			}
		}
	}

	/**
	 * Appends the section size in full-width parentheses only when the section is non-empty, so 4
	 * user apps give the user title followed by （4）, while an empty section shows the bare title.
	 */
	private String getTitle(int section) {
		int size = section == 0 ? mUserAppList.size() : mSystemAppList.size();
		String title = getSections()[section];
		if (size > 0) {
			title += "（" + size + "）";
		}
		return title;
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {

		if (displaySectionHeader) {
			view.findViewById(R.id.section_header).setVisibility(View.VISIBLE);
			int section = getSectionForPosition(position);
			TextView textView = (TextView) view
					.findViewById(R.id.section_header_text);
			textView.setText(getTitle(section));
		} else {
			view.findViewById(R.id.section_header).setVisibility(View.GONE);
		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

		if (mPinnedText == null) {
			mPinnedText = (TextView) header
					.findViewById(R.id.section_header_text);
		}

		// The pinned header shows the title, with its count, of the section that contains the
		// given position.
		int section = getSectionForPosition(position);
		mPinnedText.setText(getTitle(section));

	}

	@Override
	protected void onNextPageRequested(int page) {

	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {

		RunningAppInfo itemInfo = getItem(position);

		ProgressViewHolder holder = null;
		// Rows are recycled: a new view is inflated only when none is supplied, and its child
		// views are cached in a ProgressViewHolder stored as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.optimize_process_item, null);
			holder = new ProgressViewHolder();
			
			holder.appNameText = (TextView) convertView
					.findViewById(R.id.junk_app_appname);
			holder.appUsedMemoryText = (TextView) convertView
					.findViewById(R.id.junk_app_used_memory);
			holder.appIcon = (ImageView) convertView
					.findViewById(R.id.junk_app_icon);
			holder.slipButton = (SlipButton) convertView
					.findViewById(R.id.option_slip_button);
			holder.handleText = (TextView) convertView
					.findViewById(R.id.app_handle_text);
			holder.mChooseLayout = (RelativeLayout) convertView
					.findViewById(R.id.junk_clean_choose_layout);

			convertView.setTag(holder);

		} else {
			holder = (ProgressViewHolder) convertView.getTag();
		}

		// A null item leaves a recycled view showing its previous contents.
		if (itemInfo != null) {
			Drawable mAppIcon = itemInfo.getmAppIcon();
			if (mAppIcon != null) {
				holder.appIcon.setImageDrawable(mAppIcon);

			} else {
				holder.appIcon
						.setImageResource(R.drawable.ic_app_progress_default);
			}
			holder.appNameText.setText(itemInfo.getmAppTitle());
			long memory = itemInfo.getmPrivateDirty();
			String memoryStr = CommonUtil.formatSize(memory, 1);

			holder.appUsedMemoryText.setText(memoryStr);

			final String pkgName = itemInfo.getmPkgName();
			final String appTitle = itemInfo.getmAppTitle();
			// The holder is captured so the listener can update this row's handle text after a
			// toggle.
			final ProgressViewHolder finalHolder = holder;

			// Clicks on the surrounding choose layout are handled by the switch as well.
			holder.slipButton.setOnClickListener(holder.slipButton);
			holder.mChooseLayout.setOnClickListener(holder.slipButton);

			// The stored per-package flag, not the view, sets the switch position; the listener is
			// replaced on every bind because a recycled view may now show a different package.
			boolean isChooseNotify = OptimizeController.getInstance()
					.getCleanChooseNotify(mContext, pkgName);
			holder.slipButton.setSwitchState(isChooseNotify, false);

			holder.slipButton.SetOnChangedListener(new SlipButton$OnChangedListener() {
				@Override
				public void OnChanged(View view, boolean CheckState) {

					// The CheckState argument is not used; the new state is the stored flag
					// inverted, so a stored true becomes false, the toast uses the can-clear text
					// and the handle text becomes app_canclear.
					boolean isChooseNotify = OptimizeController.getInstance()
							.getCleanChooseNotify(mContext, pkgName);

					String setCannotClear = mContext
							.getString(R.string.optimize_setCannotClear);
					String setCanClear = mContext
							.getString(R.string.optimize_setCanClear);

					if (isChooseNotify) {
						String outputText = String.format(setCanClear, appTitle);
						CustomToast.makeText(mContext, outputText, 100).show();
					} else {
						String outputText = String
								.format(setCannotClear, appTitle);
						CustomToast.makeText(mContext, outputText, 100).show();
					}

					isChooseNotify = isChooseNotify ? false : true;
					((SlipButton) view).setSwitchState(isChooseNotify, false);
					// The new state is saved before the activity is notified through
					// clickSlipbtnRefresh.
					OptimizeController.getInstance().setCleanChooseNotify(mContext,
							pkgName, isChooseNotify);

					AppProcessActivity.clickSlipbtnRefresh(pkgName);

					if (isChooseNotify) {
						finalHolder.handleText.setText(mContext
								.getString(R.string.app_uncanclear));
					} else {
						finalHolder.handleText.setText(mContext
								.getString(R.string.app_canclear));
					}
				}
			});

			// Same mapping as in the listener: a stored true shows app_uncanclear and false shows
			// app_canclear.
			if (isChooseNotify) {
				holder.handleText.setText(mContext
						.getString(R.string.app_uncanclear));
			} else {
				holder.handleText.setText(mContext.getString(R.string.app_canclear));
			}
		}

		return convertView;
	}

	@Override
	public RunningAppInfo getItem(int position) {

		// Positions below the user count index the user list; later ones are shifted down by that
		// count, so with 3 user apps position 4 returns system entry 1. Positions must stay below
		// getCount().
		if (mUserAppList != null && position < mUserAppList.size()) {
			return (RunningAppInfo) mUserAppList.get(position);
		} else {
			if (mSystemAppList != null && mUserAppList != null) {
				return (RunningAppInfo) mSystemAppList.get(position
						- mUserAppList.size());
			} else {
				return null;
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String[] getSections() {
		return mSectionTitle;
	}

	@Override
	public int getPositionForSection(int section) {
		// Section 1 starts right after the last user app, so its first position equals the user
		// list size.
		if (section == 0) {
			return 0;
		} else {
			return mUserAppList.size();
		}

	}

	@Override
	public int getCount() {

		int count = 0;
		if (mSystemAppList != null) {
			count += mSystemAppList.size();
		}
		if (mUserAppList != null) {
			count += mUserAppList.size();
		}
		return count;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Any position at or past the user list size belongs to section 1; all others belong to
		// section 0.
		if (mUserAppList != null && position >= mUserAppList.size()) {
			return 1;
		} else {
			return 0;
		}

	}

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	static class ProgressViewHolder {
		
		public TextView appNameText;
		public TextView appUsedMemoryText;
		public ImageView appIcon;
		public SlipButton slipButton;
		public TextView handleText;
		public RelativeLayout mChooseLayout;

	}

}
