/*
 * Drives a two-section list of installed apps that have updates: frequently used apps first, then
 * seldom used ones, each under a pinned header with a one-click update button. setData fills both
 * app lists and two Boolean flag lists that run in step with them by index; a true flag means the
 * next one-click skips that entry. A button press goes through processOneClickUpdate, which may
 * first show a size dialog. startOneClickUpdate then greys the section and posts doOneClickUpdate,
 * which creates, installs or resumes download tasks. Download-service messages on mTaskHandler
 * clear per-entry one-click marks and call updateOneClickBtnState to recompute both buttons;
 * registerDownloadListener must run for those messages to arrive.
 */
package com.cyvolio.appmarket.app.tab.manager;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.ui.AmazingAdapter;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.DownloadEngine;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.DialogClickCallback;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateAppListAdapter extends AmazingAdapter {
	private TextView emptyTipText;
	private View emptyTipsView;

	/**
	 * Only stores the lists; the flag lists stay empty until setData fills them, and the one-click
	 * paths and updateOneClickBtnState expect one flag per list entry.
	 */
	UpdateAppListAdapter(Context context, List offenUseList, List seldomUsedList) {
		mContext = context;
		mOffenUseList = offenUseList;
		mSeldomUsedList = seldomUsedList;

		// Index 0 is the frequent section and index 1 the seldom one, matching
		// getSectionForPosition; getTitle adds a count to these base titles.
		sectionTitle[0] = mContext.getString(R.string.manager_offen_use);
		sectionTitle[1] = mContext.getString(R.string.manager_seldom_use);

	}

	/**
	 * Finds the entry whose full, zip or patch update URL matches the task's URL and drops its
	 * one-click mark, so updateOneClickBtnState no longer counts it just because it was clicked;
	 * does nothing when no entry matches.
	 */
	final void clearTaskOneClickUpdate(TaskInfo ti) {
		MyInstalledAppInfo info = getMyInstalledAppInfoByUrl(ti.mUrl);
		if (info != null) {
			info.isOneClickUpdate = false;

		}
	}

	/**
	 * Chooses the patch, then the zip, then the full apk; the chosen URL is downloaded and its
	 * size, mode and suffixed name are reported. Example: an app titled "Game" with both patch and
	 * zip info gets mode 2, the patch size and the name "Game.patch".
	 */
	private void createDownload(AppInfo appInfo) {
		String fileName = appInfo.title;
		// 下载方式：0为apk，1为zip，2为patch
		int mode = 0;
		long size = appInfo.size;
		String url = appInfo.fileUrl;
		// 是否有patch文件
		if (hasPatchInfo(appInfo)) {
			mode = 2;
			size = appInfo.patchInfo.size;
			url = appInfo.patchInfo.url;
			fileName = getFileName(fileName, ".patch");
			// 是否有zip文件
		} else if (hasZipInfo(appInfo)) {
			mode = 1;
			size = appInfo.zipInfo.size;
			url = appInfo.zipInfo.url;
			fileName = getFileName(fileName, ".zip");
			// 下载apk
		} else {
			fileName = getFileName(fileName, ".apk");
		}

		// 添加下载任务
		DownloadServiceHelper.getInstance(mContext).createAppDownloadTaskByUrl(url, appInfo, mTaskHandler);

		// 一键更新的上报
		StatReporter.getInstance().reportDownloadApp(fileName, appInfo.packageName, appInfo.version, size,
				320, null, mode, appInfo.position);
	}

	/**
	 * 真正的实现一键更新功能，把所有非下载中的列表都放入下载列表中
	 * 
	 * @param section
	 */
	final void doOneClickUpdate(int section) {
		// 如果点击了一键更新，并且SharePrference里设置的联网方式是"Wifi"，而且当前不wifi的话，都会弹出提示框，如果用户选择"是"，则该方法为实际下载动作
		// 选择section
		List flagList = null;
		List appInfoList = null;

		// flagList and appInfoList are parallel, so index cnt in one names the same app in the
		// other.
		if (section == 0) {
			flagList = mOffenUseFlagList;
			appInfoList = mOffenUseList;
		} else {
			flagList = mSeldomUsedFlagList;
			appInfoList = mSeldomUsedList;
		}

		// 立即使该section的一键更新按钮disable
		if (section == 0) {
			mIsOffenBtnEnable = false;
		} else {
			mIsSeldomBtnEnable = false;
		}

		// The 500 ms value is kept only when the flag list is empty; otherwise each loop pass
		// overwrites it with the frequent list size times 300, whatever the section. Example: 4
		// frequent apps give 1200 ms, and 12 give 3600 ms, which the cap below cuts to 3000.
		int delayTime = 500;// 延迟500ms更新UI

		int cnt = 0;
		for (Iterator iterator = flagList.iterator(); iterator.hasNext();) {
			Boolean flag = (Boolean) iterator.next();
			// false代表还没被一键更新
			if (!flag) {
				// appInfoList.get(cnt) depends on the flag list having exactly one entry per app,
				// which setData guarantees.
				MyInstalledAppInfo myappInfo = (MyInstalledAppInfo) appInfoList.get(cnt);
				AppInfo appInfo = myappInfo.getUpdateAppInfo();
				TaskInfo taskinfo = getTaskInfo(appInfo);
				// Only a newly created task sets the flag to true; an installed or resumed task
				// leaves the flag false, and updateOneClickBtnState later rebuilds the flag from
				// the task state.
				if (taskinfo == null) {
					// 任务列表中没有该任务，则直接创建
					createDownload(myappInfo.getUpdateAppInfo());
					// 成功添加了一个下载任务，置它对应的标志位为true，说明该应用已进行过一键更新，下次点击时会跳过此应用程序
					flagList.set(cnt, true);
				} else if (taskinfo.mTaskState == 6) {
					// 任务列表中该任务已下载完成，则直接安装
					installApk(taskinfo.getFilePath(), myappInfo.getUpdateAppInfo());
				} else if (taskinfo.mTaskState == 2) {
					// 任务列表中该任务已暂停，则直接恢复
					resumeTask(taskinfo);

				}
			}
			// 按常用应用列表的数量计算Handler延迟的时间
			delayTime = mOffenUseList.size() * 300;
			cnt += 1;

		}

		// 一个页面的延迟消息
		if (delayTime > 3000) {
			delayTime = 3000;
		}
		// AFTER_UPDATE_CLICK ends the processing phase and recomputes the buttons, giving the task
		// callbacks time to arrive first.
		mTaskHandler.sendMessageDelayed(mTaskHandler.obtainMessage(AFTER_UPDATE_CLICK), delayTime);

	}

	/**
	 * Adds the extension only when it is missing, and passes null through. Example: "Game" with
	 * ".apk" becomes "Game.apk", while "Game.apk" stays unchanged.
	 */
	static String getFileName(String fileName, String extension) {
		// 检测关键词是否存在，没有则加上
		if (fileName != null && !fileName.endsWith(extension)) {
			fileName += extension;
		}
		return fileName;
	}

	/**
	 * Looks up the task by the full fileUrl only, even when createDownload queued a patch or zip
	 * URL.
	 */
	private TaskInfo getTaskInfo(AppInfo appInfo) {
		return DownloadServiceHelper.getInstance(mContext).queryTaskState(appInfo.fileUrl);
	}

	/**
	 * The count is the whole list size unless the first entry has no update info (the placeholder
	 * setData adds), in which case the plain title is used. Example: 3 frequent apps give the
	 * frequent title followed by "（3）". The method reads index 0, so the list must not be empty.
	 */
	private String getTitle(int section) {
		int cnt = 0;
		if (section == 0) {
			if (((MyInstalledAppInfo) mOffenUseList.get(0)).getUpdateAppInfo() == null) {
				cnt = 0;
			} else {
				cnt = mOffenUseList.size();
			}
		} else {
			if (((MyInstalledAppInfo) mSeldomUsedList.get(0)).getUpdateAppInfo() == null) {
				cnt = 0;
			} else {
				cnt = mSeldomUsedList.size();
			}
		}

		String title = getSections()[section];
		if (cnt > 0) {
			title = new StringBuilder(title).append("（").append(cnt).append("）").toString();
		}
		return title;
	}

	static boolean hasPatchInfo(AppInfo appInfo) {
		return (appInfo.patchInfo != null);
	}

	static boolean hasZipInfo(AppInfo appInfo) {
		return (appInfo.zipInfo != null);
	}

	private void installApk(String path, AppInfo appInfo) {
		PackageHelper.installApkWithDialog(mContext, path, appInfo);

	}

	/**
	 * A task counts as downloading when it exists, is not in state 6, and is not paused with pause
	 * type 11; a task paused with any other pause type still counts.
	 */
	static boolean isTaskDownloading(TaskInfo taskInfo) {
		return taskInfo != null && taskInfo.mTaskState != 6
				&& !(taskInfo.mTaskState == 2 && taskInfo.mPausedType == 11);
	}

	/**
	 * 处理一键更新
	 * 
	 * @param tv
	 * @param section
	 */
	final void processOneClickUpdate(final Button tv, final int section) {
		// Starts at once when the settings allow downloading on the current network, or when the
		// network type is -1; in any other case the download size is totalled first so the user
		// can confirm.
		if (SettingController.getInstance().currentNetworkDownloadAble(mContext)
				|| NetworkUtil.getNetworkType(mContext) == -1) {
			// 如果目前网络情况符合下载条件，或没有网络则按钮立即变灰
			startOneClickUpdate(tv, section);
		} else {
			// 首先获取要下载的应用的大小，如果是wifi则不弹出提示框
			long totalSize = 0;
			// 如果点击了一键更新，并且SharePrference里设置的联网方式是"Wifi"，而且当前不wifi的话，都会弹出提示框，如果用户选择"是"，则该方法为实际下载动作
			// 选择section
			List flagList = null;
			List appInfoList = null;

			if (section == 0) {
				flagList = mOffenUseFlagList;
				appInfoList = mOffenUseList;
			} else {
				flagList = mSeldomUsedFlagList;
				appInfoList = mSeldomUsedList;
			}

			int cnt = 0;
			for (Iterator iterator = flagList.iterator(); iterator.hasNext();) {
				Boolean flag = (Boolean) iterator.next();
				// false代表还没被一键更新
				if (!flag) {
					MyInstalledAppInfo myappInfo = (MyInstalledAppInfo) appInfoList.get(cnt);
					AppInfo appInfo = myappInfo.getUpdateAppInfo();

					TaskInfo taskinfo = getTaskInfo(appInfo);
					// Only missing or paused tasks add to the size, using the same patch, zip, apk
					// order as createDownload. Example: one patch of 2 MB plus one full apk of 10
					// MB gives a 12 MB total.
					if (taskinfo == null || taskinfo.mTaskState == 2) {
						// 任务列表中没有该任务或该任务已暂停，则统计下载大小
						if (hasPatchInfo(appInfo)) {
							totalSize += appInfo.patchInfo.size;
						} else if (hasZipInfo(appInfo)) {
							totalSize += appInfo.zipInfo.size;
						} else {
							totalSize += appInfo.size;
						}
					}
				}
				cnt += 1;

			}

			// 如果totalSize大于0，则提示更新的大小。否则不弹出提示框，直接安装已下载完成的任务
			if (totalSize > 0) {
				// Cancelling does nothing, so the button stays enabled and can be pressed again.
				CommonUtil.showDownloadSizeDialog(mContext, totalSize, new DialogClickCallback() {

					@Override
					public void onCancelClick() {
					}

					@Override
					public void onDownloadClick() {
						// 立即disable按钮，真正进行一键更新
						startOneClickUpdate(tv, section);
					}
				}, true);
			} else {
				// Nothing new is left to download, so the update starts without a prompt and still
				// installs finished tasks and resumes others.
				startOneClickUpdate(tv, section);
			}
		}
	}

	/**
	 * Greys the section's button and list at once, then runs the one-click update on a later
	 * handler message.
	 */
	private void startOneClickUpdate(final Button tv, final int section) {
		// The button, the section flag and the per-entry marks are all set before any task exists,
		// so the list shows everything as queued at once.
		setOneclickBtnState(tv, section, false);
		// 立即显示“加入下载列表”效果，但UI还是当前的，并没有做实际操作
		mIsProcessingOneClick = true;
		if (section == 0) {
			mIsOffenBtnEnable = false;
		} else {
			mIsSeldomBtnEnable = false;
		}
		showFakeUI(section, true);
		// Runs the task loop on a later handler message instead of inside the click, after the
		// greyed list has been handed to notifyDataSetChanged.
		mTaskHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doOneClickUpdate(section);
			}

		}, 10);
	}

	/**
	 * resumeTasks takes a list, so the single task id is wrapped in one.
	 */
	private void resumeTask(TaskInfo taskInfo) {
		ArrayList tasks = new ArrayList();
		tasks.add(taskInfo.mTaskId);
		DownloadServiceHelper.getInstance(mContext).resumeTasks(tasks, mTaskHandler);

	}

	/**
	 * Used on the pinned header's button; it acts on ACTION_UP and returns true for every event,
	 * so the button's own click handling does not run as well.
	 */
	private class HeaderSectionBtnTouchListener implements View.OnTouchListener {
		private int section;

		HeaderSectionBtnTouchListener(final int section) {
			this.section = section;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button tv = (Button) v;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				processOneClickUpdate(tv, section);
			}

			return true;
		}

	};

	/**
	 * 激活或关闭一键更新按钮
	 * 
	 * @param tv
	 * @param enabled
	 */
	final void setOneclickBtnState(Button tv, final int section, boolean enabled) {
		// Green with the active icon when enabled; grey with the normal icon and no clicks when
		// disabled.
		if (enabled) {
			tv.setEnabled(true);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.manager_oneclick_opt, 0, 0, 0);
			tv.setTextColor(0xFF1EA600);

		} else {
			tv.setEnabled(false);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.manager_oneclick_normal, 0, 0, 0);
			tv.setTextColor(0xFFCCCCCC);
		}
	}

	/**
	 * 点击一键更新后显示一个伪UI。由于一键更新只有在创建任务的时候才会调用doUpdate，因此出于用户体验考虑，这里先把按钮及应用程序状态全部设置为gray。
	 * 但此时只是UI显示将列表中的按钮全部置灰了，实际上并没有把所有任务加入到下载队列。
	 * 
	 * @param section
	 * @param flag
	 */
	final void showFakeUI(int section, boolean flag) {
		// Marks or unmarks every entry of the section, placeholder included, without checking task
		// state; the redraw shows the marks.
		List appInfoList = null;

		if (section == 0) {
			appInfoList = mOffenUseList;
		} else {
			appInfoList = mSeldomUsedList;
		}
		for (final Iterator iterator = appInfoList.iterator(); iterator.hasNext();) {
			MyInstalledAppInfo appInfo = (MyInstalledAppInfo) iterator.next();
			appInfo.isOneClickUpdate = flag;

		}
		notifyDataSetChanged();

	}

	/**
	 * Skipped while mIsProcessingOneClick is set. For each section, an entry's flag becomes true
	 * when its task is downloading or it carries a one-click mark, and cnt2 counts those entries.
	 * The button is disabled only when every entry is flagged. Example: 3 entries with 2
	 * downloading give cnt2 = 2, which is not 3, so the button stays enabled.
	 */
	final void updateOneClickBtnState() {
		if (!mIsProcessingOneClick) {
			for (int section = 0; section < 2; section++) {
				List flagList = null;
				List appInfoList = null;

				if (section == 0) {
					flagList = mOffenUseFlagList;
					appInfoList = mOffenUseList;
				} else {
					flagList = mSeldomUsedFlagList;
					appInfoList = mSeldomUsedList;
				}

				boolean flag = true;
				int cnt = 0;
				int cnt2 = 0;
				for (Iterator iterator = appInfoList.iterator(); iterator.hasNext();) {
					MyInstalledAppInfo appInfo = (MyInstalledAppInfo) iterator.next();
					// A placeholder entry makes cnt2 1 and stops the scan; because a placeholder
					// is the only entry in its list, the size check below then disables the
					// button.
					if (appInfo.getUpdateAppInfo() == null) {
						cnt2 = 1;
						break;
					} else {
						TaskInfo taskinfo = getTaskInfo(appInfo.getUpdateAppInfo());
						if (isTaskDownloading(taskinfo) || appInfo.isOneClickUpdate) {
							flagList.set(cnt, true);
							cnt2 += 1;
						} else {
							flagList.set(cnt, false);
						}
					}
					cnt += 1;
				}
				if (cnt2 == flagList.size()) {
					flag = false;
				} else {
					flag = true;
				}
				if (section == 0) {
					mIsOffenBtnEnable = flag;
				} else {
					mIsSeldomBtnEnable = flag;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * A listener is attached only when the button is enabled; a disabled button may keep an older
	 * listener, but setEnabled(false) stops it from receiving clicks.
	 */
	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		if (displaySectionHeader) {
			view.findViewById(R.id.lv_section_header_view).setVisibility(View.VISIBLE);
			final int section = getSectionForPosition(position);
			TextView tv = (TextView) view.findViewById(R.id.category_title);
			tv.setText(getTitle(section));

			Button btn = (Button) view.findViewById(R.id.btn_oneclick_update);
			boolean enabled = false;
			if (section == 0) {
				enabled = mIsOffenBtnEnable;
			} else {
				enabled = mIsSeldomBtnEnable;
			}
			setOneclickBtnState(btn, section, enabled);
			if (enabled) {
				btn.setOnClickListener(new OneClickUpdateListener(section));
			}

		} else {
			view.findViewById(R.id.lv_section_header_view).setVisibility(View.GONE);
		}
	}

	private class OneClickUpdateListener implements View.OnClickListener {
		private int section;

		OneClickUpdateListener(final int section) {
			this.section = section;
		}

		@Override
		public void onClick(View v) {
			Button tv = (Button) v;
			processOneClickUpdate(tv, section);

		}

	};

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// The pinned header view is reused, so its title and button are looked up once and kept in
		// fields.
		if (headerSectionText == null) {
			headerSectionText = (TextView) header.findViewById(R.id.category_title);
		}

		int section = getSectionForPosition(position);

		if (headerSectionBtn == null) {
			headerSectionBtn = (Button) header.findViewById(R.id.btn_oneclick_update);
			// 让一键更新按钮在触摸模式下也可以获取焦点
			headerSectionBtn.setFocusableInTouchMode(true);
		}

		headerSectionText.setText(getTitle(section));
		boolean enabled = false;
		if (section == 0) {
			enabled = mIsOffenBtnEnable;
		} else {
			enabled = mIsSeldomBtnEnable;
		}
		setOneclickBtnState(headerSectionBtn, section, enabled);
		// A new touch listener replaces the old one on each call, so it always carries the current
		// section.
		if (enabled) {
			headerSectionBtn.setOnTouchListener(new HeaderSectionBtnTouchListener(section));
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		View result = null;
		// The flag is true for entries without update info, which are shown through the single
		// shared empty-tips view.
		final MyInstalledAppInfo myappInfo = getItem(position);
		final boolean isUpdateItem = myappInfo.getUpdateAppInfo() == null;
		if (isUpdateItem) {
			// The empty-tips view is inflated once and reused for both placeholders; only its text
			// changes to the entry's app name.
			if (emptyTipsView == null) {
				emptyTipsView = LayoutInflater.from(mContext).inflate(R.layout.empyt_update_info, null);
				this.emptyTipText = (TextView) emptyTipsView.findViewById(R.id.app_info_update);
			}
			this.emptyTipText.setText(myappInfo.getAppName());
			result = emptyTipsView;
		} else {
			// A recycled view is reused only when it is an UpdateItemView, because the shared
			// empty-tips view can also be handed back as convertView.
			if (convertView == null || !(convertView instanceof UpdateItemView)) {
				convertView = new UpdateItemView(mContext);
			}

			result = convertView;
			UpdateItemView itemView = (UpdateItemView) convertView;
			itemView.setMyAppInfo(myappInfo);
		}

		return result;
	}

	@Override
	public int getCount() {
		// Placeholder entries count as rows, so each empty section still shows one row.
		int cnt = 0;
		if (mOffenUseList != null) {
			cnt += mOffenUseList.size();
		}
		if (mSeldomUsedList != null) {
			cnt += mSeldomUsedList.size();
		}
		return cnt;
	}

	@Override
	public MyInstalledAppInfo getItem(int position) {
		// Positions below the frequent list size map into that list, and the rest are offset into
		// the seldom list. Example: with 3 frequent apps, position 4 maps to seldom index 1.
		if (mOffenUseList != null && position < mOffenUseList.size()) {
			return (MyInstalledAppInfo) mOffenUseList.get(position);
		}
		if (mSeldomUsedList != null && mOffenUseList != null) {
			return (MyInstalledAppInfo) mSeldomUsedList.get(position - mOffenUseList.size());
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Matches the URL case-insensitively against the full, zip and patch URLs, checks the frequent
	 * list first, and returns the first match or null.
	 */
	public MyInstalledAppInfo getMyInstalledAppInfoByUrl(String url) {
		MyInstalledAppInfo appInfo = null;
		for (int section = 0; section < 2; section++) {
			List appInfoList = null;

			if (section == 0) {
				appInfoList = mOffenUseList;
			} else {
				appInfoList = mSeldomUsedList;
			}
			for (Iterator iterator = appInfoList.iterator(); iterator.hasNext();) {
				appInfo = (MyInstalledAppInfo) iterator.next();
				AppInfo updateAppInfo = appInfo.getUpdateAppInfo();
				if (updateAppInfo != null) {
					if (updateAppInfo.fileUrl.equalsIgnoreCase(url)
							|| (updateAppInfo.zipInfo != null && updateAppInfo.zipInfo.url.equalsIgnoreCase(url))
							|| (updateAppInfo.patchInfo != null && updateAppInfo.patchInfo.url.equalsIgnoreCase(url))) {
						return appInfo;
					}
				}
			} // for(iterator)
			// Cleared after each section so that no section's last entry is returned when nothing
			// matched.
			appInfo = null;

		} // for(section)

		return appInfo;
	}

	@Override
	public int getPositionForSection(int section) {
		if (section == 0) {
			return 0;
		}
		// Section 1 starts right after the frequent list, which setData keeps non-empty.
		return mOffenUseList.size();
	}

	@Override
	public int getSectionForPosition(int position) {
		if (mOffenUseList != null && position >= mOffenUseList.size()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public String[] getSections() {
		return sectionTitle;
	}

	@Override
	protected void onNextPageRequested(int page) {

	}

	void onResume() {
		// Counts the frequent entries that carry no one-click mark; a placeholder counts once and
		// stops the scan.
		int cnt = 0;
		for (final Iterator iterator = mOffenUseList.iterator(); iterator.hasNext();) {
			MyInstalledAppInfo info = (MyInstalledAppInfo) iterator.next();
			if (info.getUpdateAppInfo() == null) {
				cnt += 1;
				break;
			} else if (!info.isOneClickUpdate) {
				cnt += 1;
			}
		}

		int cnt2 = 0;
		// The seldom list is scanned only when no frequent entry is marked, so cnt2 stays 0
		// otherwise and the check below fails.
		if (cnt == mOffenUseList.size()) {
			for (final Iterator iterator = mSeldomUsedList.iterator(); iterator.hasNext();) {
				MyInstalledAppInfo info = (MyInstalledAppInfo) iterator.next();
				if (info.getUpdateAppInfo() == null) {
					cnt2 += 1;
					break;
				} else if (!info.isOneClickUpdate) {
					cnt2 += 1;
				}
			}
		}
		// 所有应用都不在一键更新中，则结束一键更新处理状态
		if (cnt == mOffenUseList.size() && cnt2 == mSeldomUsedList.size()) {
			// Ends the processing phase only when no entry in either section is still marked;
			// updateOneClickBtnState then recomputes the buttons either way.
			mIsProcessingOneClick = false;
		}
		updateOneClickBtnState();
	}

	/**
	 * 注册下载管理的Listener
	 */
	public void registerDownloadListener() {
		// Task-list and task-state changes then arrive on mTaskHandler as messages 510 and 511.
		DownloadServiceHelper.getInstance(mContext).addTaskListSizeChangedObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(mContext).addTaskStateChangedObserver(mTaskHandler);
		// Clears any processing phase left over, so the recompute that follows is not skipped.
		mIsProcessingOneClick = false;
		updateOneClickBtnState();
		notifyDataSetChanged();
	}

	/**
	 * 接收数据更新
	 * 
	 * @param offenList
	 * @param seldomList
	 */
	public void setData(List offenList, List seldomList) {
		// The given lists are kept and may be changed: a placeholder is added to each one that is
		// empty.
		mOffenUseList = offenList;
		mSeldomUsedList = seldomList;
		mIsOffenBtnEnable = true;
		mIsSeldomBtnEnable = true;
		mOffenUseFlagList.clear();
		// 遍历OffenList，把更新状态为true的记录下来
		for (Iterator iterator = mOffenUseList.iterator(); iterator.hasNext();) {
			MyInstalledAppInfo appInfo = (MyInstalledAppInfo) iterator.next();
			TaskInfo taskinfo = getTaskInfo(appInfo.getUpdateAppInfo());
			if (isTaskDownloading(taskinfo)) {
				mOffenUseFlagList.add(true);
			} else {
				mOffenUseFlagList.add(false);
			}

		}
		// An empty section gets a labelled entry with no update info, a true flag and a disabled
		// button. It is added after the loop, so getTaskInfo never sees it.
		if (mOffenUseList.size() == 0) {
			MyInstalledAppInfo info = new MyInstalledAppInfo();
			info.setAppName(mContext.getString(R.string.manager_identy_offen_use));
			mOffenUseList.add(info);
			// 添加了一个Null值，需要置标志为true以跳过
			mOffenUseFlagList.add(true);
			mIsOffenBtnEnable = false;
		}

		mSeldomUsedFlagList.clear();
		// 遍历mSeldomList，把更新状态为true的记录下来
		for (Iterator iterator = mSeldomUsedList.iterator(); iterator.hasNext();) {
			MyInstalledAppInfo appInfo = (MyInstalledAppInfo) iterator.next();
			TaskInfo taskinfo = getTaskInfo(appInfo.getUpdateAppInfo());
			if (isTaskDownloading(taskinfo)) {
				mSeldomUsedFlagList.add(true);
			} else {
				mSeldomUsedFlagList.add(false);
			}

		}

		if (mSeldomUsedList.size() == 0) {
			MyInstalledAppInfo info = new MyInstalledAppInfo();
			info.setAppName(mContext.getString(R.string.manager_identy_seldom_use));
			mSeldomUsedList.add(info);
			// 添加了一个Null值，需要置标志为true以跳过
			mSeldomUsedFlagList.add(true);
			mIsSeldomBtnEnable = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * 注销下载管理的Listener
	 */
	public void unregisterDownlaodListener() {
		// Pairs with registerDownloadListener and removes the same handler from both observer
		// lists.
		DownloadServiceHelper.getInstance(mContext).removeTaskListSizeChangedObserver(mTaskHandler);
		DownloadServiceHelper.getInstance(mContext).removeTaskStateChangedObserver(mTaskHandler);
	}

	boolean mIsOffenBtnEnable = true; // 常用应用的“一键更新”按钮是否可用
	boolean mIsSeldomBtnEnable = true; // 不常用应用的“一键更新”按钮是否可用
	boolean mIsProcessingOneClick = false; // 是不是在连续加入下载列表

	private static final String TAG = "UpdateAppListAdapter";

	private Context mContext;

	private List mOffenUseList;
	private List mSeldomUsedList;
	/**
	 * One flag per entry of mOffenUseList, by index; setData rebuilds it, while doOneClickUpdate
	 * and updateOneClickBtnState set it.
	 */
	private List mOffenUseFlagList = new ArrayList();

	private List mSeldomUsedFlagList = new ArrayList();

	private String[] sectionTitle = new String[2]; // 分类Tab

	/**
	 * Cached by configurePinnedHeader on first use.
	 */
	private TextView headerSectionText = null; // 固定在section头部的标签

	private Button headerSectionBtn = null; // 固定在section头部的按钮

	/**
	 * Shares mTaskHandler with the download-service codes handled below, so it must differ from
	 * 100, 101, 510 and 511.
	 */
	private static final int AFTER_UPDATE_CLICK = 124;

	/**
	 * Handles the download service's add-task results and list and state changes as well as
	 * AFTER_UPDATE_CLICK, and each case ends by recomputing the one-click buttons.
	 */
	private MessageCallback mTaskListener = new MessageCallback() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success and failure both clear the entry's one-click mark; from then on only the
			// task state decides its flag.
			case 100: {
				TaskInfo ti = (TaskInfo) msg.obj;
				CommonUtil.log(TAG, "ADD_TASK_SUCCESS, url = " + ti.mUrl);
				clearTaskOneClickUpdate(ti);

				updateOneClickBtnState();
			}
				break;

			case 101: {
				TaskInfo ti = (TaskInfo) msg.obj;
				CommonUtil.log(TAG, "ADD_TASK_FAILED, url = " + ti.mUrl);
				clearTaskOneClickUpdate(ti);

				updateOneClickBtnState();
			}
				break;

			case AFTER_UPDATE_CLICK: {
				mIsProcessingOneClick = false;
				updateOneClickBtnState();
			}
				break;

			case 511: { // 任务状态变化
				TaskInfo ti = (TaskInfo) msg.obj;
				// State 3 is ignored; states 2 and 4 also clear the entry's mark before the
				// recompute.
				if (ti.mTaskState != 3) {
					if (ti.mTaskState == 2 || ti.mTaskState == 4) {
						// 清除一键更新的状态(isOneClickUpdated)
						clearTaskOneClickUpdate(ti);
					}
					// 更新一键更新按钮状态
					updateOneClickBtnState();
				}

			}
				break;

			case 510: { // 任务列表增删
				DownloadEngine.AddDeleteRecord record = (DownloadEngine.AddDeleteRecord) msg.obj;
				// Only operationType 1 clears the mark; every record still triggers a recompute.
				if (record.operationType == 1) {
					clearTaskOneClickUpdate(record.taskInfo);
				}
				updateOneClickBtnState();
			}
				break;

			}
		}
	};

	/**
	 * Created after mTaskListener in declaration order, so the callback exists when the handler is
	 * built; the same handler is given to the download service and used for the delayed posts.
	 */
	WeakMessageHandler mTaskHandler = new WeakMessageHandler(mTaskListener);

}
