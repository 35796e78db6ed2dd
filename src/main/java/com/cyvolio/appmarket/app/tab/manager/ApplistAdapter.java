/*
 * Feeds a sectioned list of installed apps with pinned headers. Each row shows name, icon and size
 * (or an uninstall reason) plus an uninstall button, and consecutive rows with the same sectionTag
 * form one section. setData swaps the backing list, rebuilds the section table and refreshes the
 * view; the section lookups for headers and fast scrolling read that table. Row taps open the
 * app's detail page and uninstall taps hand the package to PackageHelper, each reporting a
 * statistic.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.ui.AmazingAdapter;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class ApplistAdapter extends AmazingAdapter {

	ArrayList letters;
	List myAppInfoList;
	Context context;

	/**
	 * One SectionInfo per run of equal tags. It stays empty until setData, because the constructor
	 * does not build it.
	 */
	private List sectionInfoList = new ArrayList();
	
	ApplistAdapter(Context context, List myAppInfoList) {
		this.myAppInfoList = myAppInfoList;
		this.context = context;
	}

	/**
	 * Starts a new section wherever a row's tag differs from the previous row's, and the first row
	 * always starts one because prevTag begins null. Example: tags A,A,B,C,C give (0,pos 0,A),
	 * (1,pos 2,B), (2,pos 3,C). Only neighbours are compared, so the list must be grouped by tag
	 * or one tag becomes several sections. sectionTag must not be null.
	 */
	private void getSectionInfoList() {
		sectionInfoList.clear();
		String prevTag = null;
		int i = 0;
		int pos = 0;
		for (MyInstalledAppInfo myAppInfo : (List<MyInstalledAppInfo>) myAppInfoList) {
			if (myAppInfo.sectionTag.equals(prevTag) == false) {
				SectionInfo section = new SectionInfo();
				section.section = i++;
				section.position = pos;
				section.tag = myAppInfo.sectionTag;
				sectionInfoList.add(section);
				CommonUtil.log(TAG, String.format("Find tag : %s (pos = %d)", section.tag, section.position));
				prevTag = myAppInfo.sectionTag;
			}
			pos++;
		}
	}

	@Override
	protected void bindSectionHeader(View header, int position, boolean displaySectionHeader) {
		if (displaySectionHeader) {
			header.findViewById(R.id.header).setVisibility(View.VISIBLE);
			TextView lSectionTitle = (TextView) header.findViewById(R.id.header_text);
			lSectionTitle.setText(getItem(position).sectionTag);
		} else {
			header.findViewById(R.id.header).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView)header.findViewById(R.id.header_text);
		lSectionHeader.setText(getItem(position).sectionTag);
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final MyInstalledAppInfo info = (MyInstalledAppInfo) myAppInfoList.get(position);

		// Reuses a recycled row only when it carries a ViewHolder tag. Otherwise it inflates and
		// caches the child views once.
		if ((convertView != null) && (convertView.getTag() != null)) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_listitem_minetab, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.applist_item_title);
			viewHolder.versionView = (TextView) convertView.findViewById(R.id.applist_item_version);
			viewHolder.newVersionView = (TextView) convertView.findViewById(R.id.applist_item_newVersion);
			viewHolder.originalSizeView = (TextView) convertView.findViewById(R.id.applist_item_original_size);
			viewHolder.saveSpaceView = (TextView) convertView.findViewById(R.id.applist_item_save_space);
			viewHolder.appIconView = (ImageView) convertView.findViewById(R.id.applist_item_app_icon);
			viewHolder.operateBtn = (TextView) convertView.findViewById(R.id.btn_menu);
			viewHolder.appBg = convertView.findViewById(R.id.applist_item_meanlayout);
			convertView.setTag(viewHolder);
		}
		viewHolder.titleView.setText(info.getAppName());
		// 建议卸载时, 在大小的位置把"建议卸载的原因"显示出来
		if (info.isSuggestToUninstall) {
			viewHolder.originalSizeView.setText(info.suggestToUninstallReason);
		} else {
			viewHolder.originalSizeView.setText(CommonUtil.formatSize(info.apkSize, 2));
		}
		// These views are hidden on every bind, and nothing in this adapter shows them.
		viewHolder.newVersionView.setVisibility(View.GONE);
		viewHolder.versionView.setVisibility(View.GONE);
		viewHolder.saveSpaceView.setVisibility(View.GONE);
		
		
		// A new listener is attached on every bind, capturing this row's info so the tap opens
		// details for its package and versionCode.
		viewHolder.appBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppDetailActivity.startActvityByPackageNameAndVersionCodeWithMuzhiwanFormat(
						context, info.clientAppInfo.packageName, info.clientAppInfo.versionCode);
				StatReporter.getInstance().reportBrowseApp(info.getAppName(), info.clientAppInfo.packageName, info.clientAppInfo.versionName, info.apkSize,
						300, null);
			}
		});
		viewHolder.appIconView.setImageDrawable(info.getAppIcon());
		// The listener stores only the position and reads the list when clicked.
		viewHolder.operateBtn.setOnClickListener(new BtnClickListener(context, position));
		viewHolder.operateBtn.setText(R.string.menu_uninstall);
		viewHolder.operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_delete, 0, 0);
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (myAppInfoList != null) ? myAppInfoList.size() : 0;
	}

	@Override
	public MyInstalledAppInfo getItem(int pos) {
		return (myAppInfoList != null) ? (MyInstalledAppInfo) myAppInfoList.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getPositionForSection(int section) {  // section是数组的下标
		if (section >= sectionInfoList.size()) { 
			return -1;
		}
		return ((SectionInfo)sectionInfoList.get(section)).position;
	}

	@Override
	public int getSectionForPosition(int position) {
		int ret = 0;
		int lastSection = sectionInfoList.size() - 1;
		for (int i = 0; i < sectionInfoList.size(); i ++ ) {
			SectionInfo curSection = (SectionInfo)sectionInfoList.get(i);
			int secStartPos = curSection.position;
			int secEndPos = (i < lastSection) ? 
					((SectionInfo)sectionInfoList.get(i+1)).position : myAppInfoList.size(); 
			if (position >= secStartPos && position < secEndPos) { // section: [startPos, endPos)
				return i;
			}
		}
		return ret;
	}

	@Override
	public SectionInfo[] getSections() {
		// Builds a new array on each call from the current table.
		return (SectionInfo[])sectionInfoList.toArray(new SectionInfo[sectionInfoList.size()]);
	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it show in the
	 * adapter, but sections update only on the next setData.
	 */
	public void setData(List datachange) {
		myAppInfoList = datachange;
		getSectionInfoList();
		notifyDataSetChanged();
	}

	class BtnClickListener implements View.OnClickListener {

		Context context;
		int position;

		BtnClickListener(Context context, int position) {
			this.context = context;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Looks up the app at click time, so it reads whatever is at that position in the
			// current list.
			MyInstalledAppInfo appInfo = (MyInstalledAppInfo) myAppInfoList
					.get(position);
			PackageHelper.uninstallApp(context, appInfo.clientAppInfo.packageName);
			StatReporter.getInstance().reportManageApp(appInfo.getAppName(), appInfo.clientAppInfo.packageName, appInfo.clientAppInfo.versionName, 0);
		}
	}

	/**
	 * 段落信息
	 */
	class SectionInfo {
		/** 段落对应的位置 */
		public int position;
		/** 段落Tag */
		public String tag;
		/** 段落下标 */
		public int section;
		
		SectionInfo(){
		}
	}

	/**
	 * Caches the row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		public TextView titleView;
		public  TextView versionView;
		public TextView newVersionView;
		public TextView originalSizeView;
		public TextView saveSpaceView;
		public ImageView appIconView;
		public TextView operateBtn;
		public View appBg;
	}
}
