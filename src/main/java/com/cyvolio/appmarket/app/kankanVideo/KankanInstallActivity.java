/*
 * Runs the install screen for the video app around the shared KankanDownloader instance. onCreate
 * registers a state and progress listener before initUI builds the views, and onDestroy removes it
 * again. A tap on the state text starts, cancels, installs or opens depending on the downloader's
 * state code. Each resume checks whether the app is now installed and, if so, opens the page named
 * by the launching intent's extras and closes this screen.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.helper.PackageHelper;

/**
 * 看看视频安装Activity
 */
public class KankanInstallActivity extends BaseActivity {

	private Button mbackBtn;
	TextView mStateText;
	ProgressBar mProgressBar;
	KankanDownloader mKankanDownloader;
	private KankanDownloader.OnDownloadKankanListener mDownloadKankanListener;
	String mApkPathString;

	/**
	 * Both the title back button and the hardware back key end here, so every exit uses the
	 * fade/hold transition.
	 */
	final void doFinish() {
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	private void initUI() {
		setContentView(R.layout.kankan_video_install);

		mbackBtn = (Button) findViewById(R.id.back_install_title);
		mbackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});

		mStateText = (TextView) findViewById(R.id.progress_txt);
		// 查询当前安装状态
		KankanUtil.setStateTextInstallOrUpdate(this, mStateText);
		mStateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// States 0, 3 and 4 start a download, 1 cancels it, and 2 installs the saved APK
				// or opens the app if it is already installed; other values do nothing.
				switch (mKankanDownloader.getDownloadState()) {
				case 0:
				case 3:
				case 4:
					mKankanDownloader.downloadKankan();
					break;
				case 1:
					mKankanDownloader.cancelDownloadKankan();
					break;
				case 2:
					if (!KankanUtil.isInstallKankan(KankanInstallActivity.this)) {
						// Only the listener's state-2 callback stores the path, so if the download
						// finished before this screen registered, the path is read back from the
						// downloader.
						if (mApkPathString == null) {
							mApkPathString = mKankanDownloader.getDownloadKankanPath();
						}
						installApp();
					} else {
						swapToKankan();
					}
					break;
				}
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		// The listener only moves the bar on later callbacks, so a download already running when
		// the screen opens has its current progress copied in here.
		if (mKankanDownloader.getDownloadState() == 1) {
			// 当前正在下载，更新进度
			mProgressBar.setProgress(mKankanDownloader.getDownloadProgress());
			KankanUtil.setStateText(mStateText, R.string.progress_downlaoding, true);
		}
	}

	/**
	 * Does nothing without an APK path. The silent-marker file is created just before the
	 * installer opens and is deleted again in onResume.
	 */
	final void installApp() {
		if (mApkPathString != null) {
			KankanUtil.createKankanSilentFile();
			PackageHelper.openApkInstaller(this, mApkPathString);
		}
	}

	final void swapToKankan() {
		Intent i = getIntent();
		// page_type 0 opens history, 1 opens search with search_data, and 2 opens a detail page
		// from the id, type, productId and title extras; a missing extra gives -1 and nothing
		// opens.
		int type = i.getIntExtra("page_type", -1);
		switch (type) {
		case 0:
			KankanUtil.openKankanHistory();
			break;
		case 1:
			String data = i.getStringExtra("search_data");
			KankanUtil.openKankanSearch(data);
			break;
		case 2:
			Bundle b = i.getExtras();
			if (b != null) {
				KankanUtil.openKankanDetail(this, b.getInt("id"), b.getInt("type"), b.getInt("productId"),
						b.getString("title"));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 下载器
		mKankanDownloader = KankanDownloader.getInstance();
		mDownloadKankanListener = new KankanDownloader.OnDownloadKankanListener() {
			@Override
			public void onProgressChanged(int progress) {
				mProgressBar.setProgress(progress);
			}

			@Override
			public void onStateChanged(int state, String apkpath) {
				// State 2 hands over the finished APK path and launches the installer at once;
				// state 1 resets the bar to 0 for the new download.
				switch (state) {
				case 0:
				case 4:
					KankanUtil.setStateTextInstallOrUpdate(KankanInstallActivity.this, mStateText);
					break;
				case 2:
					mApkPathString = apkpath;
					installApp();
					KankanUtil.setStateTextInstallOrUpdate(KankanInstallActivity.this, mStateText);
					break;
				case 1:
					KankanUtil.setStateText(mStateText, R.string.progress_downlaoding, true);
					mProgressBar.setProgress(0);
					break;
				case 3:
					KankanUtil.setStateText(mStateText, R.string.progress_error_network, true);
					break;
				}
			}
		};
		mKankanDownloader.setDownloadKankanListener(mDownloadKankanListener);

		initUI();
	}

	@Override
	protected void onDestroy() {
		// Clears the singleton's listener so it stops calling into this activity's views.
		mKankanDownloader.setDownloadKankanListener(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onkey = false;

		// Routes the back key through the title button so the same finish transition runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mbackBtn.performClick();
			onkey = true;
		} else {
			onkey = super.onKeyDown(keyCode, event);
		}

		return onkey;
	}

	@Override
	protected void onResume() {
		super.onResume();

		KankanUtil.delKankanSilentFile();

		// Covers returning from the installer: once the app is installed, the requested page opens
		// and this screen closes.
		if (KankanUtil.isInstallKankan(this)) {
			swapToKankan();
			doFinish();
		}
	}
}
