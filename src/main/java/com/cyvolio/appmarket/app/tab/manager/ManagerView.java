/*
 * Holds the two pages of the app manager tab: page 0 (TYPE_UPDATE) lists installed apps that have
 * updates, and page 1 (TYPE_NAME) lists all installed apps in name order. The host pushes data in
 * through setMyAppInfolist and setUpdateAppInfolist. These copy it into lists that the two
 * adapters were built over, sort or split it, and then switch the loading, empty and error views.
 * Page changes come from the two header buttons, the ScrollLayout page callback and showUpdateTag,
 * and all of them go through updatePageState. The number of updatable apps is shown on a badge
 * capped at 99 and is also passed to the UpdateInfoListener, which receives retry requests too.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.commonapp.CommonAppUtil;
import com.cyvolio.appmarket.app.ui.AmazingListView;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.app.ui.ScrollLayout;
import com.cyvolio.appmarket.app.ui.ScrollLayout$OnScrollPageChangeListener;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ManagerView extends LinearLayout implements
		ScrollLayout$OnScrollPageChangeListener {
	private static final String TAG = "ManagerView";
	private ApplistAdapter nameSortAdapter;// 按字母排序的listview适配器
	private AmazingListView nameSortListView, updateListView;

	private View nameSortEmptyView;
	private TextView updateEmptyView;
	private FlushDataView nameLoadingView, updateLoadingView;
	private TextView loadingErrorView;
	private Button retryButton;
	private View updateErrorView;
	private TextView nameSortBtn;
	private TextView updateSortBtn;
	private ImageView mLeftOperaImage;
	/**
	 * Optional host callback, checked for null before each use; it can be set in the constructor
	 * or replaced later through setUpdateInfoListener.
	 */
	UpdateInfoListener updateInfoListener;
	private ScrollLayout scrollLayout;
	private TextView badager;
	/**
	 * These lists are owned by this view and are cleared and refilled in place, never replaced,
	 * because the adapters created in initView were built over these same instances.
	 */
	private List nameSortAppList = new ArrayList();
	private List updateAppList = new ArrayList();
	private UpdateAppListAdapter updateAdapter;
	private List offenUseApps = new ArrayList();
	private List seldomUseApps = new ArrayList();
	public static final int TYPE_UPDATE = 0;
	public static final int TYPE_NAME = 1;
	/**
	 * Starts at -1 so the first updatePageState call always counts as a page change; that first
	 * indicator animation runs from -unit to 0.
	 */
	private int currentPage = -1;

	/**
	 * Stored for callers; updateUpdatableAmount uses its argument, not this field, to pick the
	 * count.
	 */
	boolean onlyShowOffenUsedAppUpdate = true;

	public interface UpdateInfoListener {
		public void retryUpdateApps();
		public void updatableAppAmount(int amount);
	}

	public int getCurPage() {
		return currentPage;
	}

	/**
	 * Newest first: lastUpdateTime 200 against 100 returns -1, so the 200 entry sorts ahead.
	 */
	Comparator<MyInstalledAppInfo> compareWithTime = new Comparator<MyInstalledAppInfo>() {

		@Override
		public int compare(MyInstalledAppInfo lhs, MyInstalledAppInfo rhs) {
			if (lhs.lastUpdateTime == rhs.lastUpdateTime)
				return 0;
			else if (lhs.lastUpdateTime > rhs.lastUpdateTime)
				return -1;
			else
				return 1;
		}
	};
	/**
	 * Ascending, so index 0 (the strongest uninstall suggestion) comes first.
	 */
	Comparator<MyInstalledAppInfo> compareWithUninstallIdx = new Comparator<MyInstalledAppInfo>() {

		@Override
		public int compare(MyInstalledAppInfo lhs, MyInstalledAppInfo rhs) {
			if (lhs.suggestToUninstallIdx == rhs.suggestToUninstallIdx)
				return 0;
			else if (lhs.suggestToUninstallIdx < rhs.suggestToUninstallIdx)
				return -1;
			else
				return 1;
		}
	};
	/**
	 * Compares the pinyin strings with a Chinese-locale Collator, and falls back to plain String
	 * order only when getInstance returns null.
	 */
	Comparator<MyInstalledAppInfo> compareWithName = new Comparator<MyInstalledAppInfo>() {

		@Override
		public int compare(MyInstalledAppInfo lhs, MyInstalledAppInfo rhs) {
			return Collator.getInstance(Locale.CHINESE) != null ? Collator
					.getInstance(Locale.CHINESE).compare(
							lhs.getPinyingOfAppName(),
							rhs.getPinyingOfAppName()) : lhs
					.getPinyingOfAppName().compareTo(rhs.getPinyingOfAppName());
		}
	};

	/**
	 * Most-run first; run counts are fetched again from CommonAppUtil on every comparison, so they
	 * are not cached during a sort.
	 */
	Comparator<MyInstalledAppInfo> compareWithRunCount = new Comparator<MyInstalledAppInfo>() {

		@Override
		public int compare(MyInstalledAppInfo lhs, MyInstalledAppInfo rhs) {
			int runCount1 = CommonAppUtil.getInstance().getAppRunCount(
					lhs.clientAppInfo.packageName);
			int runCount2 = CommonAppUtil.getInstance().getAppRunCount(
					rhs.clientAppInfo.packageName);
			if (runCount1 == runCount2)
				return 0;
			else if (runCount1 > runCount2)
				return -1;
			else
				return 1;
		}
	};

	/**
	 * 对排好序的应用进行归类
	 * 
	 * @param apps
	 */
	private void classifyApps(List apps) {
		// Both buckets are shared with updateAdapter, so clearing them here also empties what it
		// will show until they are refilled below.
		offenUseApps.clear();
		seldomUseApps.clear();
		MyInstalledAppInfo appInfo;
		for (Object object : apps) {
			appInfo = (MyInstalledAppInfo) object;

			if (appInfo.isCommonApp) {

				offenUseApps.add(appInfo);
			} else {
				seldomUseApps.add(appInfo);
			}
		}
		// Only the common bucket is reordered; seldom-used apps keep the order of the incoming
		// list.
		if (offenUseApps.size() > 0) {
			Collections.sort(offenUseApps, compareWithRunCount);
		}

		// Debug trace only: logs each common app with its current run count and has no effect on
		// the lists.
		CommonUtil.log(TAG, "----------------- Find total common app! -----------------");
		for (Object object : offenUseApps) {
			MyInstalledAppInfo appTmpInfo = (MyInstalledAppInfo) object;
			String pkgFile = appTmpInfo.clientAppInfo.packageName;
			CommonUtil.log(
					TAG,
					String.format("common app, title = %s, runCount = %d",
							appTmpInfo.getAppName(), CommonAppUtil.getInstance()
									.getAppRunCount(pkgFile)));
		}
	}

	/**
	 * 对list重新排列，其中建议卸载的放在最前，近期安装(3日内)的按照最近安装时间降序放在其后，其他按英文字母顺序排列
	 * 
	 * @param apps
	 */
	private void formatNameSortApplist(List apps) {
		// Reorders the list in place into three groups: suggested uninstalls by
		// suggestToUninstallIdx, then apps updated within the last 72 hours newest first, then the
		// rest. An app goes into the first group that matches. The last group keeps the incoming
		// order, which setMyAppInfolist has already sorted by name.
		if (apps == null || apps.size() == 0)
			return;
		// 第一种是建议卸载的应用(强广告应用)
		// 第二种是近3日内安装的应用(不是建议卸载，且安装日期离当前日期小于3天)
		// 第三种是其它应用
		List suggestUninstallApps = new ArrayList();
		List recentInstallApps = new ArrayList();
		List normalApps = new ArrayList();
		MyInstalledAppInfo appInfo;
		for (Object object : apps) {
			appInfo = (MyInstalledAppInfo) object;
			if (appInfo.isSuggestToUninstall) {
				// Apps in the first two groups get a fixed group label as their section tag,
				// replacing the letter tag from setAppName, so the pinned header shows one section
				// per group.
				appInfo.setSectionTag("\u542b\u5e7f\u544a\u5e94\u7528");
				suggestUninstallApps.add(appInfo);
			} else if (isAppRecentInstall(appInfo)) {
				appInfo.setSectionTag("\u6700\u8fd1\u5b89\u88c5");
				recentInstallApps.add(appInfo);
			} else
				normalApps.add(appInfo);
		}
		Collections.sort(suggestUninstallApps, compareWithUninstallIdx);
		Collections.sort(recentInstallApps, compareWithTime);

		// Clearing and refilling the same list, not returning a new one, keeps the reference that
		// nameSortAdapter holds valid.
		apps.clear();
		apps.addAll(suggestUninstallApps);
		apps.addAll(recentInstallApps);
		apps.addAll(normalApps);
	}

	/**
	 * Looks up and wires every child view, so it must run after the layout is inflated into this
	 * view. Both loading spinners start visible, and it ends by selecting the update page.
	 */
	private void initView(View root) {
		nameSortBtn = (TextView) root.findViewById(R.id.name_sort_btn);
		nameSortBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updatePageState(1);
			}
		});
		updateSortBtn = (TextView) root.findViewById(R.id.update_sort_btn);
		updateSortBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updatePageState(0);
			}
		});
		nameSortListView = (AmazingListView) root
				.findViewById(R.id.name_sort_listview);
		updateListView = (AmazingListView) root
				.findViewById(R.id.update_listview);
		nameSortAdapter = new ApplistAdapter(getContext(), nameSortAppList);
		// The update adapter shares the two bucket lists that classifyApps fills, not
		// updateAppList.
		updateAdapter = new UpdateAppListAdapter(getContext(), offenUseApps,
				seldomUseApps);

		View pinnedHeaderView = LayoutInflater.from(getContext()).inflate(
				R.layout.applist_section_header, nameSortListView, false);
		nameSortListView.setPinnedHeaderView(pinnedHeaderView);

		pinnedHeaderView = LayoutInflater.from(getContext()).inflate(
				R.layout.isolate_update_list_section_header, updateListView,
				false);

		updateListView.setPinnedHeaderView(pinnedHeaderView);

		nameSortListView.setAdapter(nameSortAdapter);

		updateListView.setAdapter(updateAdapter);

		scrollLayout = (ScrollLayout) root.findViewById(R.id.manager_scroll_layout);
		scrollLayout.setOnScrollPageChangeListener(this);
		
		nameSortEmptyView = root.findViewById(R.id.name_sort_empty);
		updateEmptyView = (TextView) root.findViewById(R.id.update_empty);
		nameLoadingView = (FlushDataView) findViewById(R.id.namesort_loading);
		nameLoadingView.setVisibility(View.VISIBLE);
		nameLoadingView.showLoading();
		updateLoadingView = (FlushDataView) findViewById(R.id.updatesort_loading);
		updateLoadingView.setVisibility(View.VISIBLE);
		updateLoadingView.showLoading();
		updateErrorView = (View) findViewById(R.id.update_error);
		loadingErrorView = (TextView) findViewById(R.id.mask_loading_failed);
		loadingErrorView.setText(R.string.loading_failed);
		retryButton = (Button) findViewById(R.id.loading_failed_retry);
		retryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener there is nobody to reload from, so the click does nothing and
				// the spinner is not restarted.
				if(updateInfoListener != null){
					updateInfoListener.retryUpdateApps();
					showUpdateLoading();
				}
			}
		});
		badager = (TextView) findViewById(R.id.user_badger);
		mLeftOperaImage = (ImageView) findViewById(R.id.left_tab_opera_image);
		updatePageState(0);
		updateAdapter.registerDownloadListener();
	}

	public ManagerView(Context context, UpdateInfoListener updateInfoListener) {
		super(context);
		this.updateInfoListener = updateInfoListener;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as parent attaches the layout, so root is this view and the later
		// findViewById calls on this search the same tree.
		View root = inflater.inflate(R.layout.app_manager_layout, this);
		initView(root);
	}

	protected void finalize() throws Throwable {
		updateAdapter.unregisterDownlaodListener();
		super.finalize();
	};

	/**
	 * Only refreshes the update adapter through onResume; it does not call the adapter's
	 * registerDownloadListener.
	 */
	public void registerDownloadListener() {
		 onResume();
	}
	
	public void unregisterDownlaodListener() {
	}

	public void onResume() {
		updateAdapter.onResume();
	}

	public void showUpdateTag() {
		updatePageState(TYPE_UPDATE);
	}

	/**
	 * 刷新已安装应用列表
	 * 
	 * @param list
	 */
	public void setMyAppInfolist(List list) {
		// A null list is ignored and leaves the loading spinner running. An empty list stops the
		// spinner and shows the empty view.
		if (list != null) {
			nameSortAppList.clear();
			nameSortAppList.addAll(list);
			// The name sort runs first so that the stable sort inside formatNameSortApplist leaves
			// the normal group in pinyin order.
			Collections.sort(nameSortAppList, compareWithName);
			formatNameSortApplist(nameSortAppList);
			nameSortAdapter.setData(nameSortAppList);
			nameLoadingView.stopLoading();
			if (nameSortAppList.size() > 0) {
				nameSortEmptyView.setVisibility(View.GONE);
			} else {
				nameSortEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 刷新更新列表
	 * 
	 * @param list
	 */
	public void setUpdateAppInfolist(List list,
			boolean onlyShowOffenUsedAppUpdate) {
		if (list != null) {
			updateAppList.clear();
			updateAppList.addAll(list);
			this.onlyShowOffenUsedAppUpdate = onlyShowOffenUsedAppUpdate;

			// The non-empty branch rebinds the adapter and shows the list. The empty branch still
			// calls classifyApps so the buckets are cleared and the badge count drops to 0, but it
			// only hides the list without rebinding it.
			if (updateAppList != null && updateAppList.size() > 0) {
				classifyApps(updateAppList);
				updateAdapter.setData(offenUseApps, seldomUseApps);
				updateUpdatableAmount(onlyShowOffenUsedAppUpdate);
				updateListView.setVisibility(View.VISIBLE);
				updateAdapter.registerDownloadListener();
				updateEmptyView.setVisibility(View.GONE);
				updateEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
			} else {
				classifyApps(updateAppList);
				updateListView.setVisibility(View.GONE);
				updateUpdatableAmount(onlyShowOffenUsedAppUpdate);
				updateEmptyView.setVisibility(View.VISIBLE);
				updateEmptyView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.no_app_icon, 0, 0);
			}
			stopUpdateLoading();
		}
	}
	
	/**
	 * Counts a whole bucket only when its first app has update info; the count comes from the
	 * bucket's size, not from checking each entry. With the flag set, seldom-used apps are left
	 * out: 3 common and 5 seldom give 3, and without the flag they give 8.
	 */
	public void updateUpdatableAmount(boolean onlyShowOffenUsedAppUpdate) {
		int offenCount = 0;
		int seldomCount = 0;

		this.onlyShowOffenUsedAppUpdate = onlyShowOffenUsedAppUpdate;
		if (offenUseApps.size() > 0
				&& ((MyInstalledAppInfo) offenUseApps.get(0)).getUpdateAppInfo() != null) {
			offenCount = offenUseApps.size();
		}

		if (seldomUseApps.size() > 0
				&& ((MyInstalledAppInfo) seldomUseApps.get(0)).getUpdateAppInfo() != null) {
			seldomCount = seldomUseApps.size();
		}

		int amount = onlyShowOffenUsedAppUpdate ? offenCount : (offenCount + seldomCount);

		updatableAppsAmount(amount);
		if (updateInfoListener != null) {
			updateInfoListener.updatableAppAmount(amount);
		}

	}
	
	public void setUpdateInfoListener(UpdateInfoListener l) {
		this.updateInfoListener = l;
	}

	public void showUpdateErrorView() {
		updateErrorView.setVisibility(View.VISIBLE);
		loadingErrorView.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.net_error, 0, 0);
		stopUpdateLoading();
	}

	public void hideUpdateErrorView() {
		updateErrorView.setVisibility(View.GONE);
		loadingErrorView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public void showUpdateLoading() {
		updateLoadingView.showLoading();
		hideUpdateErrorView();
	}

	public void stopUpdateLoading() {
		updateLoadingView.stopLoading();
	}

	/**
	 * Clamps to 99 for display only: 150 shows "99". Zero or a negative count hides the badge.
	 */
	private void updatableAppsAmount(int num) {
		int MAX_NUM = 99;
		if (num > 0) {
			badager.setVisibility(View.VISIBLE);
			if (num > MAX_NUM)
				num = MAX_NUM;
			badager.setText(String.valueOf(num));
		} else {
			badager.setText("");
			badager.setVisibility(View.GONE);
		}
	}

	private boolean isAppRecentInstall(MyInstalledAppInfo apk) {
		long now = System.currentTimeMillis();
		long intervalMillis = now - apk.lastUpdateTime;

		// 259200000 ms is 72 hours. A timestamp in the future gives a negative interval and is not
		// counted as recent.
		return (intervalMillis > 0 && intervalMillis <= 259200000);
	}

	@Override
	public void OnScrollPageChanged(int pageNo) {
		// Skips the callback for the page already shown, so a snap started by updatePageState does
		// not run it a second time.
		if(pageNo != currentPage){
			updatePageState(pageNo);
		}
	}

	public void updatePageState(int page){
		// Only pages 0 and 1 are accepted, and other values are ignored. The indicator moves by
		// its own measured width per page, so before the first layout pass the width can be 0 and
		// the move is not visible.
		if (currentPage != page && (page == 0 || page == 1)) {
			int unit = mLeftOperaImage.getMeasuredWidth();
			TranslateAnimation animation = new TranslateAnimation(currentPage
					* unit, page * unit, 0, 0);
			int duration = 250;
			// 设置播放时间
			animation.setDuration(duration);
			// 动画结束后停留在终点位置
			animation.setFillAfter(true);

			animation.startNow();

			mLeftOperaImage.startAnimation(animation);
			currentPage = page;
			// Both buttons are reset to the inactive color, and then only the selected one is
			// highlighted.
			nameSortBtn.setTextColor(0xff777777);
			updateSortBtn.setTextColor(0xff777777);
			int statId;
			if(currentPage == 1){
				nameSortBtn.setTextColor(0xff288ce4);
				statId = 300;
			}else{
				updateSortBtn.setTextColor(0xff288ce4);
				statId = 320;
			}
			// Runs after currentPage is updated, so a page-change callback from the scroll layout
			// sees the new page and returns early.
			scrollLayout.snapToScreen(currentPage);
			StatReporter.getInstance().reportBrowseView(statId, null);
		}
	}
}
