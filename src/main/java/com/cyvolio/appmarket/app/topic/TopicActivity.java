/*
 * Shows a topic list web page in a WebView, with a loading animation and an error view with a
 * retry button switched around each load. onCreate takes the URL from the launching intent, or a
 * default when it is null or empty, sets up the title bar and WebView, then calls loadData. The
 * WebViewClient callbacks swap the loading view for either the page or the error view, and the
 * retry button calls loadData again. Scripts in the page can call back through JsInterface to open
 * a topic detail screen or to show and hide the loading view. mUrl is shared state: loadData loads
 * it, and the client compares each link's host against it.
 */
package com.cyvolio.appmarket.app.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.MainActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.ui.CommonTitleView;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.service.DownloadService;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

/**
 * 专题专区页面
 * 
 */
public class TopicActivity extends BaseActivity {
	private static final String TAG = "TopicActivity";

	/** 页面地址 INTENT KEY */
	public static final String INTENT_URL = "INTENT_URL";
	/**
	 * Set once in onCreate, before setupWebView and loadData read it, and never null after that.
	 */
	private String mUrl = null;
	/** 专题专区地址 */
	private static final String TOPIC_URL_DEFAULT = "http://topic.appstore.example/topic/list";

	/**
	 * 加载网页信息
	 */
	final void loadData() {
		// Returns the views to the loading state: the WebView stays invisible until onPageFinished
		// reveals it.
		mLoadingView.showLoading();
		mLoadingView.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.INVISIBLE);
		mErrorView.setVisibility(View.GONE);
		TextView tv = (TextView) mErrorView.findViewById(R.id.error_view_text);
		// Removes the no-network icon that onReceivedError puts on the error text, so a retry
		// starts without it.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mWebView.loadUrl(mUrl);		
	}

	// /////////////// 网页视图 /////////////////////////////
	WebView mWebView;
	/** 网络出错时的重试按钮 */
	private Button mRetryButton;
	/** 异常视图 */
	RelativeLayout mErrorView;
	/** 等待动画视图 */
	FlushDataView mLoadingView;

	/**
	 * 配置标题栏
	 */
	private void setupTitleBar() {
		CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title_bar);
		titleView.updateTitle("专题专区", new CommonTitleView.CommonTitleRecycle() {

			@Override
			public boolean showBackButton() {
				return true;
			}

			@Override
			public void onBackButtonClick() {
				onBackPressed();
			}

			@Override
			public void onEditBackButtonClick(int selectedNum) {
			}

			@Override
			public boolean showEditBackButton() {
				return false;
			}
		});
	}

	/** 配置网页信息 */
	@SuppressWarnings("deprecation")
	private void setupWebView(){
		// These views must already exist, so setContentView has to run before this method.
		mWebView = (WebView) findViewById(R.id.analytics_wv);
		mErrorView = (RelativeLayout) findViewById(R.id.error_view);
		mRetryButton = (Button) mErrorView.findViewById(R.id.error_view_retry);
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		mLoadingView = (FlushDataView) findViewById(R.id.loading_view);
		// 配置网络设置
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setPluginsEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setBlockNetworkLoads(false);
		settings.setBlockNetworkImage(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.requestFocus();

		mWebView.setWebViewClient(new WebViewClient() {
			// A link to another host opens in the browser, away from the page's JS interface.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load a same-host link itself. Returning true
				// cancels the in-view load once the ACTION_VIEW intent has been sent.
				if (CommonUtil.isSameHost(url, mUrl)) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// Hides the animation and reveals the WebView that loadData made invisible. The
				// error view's visibility is left as it is.
				mLoadingView.stopLoading();
				mLoadingView.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}

			// 网页出错后
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mLoadingView.stopLoading();
				mLoadingView.setVisibility(View.GONE);
				// The WebView is not made visible here, so after a failed load the user sees the
				// error view with its icon and retry button.
				mErrorView.setVisibility(View.VISIBLE);
				TextView tv = (TextView) mErrorView.findViewById(R.id.error_view_text);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.error_icon_no_network, 0, 0);
			}
		});

		// Page scripts reach the JsInterface methods under the name TopicJsInterface.
		mWebView.addJavascriptInterface(new JsInterface(), JsInterface.JSNAMESPACE);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/** 打开专题专区页面 */
	public static void startActivity(Context context, String topicUrl) {
		// The URL travels as the INTENT_URL extra. The context is cast to Activity for the fade
		// transition, so it must be one.
		Intent intent = new Intent(context, TopicActivity.class);
		intent.putExtra(INTENT_URL, topicUrl);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	/**
	 * 点击Back键，退回入口
	 */
	@Override
	public void onBackPressed() {
		// When isPushProcessRunning is true, the activity just closes. Otherwise it waits for the
		// download service and then starts MainActivity before finishing. Both paths use the same
		// transition animations.
		if (XLMarketApplication.isPushProcessRunning()) {
			finish();
			{
				int anim_in = R.anim.popup_fade_in_x;
				int anim_out = R.anim.popup_fade_out_x;
				overridePendingTransition(anim_in, anim_out);
			}
		} else {
			DownloadServiceHelper.OnServicePreparedListener l = new DownloadServiceHelper.OnServicePreparedListener() {

				@Override
				public void onServicePrepared(DownloadService service) {
					Intent intent = new Intent(TopicActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					{
						int anim_in = R.anim.popup_fade_in_x;
						int anim_out = R.anim.popup_fade_out_x;
						overridePendingTransition(anim_in, anim_out);
					}
				}
			};

			DownloadServiceHelper helper = DownloadServiceHelper
					.getInstance(this);
			// Registers l with the helper. Starting MainActivity and finishing happen only inside
			// onServicePrepared.
			helper.addServiceStartFinishObserver(l);
		}
	}

	// ////////////////////////////// 生命周期 ////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 接收传递过来的intent值
		mUrl = getIntent().getStringExtra(INTENT_URL);
		// For example, an intent without INTENT_URL, or with an empty string, loads
		// TOPIC_URL_DEFAULT.
		if (mUrl == null || mUrl.length() == 0) {
			mUrl = TOPIC_URL_DEFAULT;
		}
		// 设置当前页面的布局
		setContentView(R.layout.topic_acitvity);
		// 设置标题栏
		setupTitleBar();
		// 设置网页
		setupWebView();
		// 加载网页
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume, so the push click is reported each time the activity comes back to
		// the front with the same intent.
		String push_msg_type = getIntent().getStringExtra("push_msg_type");
		if (push_msg_type != null) {
			StatEvents.reportPushMsgClick(this, push_msg_type,
					"TopicActivity");
		}
	}

	/**
	 * An inner, non-static class, so its methods can reach the activity's views and start
	 * activities from it.
	 */
	class JsInterface {
		final public static String JSNAMESPACE = "TopicJsInterface";

		@JavascriptInterface
		public void enterTopic(String topicName,String topicUrl) {
			CommonUtil.log(TAG, "topicUrl:" + topicUrl + "\ttopicName:"
					+ topicName);
			TopicDetailActivity.startActivity(TopicActivity.this, topicUrl,
					topicName);
		}

		/**
		 * 显示loading视图 (the page calls it on a binder thread, so the views change on the UI thread)
		 */
		@JavascriptInterface
		public void startLoading() {
			runOnUiThread(new Runnable() {
				public void run() {
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.showLoading();
				}
			});
		}

		/**
		 * 停止显示loading视图
		 */
		@JavascriptInterface
		public void stopLoading() {
			// Like startLoading, it posts the view change to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					mLoadingView.stopLoading();
					mLoadingView.setVisibility(View.GONE);
				}
			});
		}
	}
}
