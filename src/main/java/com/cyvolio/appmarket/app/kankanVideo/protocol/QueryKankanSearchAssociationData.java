/*
 * Requests search suggestions for a keyword by URL-encoding it onto URLPRE, with the client's
 * default gzip request left on. setListener must be called before the response arrives, since a
 * null listener silently drops it. execute starts the one-shot thread.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * 请求快看视频搜索联想数据
 *
 */
public class QueryKankanSearchAssociationData implements KankanHTTPClient$HttpClientListener {

	public static final String URLPRE = "http://suggest.video-service.example/ac4phone.php?k=";
	
	private QueryKankanSearchAssociationData$QueryKankanSearchAssociationListener mListener;
	private KankanHTTPClient mKankanHTTPClient;
	
	public QueryKankanSearchAssociationData(String keywordStr) {
		// The one-argument URLEncoder.encode uses the platform default charset and turns a space
		// into +.
		String searchUrl = URLPRE + URLEncoder.encode(keywordStr);
		
		mKankanHTTPClient = new KankanHTTPClient(this, searchUrl);
	}
	
	@Override
	public void OnClientResponse(int iViewId, String response) {
		if (mListener != null) {
			if (iViewId == HttpURLConnection.HTTP_OK &&
					response != null) {
				KankanSearchAssociationInfo info = MessageDecodeUtil.decodeKankanSearchAssociationInfo(response);
				if (info != null) {
					mListener.onKankanSearchAssociationResponse(iViewId, info);
				} else {
					// Undecodable JSON is reported as 304 with null, the same code
					// KankanHTTPClient uses when the request itself fails.
					mListener.onKankanSearchAssociationResponse(HttpURLConnection.HTTP_NOT_MODIFIED, null);
				}
			} else {
				mListener.onKankanSearchAssociationResponse(iViewId, null);
			}
		}
	}
	
	public void setListener(QueryKankanSearchAssociationData$QueryKankanSearchAssociationListener listener) {
		mListener = listener;
	}

	public void execute() {
		mKankanHTTPClient.start();
	}
	
}
