/*
 * A list row for one app in a topic. It inflates app_item and fills the icon, title, tag, size,
 * rating, download count, description and action button from an AppInfo. Tapping the left
 * background opens the app's detail page. The action button asks the download service for a task
 * keyed by fileUrl. Depending on that task and on PackageHelper's app state, it launches,
 * installs, resumes or starts a download. A download may first pass a traffic dialog or an SDK
 * dialog, and each download it starts is reported to StatReporter. mAppInfo is the shared state,
 * and setAppInfo swaps it and redraws, so one row can be reused for another app.
 */
package com.cyvolio.appmarket.app.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.DialogClickCallback;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.util.ArrayList;

/**
 * 专题专区的应用信息
 */
public class TopicAppDownloadItem extends RelativeLayout {

	/** 应用图标 */
	private ThumbnailImageView mAppIconView;
	/** 应用标题 */
	private TextView mTitleView;
	/** 标签 */
	private TextView mTagView;
	/** 大小 */
	private TextView mSizeView;
	/** 评价等级 */
	private RatingBar mGradeView;
	/** 下载次数 */
	private TextView mDownloadCountView;
	/** 推荐理由 */
	private TextView mDescriptionView;
	/** 操作按钮 */
	private TextView mOperateView;
	/** 左侧背景，点击进入详情 */
	private TextView mLeftBg;
	/** 数据对象 */
	AppInfo mAppInfo;

	/**
	 * setupView must run before redrawView, because redrawView writes into the child views that
	 * setupView looks up.
	 */
	public TopicAppDownloadItem(Context context, AppInfo appObj) {
		super(context);
		setupView();
		mAppInfo = appObj;
		// 重绘视图
		redrawView();
	}

	/** 下载应用 */
	final void downloadApp() {

		// When getNetworkType returns 0, the download waits for the traffic dialog. Any other
		// value downloads fileUrl at once as type 0.
		if (NetworkUtil.getNetworkType(getContext()) == 0) {
			// 计算下载的流量
			long totalTraffic = mAppInfo.size;
			// The traffic shown is the smallest of the sizes present. For example, size 20 MB, zip
			// 15 MB and patch 4 MB gives 4 MB, while size 20 MB with only a zip of 25 MB gives 20
			// MB.
			if (mAppInfo.zipInfo != null && totalTraffic > mAppInfo.zipInfo.size) {
				totalTraffic = mAppInfo.zipInfo.size;
			}
			if (mAppInfo.patchInfo != null && totalTraffic > mAppInfo.patchInfo.size) {
				totalTraffic = mAppInfo.patchInfo.size;
			}
			CommonUtil.showTrafficDialog(getContext(), totalTraffic, new DialogClickCallback() {

				@Override
				public void onDownloadClick() {
					long preFileSize = mAppInfo.size;
					String preDownloadUrl = mAppInfo.fileUrl;
					// 下载类型：0 普通，1 压缩包，2 增量包
					int downType = 0;
					// The patch check runs after the zip check, so when both exist the patch URL
					// and type 2 win.
					if (mAppInfo.zipInfo != null) {
						if (preFileSize > mAppInfo.zipInfo.size) {
							preFileSize = mAppInfo.zipInfo.size;
						}
						preDownloadUrl = mAppInfo.zipInfo.url;
						downType = 1;

					}
					if (mAppInfo.patchInfo != null) {
						if (preFileSize > mAppInfo.patchInfo.size) {

						}
						preDownloadUrl = mAppInfo.patchInfo.url;
						downType = 2;
					}
					{
						DownloadServiceHelper helper = DownloadServiceHelper
								.getInstance(getContext());
						helper.createAppDownloadTaskByUrl(preDownloadUrl,
								mAppInfo, null);
					}

					/** 开始下载，上报统计数据 */
					{
						// Reports mAppInfo.size even when a zip or patch URL was chosen. downType
						// tells which kind it was.
						StatReporter.getInstance().reportDownloadApp(
								mAppInfo.title, mAppInfo.packageName,
								mAppInfo.version, mAppInfo.size,
								800, null, downType,
								mAppInfo.position);
					}
				}

				@Override
				public void onCancelClick() {
				}
			});
			return;
		}
		{
			DownloadServiceHelper helper = DownloadServiceHelper
					.getInstance(getContext());
			// Without the dialog the plain fileUrl is used, even when zip or patch info exists.
			helper.createAppDownloadTaskByUrl(mAppInfo.fileUrl, mAppInfo, null);
		}

		/** 开始下载，上报统计数据 */
		{
			StatReporter.getInstance().reportDownloadApp(mAppInfo.title,
					mAppInfo.packageName, mAppInfo.version, mAppInfo.size,
					800, null,
					0, mAppInfo.position);
		}
	}

	/** 应用详情，跳转 */
	final void gotoAppDetail() {
		AppDetailActivity.startActvity(getContext(), mAppInfo.detailUrl);
	}

