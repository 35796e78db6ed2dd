/*
 * Shows one topic app as an in-place update item: installed version, new version, the full size
 * and, when a zip package exists, the zip size and the saving. A tap on the operate view with no
 * task for the app's file url runs an SDK check dialog, then a signature check, then a download
 * confirmation, and finally creates a download task. A task in state 6 is installed from its file,
 * and any other task is resumed. redrawView paints the view once per AppInfo and does not follow
 * task progress. The icon area opens the app's detail page.
 */
package com.cyvolio.appmarket.app.topic;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.tab.manager.MyInstalledAppInfo;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.DialogClickCallback;
import com.cyvolio.appmarket.util.helper.PackageHelper;
import com.cyvolio.appmarket.util.helper.SignatureManager;

import java.util.ArrayList;

/*
 * in-place update view in app appset
 */
public class TopicAppUpdateItem extends RelativeLayout {

	private ThumbnailImageView	mAppIconView;
	private TextView			mTitleView;
	private TextView			mTagView;
	private TextView			mOldVersionView;
	private TextView			mNewVersionView;
	private TextView			mOldSizeView;
	private TextView			mNewSizeView;
	private TextView			mDownloadSizeView;
	private TextView			mOperateView;
	private TextView			mLeftBg;				// for go to detail

	AppInfo						mAppInfo;

	public TopicAppUpdateItem(Context context, AppInfo appInfo) {
		super(context);
		setupView();
		mAppInfo = appInfo;
		redrawView();
	}

	/**
	 * A null signatureMD5 skips the check. On a changed signature, only the warning dialog's
	 * download choice goes on to updateApp, and cancel ends the chain.
	 */
	final void checkSignature() {

		if (mAppInfo.signatureMD5 != null
				&& SignatureManager.getInstance().isSignatureChanged(mAppInfo.packageName,
						mAppInfo.signatureMD5)) {
			// show signature change warning
			CommonUtil.showSignatureWarningDialog(getContext(), mAppInfo.title,
					mAppInfo.packageName, new DialogClickCallback() {
						@Override
						public void onCancelClick() {
						}

						@Override
						public void onDownloadClick() {
							updateApp();
						}
					});
		} else {
			updateApp();
		}
	}

	final void gotoAppDetail() {
		AppDetailActivity.startActvity(getContext(), mAppInfo.detailUrl);
	}

	/**
	 * The task is queried at tap time, so the action follows the service's current state.
	 */
	final void handleOperate() {
		TaskInfo task = DownloadServiceHelper.getInstance(getContext()).queryTaskState(
				mAppInfo.fileUrl);

		if (task == null) {
			// check sdk first
			if (PackageHelper.isSdkVersionSupported(mAppInfo.minSdkVersion) == false) {
				// An unsupported SDK only warns. The dialog's download choice still continues to
				// checkSignature.
				CommonUtil.showSdkNotSupportedDialog(getContext(), new DialogClickCallback() {

					@Override
					public void onCancelClick() {
					}

					@Override
					public void onDownloadClick() {
						checkSignature();
					}
				});
			} else {
				checkSignature();
			}
		} else if (task.mTaskState == 6) {
			// Installs from the task's file path, passing the top activity instead of this view's
			// context.
			PackageHelper.installApk(BaseActivity.getTopActivity(), task.getFilePath());

		} else {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(task.mTaskId);
			DownloadServiceHelper.getInstance(getContext()).resumeTasks(ids, null);
		}
	}

