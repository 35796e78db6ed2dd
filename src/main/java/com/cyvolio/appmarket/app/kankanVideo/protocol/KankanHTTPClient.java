/*
 * Runs one HTTP GET on its own thread and hands the status code and body text to a listener. The
 * constructor fixes the URL. Call setIsZip before start to change the Accept-Encoding header. run
 * ends in onResponse, which delivers at most one callback and then drops the listener. The
 * callback runs on this worker thread, not the caller's.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class KankanHTTPClient extends Thread {
	
	private KankanHTTPClient$HttpClientListener mListener;
	
	private boolean mIsZip = true;
	
	private String mUrl;

	public KankanHTTPClient(KankanHTTPClient$HttpClientListener listener, String url) {
		mListener = listener;
		
		mUrl = url.trim();
	}
	
	/**
	 * Non-200 codes reach the listener with a null body; clearing mListener afterwards turns any
	 * later call into a no-op.
	 */
	private void onResponse(int iViewId, String response) {
		if (mListener != null) {
			if (iViewId == HttpURLConnection.HTTP_OK) {
				mListener.OnClientResponse(iViewId, response);
			} else {
				mListener.OnClientResponse(iViewId, null);
			}
		}
		
		mListener = null;
	}

	@Override
	public void run() {
		HttpGet httpGet = new HttpGet(mUrl);
		
		if (mIsZip) {
			httpGet.setHeader("Accept-Encoding", "gzip");
		}
		
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpResponse httpResponse = null;
		
		StringBuilder stringBuilder = null;
		
		// Stays 304 if execute throws, so a network failure reaches the listener as 304 with null.
		int iViewId = HttpURLConnection.HTTP_NOT_MODIFIED;
		
		try {
			
			httpResponse = httpClient.execute(httpGet);
			
			iViewId = httpResponse.getStatusLine().getStatusCode();
			
			if (iViewId == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				
				Header[] headers = httpResponse.getAllHeaders();
				
				boolean isCompress = false;
				
				// Decompress only when the response headers say gzip; asking for gzip does not
				// guarantee the server sends it.
				for (int i = headers.length - 1; i >= 0; i--) {
					if (headers[i].getName().equalsIgnoreCase("Content-Encoding") && headers[i].getValue().contains("gzip")) {
						isCompress = true;
					}
				}
				
				if (isCompress) {
					inputStream = new GZIPInputStream(inputStream);
				}
				
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				
				stringBuilder = new StringBuilder();
				
				String temp = "";
				
				// readLine drops line breaks, so a two-line body arrives as one joined string.
				while ((temp = bufferedReader.readLine()) != null) {
					stringBuilder.append(temp);
				}
				
				bufferedReader.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			stringBuilder = null;
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure after a 200 still reports 200, but with a null body.
			stringBuilder = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		onResponse(iViewId, stringBuilder == null ? null : stringBuilder.toString());
	}
	
	public void setIsZip(boolean isZip) {
		mIsZip = isZip;
	}

}
