/*
 * Builds one paged list request from MuzhiwanRequestParams and turns its JSON reply into a
 * MuzhiwanResult. The constructor composes and signs the URL once. It wraps that URL in an
 * HttpRequest2 whose callback is a MuzhiwanResponseHandler bound to this query, and execute starts
 * the request. The handler reads this object's package-private listener, params and request fields
 * and calls back into parseResultFromContent or buildErrorResult.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.app.tab.classify.muzhiwan.MuzhiwanHelper;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuzhiwanQuery {
	private ResponseCallback responseCallback;
	HttpRequest2 request;
	MuzhiwanListener listener;
	MuzhiwanRequestParams params;

	public MuzhiwanQuery(MuzhiwanRequestParams params, MuzhiwanListener listener) {
		// The handler must exist before the request is built, because it is passed to the
		// HttpRequest2 constructor below. The URL is fixed here, so later edits to params change
		// error results but not the request that is sent.
		this.responseCallback = new MuzhiwanResponseHandler(this);
		this.params = params;
		String url = convertParamToUrl(params);
		this.listener = listener;
		this.request = new HttpRequest2(url, this.responseCallback, true);
		this.request.setDirectCallback(true);
	}

	MuzhiwanResult parseResultFromContent(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);
		MuzhiwanResult result = new MuzhiwanResult();
		result.returnCode = obj.getInt("rtn");
		if (result.returnCode != 0) {
			CommonUtil.log("QueryMuzhiwanGpk", String.format(
					"parseResultFromContent, parse jason, invalid rtn = %d", new Object[] { Integer.valueOf(result.returnCode) }));
		} else {
			JSONObject data = obj.getJSONObject("data");

			if (data == null) {
				CommonUtil.log("QueryMuzhiwanGpk", "parseResultFromContent, parse jason, data is null!");
				result.returnCode = -1;
			} else {
				result.tab = data.getString("tab");
				result.listOffset = data.getInt("listOffset");
				result.listCount = data.getInt("listCnt");
				result.isEnd = data.getInt("isEnd");

				JSONArray jArray = data.getJSONArray("appInfoList");
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jobj = jArray.getJSONObject(i);
						AppInfo info = AppJsonParser.parseAppInfo(jobj);
						// Positions are one-based and continue across pages: with listOffset 20,
						// the first item gets 21 and the third gets 23.
						info.position = (result.listOffset + i + 1);
						result.appInfoList.add(info);
					}
				}
				CommonUtil.log("QueryMuzhiwanGpk", String.format(
						"parseResultFromContent, parse jason success, rtn = %d", new Object[] { Integer.valueOf(result.returnCode) }));
			}
		}
		return result;
	}

	private String convertParamToUrl(MuzhiwanRequestParams params) {
		String url = params.query;

		// params.query is the base, and each pair is appended after it with a leading &. The whole
		// string then passes through formatQueryUrl and, last, signUrl, so signing runs on the
		// formatted URL.
		url = url + "&from=" + params.from;
		url = url + "&version=" + params.version;
		url = url + "&peerid=" + params.peerId;
		url = url + "&channelId=" + params.channelId;
		url = url + "&f_type=" + params.fileType;
		url = url + "&f_zipInfo=" + params.zipInfo;
		url = url + "&f_patchInfo=" + params.patchInfo;
		url = url + "&tab=" + params.tab;
		url = url + "&listOffset=" + params.listOffset;
		url = url + "&listCnt=" + params.listCount;

		url = MuzhiwanHelper.formatQueryUrl(url);
		url = SignUtil.signUrl(url);

		CommonUtil.log("QueryMuzhiwanGpk", String.format("convertParamToUrl, url = %s", new Object[] { url }));
		return url;
	}

	final MuzhiwanResult buildErrorResult(MuzhiwanRequestParams params) {
		MuzhiwanResult result = new MuzhiwanResult();
		// Carries -1 plus the requested tab and page window, with isEnd 0, so a failure still
		// records which page was asked for.
		result.returnCode = -1;
		result.tab = params.tab;
		result.listOffset = params.listOffset;
		result.listCount = params.listCount;
		result.isEnd = 0;
		return result;
	}

	public int execute() {
		int requestID = this.request.start();
		CommonUtil.log("QueryMuzhiwanGpk", String.format("execute, requestID = %s", new Object[] { Integer.valueOf(requestID) }));
		return requestID;
	}
}
