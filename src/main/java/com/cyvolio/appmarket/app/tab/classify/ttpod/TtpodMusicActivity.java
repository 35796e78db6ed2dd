package com.cyvolio.appmarket.app.tab.classify.ttpod;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.tab.classify.ClassifyUrlUtil;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The music page of the categories tab: ClassifyClickHandler starts it with "title" and "url"
 * (the url is also kept by ClassifyUrlUtil). The page runs in a WebView; a song chosen there is
 * handed over through the JS namespace "external" as downloadMusic(json), the json being a
 * MusicInfo, and goes to the download list through DownloadServiceHelper.
 */
public class TtpodMusicActivity extends BaseActivity implements MessageCallback, View.OnClickListener {
	public static final String TAG = "TtpodMusicActivity";

	public static final String JSNAMESPACE = "external";

	private static final int MSG_DOWNLOAD_MUSIC = 0;

	private WeakMessageHandler mHandler = new WeakMessageHandler(this);

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttpodmusic_web_view);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			url = ClassifyUrlUtil.getTtpodUrl();
		}
		((TextView) findViewById(R.id.ttpod_title_text)).setText(TextUtils.isEmpty(title)
				? getString(R.string.ttpod_music_title) : title);
		((Button) findViewById(R.id.ttpod_back_btn)).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.ttpod_web_view);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		final String pageUrl = url;
		mWebView.setWebViewClient(new WebViewClient() {
			// A link to another host opens in the browser, away from the JS interface.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (CommonUtil.isSameHost(url, pageUrl)) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});
		mWebView.addJavascriptInterface(this, JSNAMESPACE);
		mWebView.loadUrl(url);
	}

	public void onClick(View v) {
		finish();
	}

	/**
	 * Called by the page on a binder thread; the download is started on the main thread.
	 */
	@JavascriptInterface
	public void downloadMusic(String musicJson) {
		mHandler.obtainMessage(MSG_DOWNLOAD_MUSIC, musicJson).sendToTarget();
	}

	public void handleMessage(Message msg) {
		if (msg.what == MSG_DOWNLOAD_MUSIC) {
			MusicInfo info = null;
			try {
				info = MusicInfo.decodeJson(new JSONObject((String) msg.obj));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (info == null || TextUtils.isEmpty(info.url)) {
				Toast.makeText(this, R.string.ttpod_music_download_fail, Toast.LENGTH_SHORT).show();
			} else if (DownloadServiceHelper.getInstance(this).createMusicDownloadTaskByUrl(info.url, info, null)) {
				Toast.makeText(this, getString(R.string.ttpod_music_download_added, info.songName),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.ttpod_music_download_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
