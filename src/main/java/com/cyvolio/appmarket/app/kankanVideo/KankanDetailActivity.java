/*
 * Shows the details of one video item named by the launching intent's extras, fetching the detail
 * page over the network and offering one state button that downloads, cancels, installs or opens
 * the Kankan app through the shared KankanDownloader. onCreate registers the download listener,
 * reads the extras in getInfo, builds the views in initUI, shows the loading overlay and posts
 * MSG_QUERY_DATA. The handler then runs queryData, whose response posts MSG_QUERY_FINISH (fill the
 * page) or MSG_QUERY_FIAL (show a failure view with retry). getInfo and the downloader lookup must
 * come before initUI, which reads mInfo.mTitleStr and the download state.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanDetailPageInfo;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanItemInfo;
import com.cyvolio.appmarket.app.kankanVideo.protocol.QueryKankanDetailPageData;
import com.cyvolio.appmarket.app.kankanVideo.protocol.QueryKankanDetailPageData$QueryKankanDetailPageDataListener;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.app.ui.ThumbnailImageView;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.helper.PackageHelper;

public class KankanDetailActivity extends BaseActivity {
	/**
	 * Message codes posted to mHandler and dispatched by mListener; the network response and the
	 * retry button both act only by posting one of these.
	 */
	private static final int MSG_QUERY_DATA = 0;
	private static final int MSG_QUERY_FINISH = 1;
	private static final int MSG_QUERY_FIAL = 2;

	private Button mBackBtn;
	private TextView mTitle;
	private ThumbnailImageView mThumbnailImage;
	private TextView mScoreText;
	private TextView mDirectorText;
	private TextView mStarringText;
	private TextView mTypeText;
	private TextView mDateText;
	private ImageView mPlayText;
	private ImageView mCacheText;
	private TextView mDescriptionTitleText;
	private TextView mDescriptionContentText;
	private RelativeLayout mLoadingRL;
	private FlushDataView mLoadingView;
	private RelativeLayout mLoadingFailView;
	private Button mLoadingRetryBtn;
	/**
	 * True while the inflated failure layout is attached to mLoadingFailView; add, remove and hide
	 * check it so the layout is inflated at most once per failure.
	 */
	private boolean  isLoadingFailViewAdd;
	ProgressBar mProgressBar;
	TextView mStateText;
	KankanDownloader mKankanDownloader;
	private KankanDownloader.OnDownloadKankanListener mDownloadKankanListener;
	KankanDetailPageInfo mDetailInfo;
	private KankanItemInfo mInfo;
	private MessageCallback mListener = new MessageCallback() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUERY_DATA:
				queryData();
				break;
			case MSG_QUERY_FINISH:
				// Fills the views from mDetailInfo first, then hides the loading overlay that
				// covers them.
				freshPage();
				stopLoading();
				break;
			case MSG_QUERY_FIAL:
				stopLoading();
				showLoadingFail();
				break;
			}
		}
	};
	
	/**
	 * Java runs field initializers in textual order, so mListener must stay declared above this
	 * line or the handler would be built with null.
	 */
	WeakMessageHandler mHandler = new WeakMessageHandler(mListener);
	
	/**
	 * Inflates the failure layout lazily, on the first failure. Its retry button reverses the
	 * failure state and reposts MSG_QUERY_DATA, which repeats the same query path as onCreate.
	 */
	private void addLoadingFailView() {
		if (isLoadingFailViewAdd) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout failLayout = (RelativeLayout) inflater
				.inflate(R.layout.app_manager_app_loading_fail_layout, null);
		mLoadingRetryBtn = (Button) failLayout
				.findViewById(R.id.loading_view_retry_btn);
		mLoadingRetryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideLoadingFail();
				showLoading();
				mHandler.sendEmptyMessageDelayed(MSG_QUERY_DATA, 0);
			}
		});

		TextView netTip = (TextView) failLayout
				.findViewById(R.id.loading_view_tip);
		netTip.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.set_unpermit_icon, 0, 0);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mLoadingFailView.addView(failLayout, params);
		isLoadingFailViewAdd = true;
	}

	
	/**
	 * overridePendingTransition has to follow finish() directly for the exit animation to take
	 * effect.
	 */
	final void doFinish() {
		finish();
		overridePendingTransition(R.anim.flip_right_vertical_right_in, R.anim.animation_null);
	}
	
	/**
	 * Runs only on MSG_QUERY_FINISH, which is sent only after a non-null detailInfo was stored, so
	 * mDetailInfo is set here. The poster path is appended to a fixed gallery base URL.
	 */
	final void freshPage() {
		mThumbnailImage.getThumbnail("http://images.movie.cyvolio.com/gallery"+ mDetailInfo.mPosterStr, R.drawable.common_app_icon_bg);
	
		mScoreText.setText(String.valueOf(mDetailInfo.mScoreF));
		// Three cases: label and names both non-empty give "label:names"; label set but names
		// empty, e.g. label "Director" with "", gives the label, the colon string and the unknown
		// string; an empty label hides the line and clears its text.
		if (!mDetailInfo.mDirectorNameStr.equals("") && !mDetailInfo.mDirectorsStr.equals("")) {
			mDirectorText.setVisibility(View.VISIBLE);
			mDirectorText.setText(mDetailInfo.mDirectorNameStr
					+ CommonUtil.getString(R.string.Colon)
					+ mDetailInfo.mDirectorsStr);
		} else if (!mDetailInfo.mDirectorNameStr.equals("") && mDetailInfo.mDirectorsStr.equals("")) {
			mDirectorText.setVisibility(View.VISIBLE);
			mDirectorText.setText(mDetailInfo.mDirectorNameStr
					+ CommonUtil.getString(R.string.Colon)
					+ CommonUtil.getString(R.string.unknown));
		} else {
			mDirectorText.setVisibility(View.GONE);
			mDirectorText.setText("");
		}
		
		// Same three-way rule as the director line, applied to the actor label and names.
		if (!mDetailInfo.mActorNameStr.equals("") && !mDetailInfo.mActorsStr.equals("")) {
			mStarringText.setVisibility(View.VISIBLE);
			mStarringText.setText(mDetailInfo.mActorNameStr
							+ CommonUtil.getString(R.string.Colon)
							+ mDetailInfo.mActorsStr);
		} else if (!mDetailInfo.mActorNameStr.equals("") && mDetailInfo.mActorsStr.equals("")) {
			mStarringText.setVisibility(View.VISIBLE);
			mStarringText.setText(mDetailInfo.mActorNameStr
					+ CommonUtil.getString(R.string.Colon)
					+ CommonUtil.getString(R.string.unknown));
		} else {
			mStarringText.setVisibility(View.GONE);
			mStarringText.setText("");
		}

		mTypeText.setText(CommonUtil.getString(R.string.genreType)
				+ CommonUtil.getString(R.string.Colon) + mDetailInfo.mTagStr);
		mDateText.setText(CommonUtil.getString(R.string.yearType)
				+ CommonUtil.getString(R.string.Colon) + mDetailInfo.mYearStr);
		// Html.fromHtml strips the markup in the intro so only plain text is appended after the
		// summary label.
		mDescriptionContentText.setText(CommonUtil
				.getString(R.string.summary)
				+ CommonUtil.getString(R.string.Colon)
				+ Html.fromHtml(mDetailInfo.mIntroStr).toString());
	}

	/**
	 * Expects the launching intent to carry extras; Bundle.getInt returns 0 for any missing id,
	 * type or productId key.
	 */
	private void getInfo() {
		Bundle b = getIntent().getExtras();
		mInfo = new KankanItemInfo();
		mInfo.mTitleStr = b.getString("title");

		mInfo.mId = b.getInt("id");
		mInfo.mType = b.getInt("type");
		mInfo.mProductId = b.getInt("productId");
	}
	
	/**
	 * Acts only when the layout was added and is still showing; it detaches the layout and clears
	 * the flag, so the next showLoadingFail inflates a fresh one.
	 */
	final void hideLoadingFail() {
		if (!isLoadingFailViewAdd) {
			return;
		}

		if (mLoadingFailView.getVisibility() != View.GONE) {
			mLoadingFailView.setVisibility(View.GONE);
			removeLoadingFailView();
			isLoadingFailViewAdd = false;
		}
	}
	
	private void initUI() {
		setContentView(R.layout.kankan_detail);

		mBackBtn = (Button) findViewById(R.id.back_button);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFinish();
			}
		});

		mTitle = (TextView) findViewById(R.id.kankan_item_title_text);
		mTitle.setText(mInfo.mTitleStr);
		mThumbnailImage = (ThumbnailImageView) findViewById(R.id.kankan_item_image);
		mScoreText = (TextView) findViewById(R.id.kankan_item_score_text);
		mDirectorText = (TextView) findViewById(R.id.kankan_item_director_text);
		mStarringText = (TextView) findViewById(R.id.kankan_item_starring_text);
		mTypeText = (TextView) findViewById(R.id.kankan_item_type_text);
		mDateText = (TextView) findViewById(R.id.kankan_item_date_text);
		mPlayText = (ImageView) findViewById(R.id.kankan_item_play_text);
		mCacheText = (ImageView) findViewById(R.id.kankan_item_cache_text);
		mDescriptionTitleText = (TextView) findViewById(R.id.kankan_item_description_title_text);
		mDescriptionContentText = (TextView) findViewById(R.id.kankan_item_description_content_text);

		mProgressBar = (ProgressBar) findViewById(R.id.kankan_item_progress);
		mStateText = (TextView) findViewById(R.id.kankan_item_state_text);

		// Sets the initial button label from whether the app is installed; the block below
		// overrides it if a download is already running.
		KankanUtil.setStateTextInstallOrUpdate(this, mStateText);
		mStateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Download states as used here: 0, 3 and 4 start a download, 1 cancels it, 2
				// installs the downloaded file or opens the app if it is already installed.
				switch (mKankanDownloader.getDownloadState()) {
				case 0:
				case 3:
				case 4:
					mKankanDownloader.downloadKankan();
					break;
				case 1: // downloading
					mKankanDownloader.cancelDownloadKankan();
					break;
				case 2: // finished
					if (!KankanUtil.isInstallKankan(KankanDetailActivity.this)) {
						// The path normally arrives through onStateChanged; if this activity
						// missed that event, it is read back from the downloader.
						if (null == mApkPathString) {
							mApkPathString = mKankanDownloader
									.getDownloadKankanPath();
						}
						installApp();
					} else {
						swapToKankan();
					}
					break;
				}
			}
		});
		// The downloader is a singleton that can outlive this screen, so a download already in
		// progress is reflected by restoring its progress and the cancel label.
		if (mKankanDownloader.getDownloadState() == 1) {
			mProgressBar.setProgress(mKankanDownloader.getDownloadProgress());
			KankanUtil.setStateText(mStateText, R.string.apk_cancel, true);
		}

		mLoadingRL = (RelativeLayout) findViewById(R.id.kankan_detail_loading_view);
		mLoadingView = (FlushDataView) findViewById(R.id.loadingView);
		mLoadingFailView = (RelativeLayout) findViewById(R.id.loading_fail_view);
	}
	
	/**
	 * Does nothing until a path is known. The marker file created here is deleted again in
	 * onResume when the user returns from the installer.
	 */
	final void installApp() {
		if (mApkPathString != null) {
			KankanUtil.createKankanSilentFile();
			PackageHelper.openApkInstaller(this, mApkPathString);
		}
	}
	
	/**
	 * Builds the request URL from mInfo.mId. Only status 200 with a non-null body counts as
	 * success; any other status or a null body leads to the failure view.
	 */
	final void queryData() {
		QueryKankanDetailPageData request = new QueryKankanDetailPageData(
				new QueryKankanDetailPageData$QueryKankanDetailPageDataListener() {

					@Override
					public void OnQueryKankanDetailPageDataResponse(int statCode, KankanDetailPageInfo detailInfo) {
						if(statCode == 200 && detailInfo != null){
							mDetailInfo = detailInfo;
							mHandler.sendEmptyMessageDelayed(MSG_QUERY_FINISH,0);
						}else{
							mHandler.sendEmptyMessageDelayed(MSG_QUERY_FIAL,0);
						}
					}

				}, KankanUtil.getURLSuffix(mInfo.mId));
		request.execute();
	}

	/**
	 * Only detaches the children; the caller hideLoadingFail resets isLoadingFailViewAdd.
	 */
	private void removeLoadingFailView() {
		if (!isLoadingFailViewAdd) {
			return;
		}
		mLoadingFailView.removeAllViews();
	}
	
	/**
	 * Adds the failure layout if needed, then makes the container visible; it is reached after
	 * stopLoading has already hidden the overlay.
	 */
	final void showLoadingFail() {
		if (!isLoadingFailViewAdd) {
			addLoadingFailView();
		}

		if (this.mLoadingFailView.getVisibility() != View.VISIBLE) {
			mLoadingFailView.setVisibility(View.VISIBLE);
		}
	}
	
	final void stopLoading() {
		mLoadingView.stopLoading();
		if (this.mLoadingRL.getVisibility() != View.GONE) {
			mLoadingRL.setVisibility(View.GONE);
		}
	}

	/**
	 * Reopens the Kankan app on the page named by the page_type extra; the default -1 or any other
	 * unmatched value opens nothing.
	 */
	final void swapToKankan() {
		Intent intent = getIntent();
		int type = -1;
		type = intent.getIntExtra("page_type", type);
		switch (type) {
		case 0: // history page
			KankanUtil.openKankanHistory();
			break;
		case 1: // search page
			KankanUtil.openKankanSearch(intent.getStringExtra("search_data"));
			break;
		// Passes this page's own extras on so the app opens the same item's detail page.
		case 2: // detail page
			Bundle b = intent.getExtras();
			if (b != null) {
				KankanUtil.openKankanDetail(this, b.getInt("id"), b.getInt("type"), b.getInt("productId"), b
						.getString("title"));
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is replaced on each create and cleared in onDestroy, so only the current
		// activity receives download events.
		mKankanDownloader = KankanDownloader.getInstance();
		mDownloadKankanListener = new KankanDownloader.OnDownloadKankanListener() {
			@Override
			public void onProgressChanged(int progress) {
				mProgressBar.setProgress(progress);
			}

			@Override
			public void onStateChanged(int state, String path) {
				switch (state) {
				case 0:
				case 4:
					KankanUtil.setStateTextInstallOrUpdate(KankanDetailActivity.this, mStateText);
					break;
				case 1: // downloading
					KankanUtil.setStateText(mStateText, R.string.apk_cancel,
							true);
					mProgressBar.setProgress(0);
					break;
				case 3:
					KankanUtil.setStateText(mStateText, R.string.apk_download,
							true);
					break;
				// Keeps the path for later clicks and starts the installer at once, then resets
				// the label from the install state.
				case 2: // finished
					mApkPathString = path;
					installApp();
					KankanUtil.setStateTextInstallOrUpdate(KankanDetailActivity.this, mStateText);
					break;
				}
			}

		};
		mKankanDownloader.setDownloadKankanListener(mDownloadKankanListener);

		getInfo();
		initUI();

		showLoading();
		mHandler.sendEmptyMessageDelayed(MSG_QUERY_DATA, 0);
	}

	@Override
	protected void onDestroy() {
		// Detaches the listener so the singleton stops updating this activity's views after it is
		// destroyed.
		mKankanDownloader.setDownloadKankanListener(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down goes through the back button, so it finishes with the same exit
		// animation; the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				mBackBtn.performClick();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return from the installer the marker file is removed; if the app is now installed, it
		// is opened on the matching page and this screen closes.
		KankanUtil.delKankanSilentFile();
		if (KankanUtil.isInstallKankan(KankanDetailActivity.this)) {
			swapToKankan();
			doFinish();
		}
	}
	
	public void showLoading() {
		if (mLoadingRL.getVisibility() != View.VISIBLE) {
			mLoadingRL.setVisibility(View.VISIBLE);
		}
		mLoadingView.showLoading();
	}

	/**
	 * Path of the downloaded package, set by the finished-download event or read lazily from the
	 * downloader on click; null until then.
	 */
	String mApkPathString;
}
