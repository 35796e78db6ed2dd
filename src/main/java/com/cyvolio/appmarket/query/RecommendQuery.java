/*
 * Fetches recommendation entries for one bar value. The constructor builds and signs a
 * fixed-endpoint URL and wraps it in an HttpRequest2 served by a RecommendResponseHandler, and
 * execute starts that request. The handler reads the listener, params and request fields and calls
 * parseResultFromContent or buildErrorResult, so these members are package-private.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.classify.model.PageInfo;
import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendQuery {
	/**
	 * Computed once at class initialization and reused by every query.
	 */
	private static final String recommendUrl = ServerUrls.getApiBaseUrl()
			+ "/queryRecommend";
	private ResponseCallback responseCallback;
	HttpRequest2 request;
	RecommendListener listener;
	RecommendRequestParams params;

	public RecommendQuery(RecommendRequestParams params,
			RecommendListener listener) {
		this.responseCallback = new RecommendResponseHandler(this);
		this.params = params;
		String url = convertParamToUrl(params);
		this.listener = listener;
		this.request = new HttpRequest2(url, this.responseCallback, true);
	}

	RecommendResult parseResultFromContent(String content)
			throws JSONException {
		JSONObject obj = new JSONObject(content);
		RecommendResult result = new RecommendResult();
		result.returnCode = obj.getInt("rtn");
		if (result.returnCode != 0) {
			CommonUtil.log("QueryRecommend", String.format(
					"parseResultFromContent, parse jason, invalid rtn = %d",
					new Object[] { Integer.valueOf(result.returnCode) }));
		} else {
			JSONObject data = obj.getJSONObject("data");

			if (data == null) {
				CommonUtil.log("QueryRecommend",
						"parseResultFromContent, parse jason, data is null!");
				result.returnCode = -1;
			} else {
				// bar is required: a missing key throws JSONException, which the handler turns
				// into an error result.
				result.bar = data.getString("bar");

				JSONArray jArray = data.getJSONArray("recommendInfoList");
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jobj = jArray.getJSONObject(i);
						// Entries are kept in server order; unlike the list query, no position is
						// assigned.
						PageInfo info = AppJsonParser.parsePageInfo(jobj);
						result.recommendInfoList.add(info);
					}
				}
				CommonUtil.log("QueryRecommend", String.format(
						"parseResultFromContent, parse jason success, rtn = %d",
						new Object[] { Integer.valueOf(result.returnCode) }));
			}
		}
		return result;
	}

	private String convertParamToUrl(RecommendRequestParams params) {
		String url = recommendUrl;

		// The query string starts with from, so ? is added once before it and & before every later
		// pair. Signing runs on the finished URL.
		url = url + "?";
		url = url + "from=" + params.from;
		url = url + "&version=" + params.version;
		url = url + "&peerid=" + params.peerId;
		url = url + "&channelId=" + params.channelId;
		url = url + "&bar=" + params.bar;
		url = SignUtil.signUrl(url);

		CommonUtil.log("QueryRecommend",
				String.format("convertParamToUrl, url = %s", new Object[] { url }));
		return url;
	}

	final RecommendResult buildErrorResult(RecommendRequestParams params) {
		RecommendResult result = new RecommendResult();
		result.returnCode = -1;
		// Echoes bar so the error result still names the requested bar.
		result.bar = params.bar;
		return result;
	}

	public int execute() {
		int requestID = this.request.start();
		CommonUtil.log("QueryRecommend", String.format("execute, requestID = %s",
				new Object[] { Integer.valueOf(requestID) }));
		return requestID;
	}
}
