/*
 * Fetches one video's detail page by appending the trimmed id path to DETAILPAGEPRE, then decodes
 * it on the worker thread. Construction builds the client with gzip turned off. execute starts it
 * and can run only once, because Thread.start rejects a second call.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

import java.net.HttpURLConnection;

public class QueryKankanDetailPageData implements KankanHTTPClient$HttpClientListener {
	
	public static final String DETAILPAGEPRE = "http://detail.video-service.example/mobile/detail/";
	
	private QueryKankanDetailPageData$QueryKankanDetailPageDataListener mListener;
	private KankanHTTPClient mHttpClient;
	private String mURL;
	
	public QueryKankanDetailPageData(QueryKankanDetailPageData$QueryKankanDetailPageDataListener listener, String url) {
		mListener = listener;
		
		mURL = url.trim();
		
		mHttpClient = new KankanHTTPClient(this, DETAILPAGEPRE + mURL);
		mHttpClient.setIsZip(false);
	}
	
	@Override
	public void OnClientResponse(int iViewId, String response) {
		if (mListener != null) {
			if (iViewId == HttpURLConnection.HTTP_OK) {
				if (response != null) {
					// A 200 whose body fails to decode still reports 200, but with a null page.
					KankanDetailPageInfo kankanDetailPageInfo = MessageDecodeUtil.decoDetailPageInfo(response);
					
					mListener.OnQueryKankanDetailPageDataResponse(iViewId, kankanDetailPageInfo);
				} else {
					mListener.OnQueryKankanDetailPageDataResponse(iViewId, null);
				}
			} else {
				mListener.OnQueryKankanDetailPageDataResponse(iViewId, null);
			}
		}
		
	}
	
	public void execute() {
		mHttpClient.start();
	}

}
