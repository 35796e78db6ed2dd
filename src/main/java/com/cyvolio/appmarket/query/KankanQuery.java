/*
 * Asks the server for Kankan version data. The constructor builds and signs a URL from a
 * KankanRequest and prepares an HttpRequest2 whose replies go to KankanResponseHandler; execute
 * starts it. The handler calls parseResult and emptyResult and reads listener, request and
 * httpTask directly.
 */
package com.cyvolio.appmarket.query;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.appmarket.util.CommonUtil;

public class KankanQuery {
	
	private static final String QUERY_URL = ServerUrls.getApiBaseUrl() + "/queryKankan";
	
	HttpRequest2 httpTask;
	
	KankanListener listener;
	
	KankanRequest request;
	
	private ResponseCallback responseHandler;
	
	public KankanQuery(KankanRequest request, KankanListener listener) {
		super();
		// The handler is created first because the HttpRequest2 below needs it.
		this.responseHandler = new KankanResponseHandler(this);
		this.request = request;
		String url = buildUrl(request);
		this.listener = listener;
		httpTask = new HttpRequest2(url, responseHandler);
	}
	
	/**
	 * When rtn is 0, copies the version, version code, size and URL from the "data" object. Any
	 * other rtn sets only returnCode. Missing or wrongly typed keys throw JSONException to the
	 * handler.
	 */
	KankanResult parseResult(String text) throws JSONException {
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(text);
		} catch (JSONException e) {
			throw e;
		}
		
		KankanResult result = new KankanResult();
		result.returnCode = jObject.getInt("rtn");
		if (result.returnCode != 0) {
			CommonUtil.log("QueryKankan", 
					String.format("parseResultFromContent, parse jason, invalid rtn = %d", result.returnCode));
		} else {	
			JSONObject jdata = jObject.getJSONObject("data");
			
			if (jdata == null) {
				CommonUtil.log("QueryKankan", 
						"parseResultFromContent, parse jason, data is null!");
				result.returnCode = -1;
			} else {
				result.version = jdata.getString("kankanVersion");
				result.versionCode = jdata.getInt("kankanVersionCode");
				result.size = jdata.getInt("kankanSize");
				result.url = jdata.getString("kankanUrl");
				
				CommonUtil.log("QueryKankan", 
						String.format("parseResultFromContent, parse jason success, rtn = %d", result.returnCode));
			}
		}
		
		return result;	
	}
	
	/**
	 * Only the four common parameters are sent, and they are signed as one string.
	 */
	private String buildUrl(KankanRequest request) {
		String url = QUERY_URL + "?";
		url += "from=" + request.from;
		url += "&version=" + request.version;
		url += "&peerid=" + request.peerId;
		url += "&channelId=" + request.channelId;

		url = UrlSigner.signUrl(url);
		
		CommonUtil.log("QueryKankan", 
				String.format("convertParamToUrl, url = %s", url));

		return url;
	}
	
	/**
	 * Failure result with returnCode -1; the other fields stay null or 0, and the request argument
	 * is not read.
	 */
	final KankanResult emptyResult(KankanRequest request) {
		KankanResult result = new KankanResult();
		
		result.returnCode = -1;
		
		return result;
	}
	
	public int execute() {
		int requestID = httpTask.start();
		
		CommonUtil.log("QueryKankan", 
				String.format("execute, requestID = %s", requestID));
		
		return requestID;
	}
}
