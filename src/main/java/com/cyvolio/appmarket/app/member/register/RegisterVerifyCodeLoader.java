package com.cyvolio.appmarket.app.member.register;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Loads the picture verify code of the e-mail registration on its own thread. The server hands
 * the key of the code out as the cookie VERIFY_KEY, which RegisterManager.register sends back.
 * Answers through the handler: GET_VERIFY_CODE with the Bitmap as obj and the key under
 * KEY_VERIFY_KEY in the data, or GET_VERIFY_FAILURE with the HTTP status (or -1) as arg1.
 */
public class RegisterVerifyCodeLoader extends Thread {
	public static final String KEY_VERIFY_KEY = "verify_key";

	private static final String VERIFY_CODE_URL = "http://api2.i.cyvolio.com/image?t=MEA&cachetime=";

	private static final String COOKIE_VERIFY_KEY = "VERIFY_KEY=";

	private static final int TIMEOUT = 15000;

	private WeakMessageHandler mHandler;

	public RegisterVerifyCodeLoader(WeakMessageHandler handler) {
		super("RegisterVerifyCodeLoader");
		mHandler = handler;
	}

	@Override
	public void run() {
		int status = -1;
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(VERIFY_CODE_URL + System.currentTimeMillis()).openConnection();
			http.setConnectTimeout(TIMEOUT);
			http.setReadTimeout(TIMEOUT);
			status = http.getResponseCode();
			if (status == 200) {
				String verifyKey = getVerifyKey(http.getHeaderFields());
				InputStream in = http.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null && verifyKey != null) {
					Message msg = mHandler.obtainMessage(RegisterManager.GET_VERIFY_CODE, bitmap);
					msg.getData().putString(KEY_VERIFY_KEY, verifyKey);
					msg.sendToTarget();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
		mHandler.obtainMessage(RegisterManager.GET_VERIFY_FAILURE, status, 0).sendToTarget();
	}

	private static String getVerifyKey(Map<String, List<String>> headers) {
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (header.getKey() == null || !"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String cookie : header.getValue()) {
				int start = cookie.indexOf(COOKIE_VERIFY_KEY);
				if (start != -1) {
					start += COOKIE_VERIFY_KEY.length();
					int end = cookie.indexOf(';', start);
					return end == -1 ? cookie.substring(start) : cookie.substring(start, end);
				}
			}
		}
		return null;
	}
}
