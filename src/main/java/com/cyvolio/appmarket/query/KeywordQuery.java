/*
 * Requests keyword suggestions for a search term from the search server. The term comes from
 * CommonRequestParams.extraInfo and the wanted count from extraCode. The constructor builds the
 * signed URL and an HttpRequest2 answered by KeywordQueryCallback, which calls parseResult and
 * emptyResult. execute starts the request and returns its id.
 */
package com.cyvolio.appmarket.query;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.appmarket.util.CommonUtil;

public class KeywordQuery {
	
	private static final String QUERY_URL = ServerUrls.getSearchBaseUrl() + "/queryKeyword";
	
	HttpRequest2 httpTask;
	
	KeywordQueryListener listener;
	
	CommonRequestParams request;
	
	private ResponseCallback responseHandler;
	
	public KeywordQuery(CommonRequestParams request, KeywordQueryListener listener) {
		super();
		this.responseHandler = new KeywordQueryCallback(this);
		this.request = request;				
		
		String url = buildUrl(request);
		this.listener = listener;
		httpTask = new HttpRequest2(url, responseHandler);
	}
	
	/**
	 * When rtn is 0, reads keyword, listCnt and each string in keywordList in order. Any other rtn
	 * sets only returnCode. Missing keys throw JSONException.
	 */
	KeywordQueryResult parseResult(String text) throws JSONException {
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(text);
		} catch (JSONException e) {
			throw e;
		}
		
		KeywordQueryResult result = new KeywordQueryResult();
		result.returnCode = jObject.getInt("rtn");
		if (result.returnCode != 0) {
			CommonUtil.log("QueryKeyword", 
					String.format("parseResultFromContent, parse jason, invalid rtn = %d", result.returnCode));
		} else {	
			JSONObject jdata = jObject.getJSONObject("data");
			
			if (jdata == null) {
				CommonUtil.log("QueryKeyword", 
						"parseResultFromContent, parse jason, data is null!");
				result.returnCode = -1;
			} else {
				result.keyword = jdata.getString("keyword");
				result.listCnt = jdata.getInt("listCnt");
				JSONArray list = jdata.getJSONArray("keywordList");
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						String keyword = list.getString(i);
						result.keywords.add(keyword);					
					}
				}
				
				//防止Server改变了keyword
				if (!result.keyword.equals(request.extraInfo)) {
					CommonUtil.log("QueryKeyword", 
							String.format("keyword is changed by server! %s to %s", request.extraInfo, result.keyword));
					result.keyword = request.extraInfo;
				}			
				
				CommonUtil.log("QueryKeyword", 
						String.format("parseResultFromContent, parse jason success, rtn = %d", result.returnCode));
			}
		}
		
		return result;	
	}
	
	private String buildUrl(CommonRequestParams request) {
		String url = QUERY_URL + "?";
		url += "from=" + request.from;
		url += "&version=" + request.version;
		url += "&peerid=" + request.peerId;
		url += "&channelId=" + request.channelId;
		// Only the term is URL-encoded, using the platform default charset, so spaces or "&" in it
		// do not split the query.
		url += "&keyword=" + URLEncoder.encode(request.extraInfo);
		url += "&listCnt=" + request.extraCode;

		url = UrlSigner.signUrl(url);
		
		CommonUtil.log("QueryKeyword", 
				String.format("convertParamToUrl, url = %s", url));

		return url;
	}
	
	/**
	 * Failure result with returnCode -1 that still echoes the requested term and count.
	 */
	final KeywordQueryResult emptyResult(CommonRequestParams request) {
		KeywordQueryResult result = new KeywordQueryResult();
		
		result.returnCode = -1;
		result.keyword = request.extraInfo;
		result.listCnt = request.extraCode;
		
		return result;
	}
	
	public int execute() {
		int requestID = httpTask.start();
		
		CommonUtil.log("QueryKeyword", 
				String.format("execute, requestID = %s", requestID));
		
		return requestID;
	}
}
