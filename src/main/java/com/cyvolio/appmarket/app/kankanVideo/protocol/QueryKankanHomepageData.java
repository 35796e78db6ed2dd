/*
 * Fetches the fixed homepage JSON at QUERYURL on a KankanHTTPClient thread, with gzip turned off,
 * and passes the decoded KankanHomepageInfo to the listener. execute may be called only once per
 * instance.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

import java.net.HttpURLConnection;

public class QueryKankanHomepageData implements KankanHTTPClient$HttpClientListener {
	
	public static final String QUERYURL = "http://home.video-service.example/json1_0/index_android.json";
	public static final String THUMBNAILULRPRE = "http://images.video-service.example/gallery";
	
	private QueryKankanHomepageData$QueryKankanHomePageDataListener mListener;
	private KankanHTTPClient mHttpClient;
	
	public QueryKankanHomepageData(QueryKankanHomepageData$QueryKankanHomePageDataListener listener) {
		mListener = listener;
		
		mHttpClient = new KankanHTTPClient(this, QUERYURL);
		mHttpClient.setIsZip(false);
	}
	
	@Override
	public void OnClientResponse(int iViewId, String response) {
		if (mListener != null) {
			if (iViewId == HttpURLConnection.HTTP_OK) {
				if (response != null) {
					// Decoding runs on the worker thread; a 200 with undecodable JSON reaches the
					// listener as 200 with a null result.
					KankanHomepageInfo kankanHomepageInfo = MessageDecodeUtil.decodeHomepageInfo(response);
					
					mListener.OnQueryKankanHomePageDataResponse(iViewId, kankanHomepageInfo);
				} else {
					mListener.OnQueryKankanHomePageDataResponse(iViewId, null);
				}
			} else {
				mListener.OnQueryKankanHomePageDataResponse(iViewId, null);
			}
		}
	}
	
	public void execute() {
		mHttpClient.start();
	}

}