	/**
	 * update view, view will then update dynamic info
	 */
	private void redrawView() {
		mAppIconView.getThumbnailWithSize(mAppInfo.iconUrl, R.drawable.ico_appset);
		mTitleView.setText(mAppInfo.title);

		if (mAppInfo.tagOperate != null && mAppInfo.tagOperate.length() > 0) {
			mTitleView.setPadding(0, 0, CommonUtil.dipToPx(getContext(), 30), 0);
			mTagView.setVisibility(VISIBLE);
			mTagView.setText(mAppInfo.tagOperate);
			mTagView.setBackgroundResource(R.drawable.bg_my_app_tag);
		} else if (mAppInfo.tagSelf != null && mAppInfo.tagSelf.length() > 0) {
			mTitleView.setPadding(0, 0, CommonUtil.dipToPx(getContext(), 30), 0);
			mTagView.setVisibility(VISIBLE);
			mTagView.setText(mAppInfo.tagSelf);
			mTagView.setBackgroundResource(R.drawable.bg_my_app_red_tag);
		} else {
			mTagView.setVisibility(INVISIBLE);
			mTitleView.setPadding(0, 0, 0, 0);
		}

		// The installed entry supplies the current versionName shown beside the new version.
		MyInstalledAppInfo installedInfo = PackageHelper
				.getInstalledAppInfoByPackage(mAppInfo.packageName);
		mOldSizeView.setText(CommonUtil.formatFileSize(mAppInfo.size));
		mOldVersionView.setText(installedInfo.clientAppInfo.versionName);
		mNewVersionView.setText(getResources().getString(R.string.txt_new_version_arrow)
				+ mAppInfo.version);

		if (mAppInfo.zipInfo != null) {
			// setFlags replaces the whole paint flag set with strike-through plus anti-alias, so
			// the full size appears crossed out.
			mOldSizeView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mNewSizeView.setVisibility(View.VISIBLE);
			mNewSizeView.setText(CommonUtil.formatFileSize(mAppInfo.zipInfo.size));

			// The saving is the full size minus the zip size: 20 MB against 12 MB shows "省"
			// (saves) 8 MB.
			long save = mAppInfo.size - mAppInfo.zipInfo.size;
			mDownloadSizeView.setText("省" + CommonUtil.formatFileSize(save));
			mDownloadSizeView.setVisibility(View.VISIBLE);

		} else {
			// Clears only the strike-through bit. A view repainted by setAppInfo for an app
			// without a zip package then loses a line set for an earlier app.
			mOldSizeView.getPaint().setFlags(
					mOldSizeView.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));

			mNewSizeView.setVisibility(INVISIBLE);
			mDownloadSizeView.setVisibility(INVISIBLE);
		}
	}

	private void setupView() {
		LayoutInflater.from(getContext()).inflate(R.layout.topic_app_update_item, this);

		// UI components
		mAppIconView = (ThumbnailImageView) findViewById(R.id.topic_thumbnail_icon);
		mTitleView = (TextView) findViewById(R.id.topic_app_title);
		mTagView = (TextView) findViewById(R.id.topic_app_tag);
		mOldVersionView = (TextView) findViewById(R.id.topic_app_old_version);
		mNewVersionView = (TextView) findViewById(R.id.topic_app_new_version);
		mOldSizeView = (TextView) findViewById(R.id.topic_app_old_size);
		mNewSizeView = (TextView) findViewById(R.id.topic_app_new_size);
		mDownloadSizeView = (TextView) findViewById(R.id.topic_app_download_size);
		mOperateView = (TextView) findViewById(R.id.topic_app_operate);
		mOperateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleOperate();
			}
		});

		mLeftBg = (TextView) findViewById(R.id.topic_app_icon_part);
		mLeftBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoAppDetail();
			}
		});
	}

	final void updateApp() {
		// show dialog
		long size = mAppInfo.size;
		if (mAppInfo.zipInfo != null) {
			size = size > mAppInfo.zipInfo.size ? mAppInfo.zipInfo.size : size;
		}

		if (mAppInfo.patchInfo != null) {
			size = size > mAppInfo.patchInfo.size ? mAppInfo.patchInfo.size : size;
		}

		CommonUtil.showDownloadConfirmDialog(getContext(), size, new DialogClickCallback() {
			@Override
			public void onCancelClick() {
			}

			@Override
			public void onDownloadClick() {
				// confirm to download app bin
				long size = mAppInfo.size;
				// The url choice does not compare sizes. The patch url overrides the zip url,
				// which overrides the file url, so any app with patchInfo downloads the patch.
				String url = mAppInfo.fileUrl;

				if (mAppInfo.zipInfo != null) {
					size = size > mAppInfo.zipInfo.size ? mAppInfo.zipInfo.size : size;
					url = mAppInfo.zipInfo.url;
				}
				if (mAppInfo.patchInfo != null) {
					size = size > mAppInfo.patchInfo.size ? mAppInfo.patchInfo.size : size;
					url = mAppInfo.patchInfo.url;
				}

				DownloadServiceHelper.getInstance(getContext()).createAppDownloadTaskByUrl(url,
						mAppInfo, null);
			}
		});
	}

	/**
	 * 设置AppInfo概要信息并重绘
	 * 
	 * @param info
	 *            AppInfo概要信息
	 */
	public void setAppInfo(AppInfo info) {
		mAppInfo = info;
		redrawView();
	}
}