	/** 操作按钮：打开、下载、安装或继续下载 */
	final void handleOperate() {
		// If no task exists for fileUrl, the app is launched for states 4 or 5 and otherwise
		// downloaded. If a task exists, one in state 6 is installed from its file, and any other
		// state is resumed.
		TaskInfo taskInfo = DownloadServiceHelper.getInstance(getContext())
				.queryTaskState(mAppInfo.fileUrl);
		if (taskInfo == null) {
			// 状态为4或5时打开应用，否则下载
			int value = PackageHelper.getAppState(getContext(), mAppInfo);
			if (value == 4
					|| value == 5) {
				PackageHelper.launchApp(getContext(), mAppInfo.packageName);
			} else {
				// With an unsupported minSdkVersion the download still runs if the user picks
				// download in the dialog. Cancel does nothing.
				if (PackageHelper.isSdkSupported(mAppInfo.minSdkVersion)) {
					downloadApp();
				} else {
					CommonUtil.showSdkIncompatibleDialog(getContext(), new DialogClickCallback() {

						@Override
						public void onDownloadClick() {
							downloadApp();
						}

						@Override
						public void onCancelClick() {
						}
					});
				}
			}

		} else {
			// 下载任务是否已经下载完成
			if (taskInfo.mTaskState == 6) {
				// 安装
				PackageHelper.installApk(BaseActivity.getTopActivity(),
						taskInfo.getFilePath());
			} else {
				// resumeTasks takes a list, so the single task id is wrapped in one.
				ArrayList<Integer> resumeList = new ArrayList<Integer>();
				resumeList.add(taskInfo.mTaskId);
				DownloadServiceHelper downloadServiceHelper = DownloadServiceHelper
						.getInstance(getContext());
				downloadServiceHelper.resumeTasks(resumeList, null);
			}
		}
	}

	/**
	 * 根据 AppInfo 对象，重绘视图
	 */
	private void redrawView() {
		mAppIconView.getThumbnailWithSize(mAppInfo.iconUrl, R.drawable.ic_icon_default);
		mTitleView.setText(mAppInfo.title);
		/** 运营标签、自有标签的显示情况 */
		if (mAppInfo.tagOperate != null && mAppInfo.tagOperate.length() > 0) {
			mTitleView.setPadding(0, 0, CommonUtil.dip2px(getContext(), 30), 0);
			mTagView.setVisibility(View.VISIBLE);
			mTagView.setText(mAppInfo.tagOperate);
			mTagView.setBackgroundResource(R.drawable.xiaomi_tag_bg);
		} else if (mAppInfo.tagSelf != null && mAppInfo.tagSelf.length() > 0) {
			mTitleView.setPadding(0, 0, CommonUtil.dip2px(getContext(), 30), 0);
			mTagView.setVisibility(View.VISIBLE);
			mTagView.setText(mAppInfo.tagSelf);
			mTagView.setBackgroundResource(R.drawable.official_tag_bg);
		} else {
			// INVISIBLE keeps the tag's space in the layout. Resetting the padding matters when a
			// reused row still has the padding from an earlier AppInfo.
			mTagView.setVisibility(View.INVISIBLE);
			mTitleView.setPadding(0, 0, 0, 0);
		}

		mSizeView.setText(CommonUtil.formatSize(mAppInfo.size));
		mGradeView.setRating((float) mAppInfo.grade);

		mDownloadCountView.setText(CommonUtil
				.formatCount((long) (mAppInfo.downloadCount)));
		mDescriptionView.setText(mAppInfo.feature);
		// 设置操作按钮状态
		int value = PackageHelper.getAppState(getContext(), mAppInfo);
		/** 状态为4或5时显示打开，状态不为3时显示安装 */
		if ((value == 4) || (value == 5)) {
			// In state 3 neither branch runs, so the button keeps the text and icon it had before,
			// from the layout or an earlier redraw.
			mOperateView.setText("打开");
			mOperateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.open_operate_icon,
					0, 0);
		}
		else if (value != 3) {
			mOperateView.setText("安装");
			mOperateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.install_operate_icon,
					0, 0);
		}
	}

	/** 设置当前视图 */
	private void setupView() {
		// Inflating with this as the root attaches app_item's views to this layout, so the
		// findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.app_item, this);
		mAppIconView = (ThumbnailImageView) findViewById(R.id.download_app_item_thumbnail);
		mTitleView = (TextView) findViewById(R.id.download_app_item_title);
		mTagView = (TextView) findViewById(R.id.download_app_item_tag);
		mSizeView = (TextView) findViewById(R.id.download_app_item_size);
		mGradeView = (RatingBar) findViewById(R.id.download_app_item_grade);
		mDownloadCountView = (TextView) findViewById(R.id.download_app_item_download_count);
		mDescriptionView = (TextView) findViewById(R.id.download_app_item_description);
		mOperateView = (TextView) findViewById(R.id.download_app_item_download);
		mOperateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleOperate();
			}
		});
		mLeftBg = (TextView) findViewById(R.id.download_app_item_left_bg);
		mLeftBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoAppDetail();
			}
		});
	}

	/**
	 * 设置应用信息
	 * 
	 * @param appInfo 应用信息
	 */
	public void setAppInfo(AppInfo appInfo) {
		// Points the row at another app and refreshes every field from it.
		this.mAppInfo = appInfo;
		redrawView();
	}
}
