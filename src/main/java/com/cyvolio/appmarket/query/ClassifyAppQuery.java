/*
 * Builds a signed URL for one page of a tabbed app listing, sends it through an HttpRequest2, and
 * turns the JSON reply into an AppListPage. The constructor builds the URL once from the
 * ClassifyRequest and wires the request to a ClassifyResponseHandler2 that is given this query.
 * execute() then starts the request. parseResult and errorResult are the two ways a page is
 * produced, for a parsed body or for a failure.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyAppQuery {

	/**
	 * Field initializers run before the constructor body, so this handler already exists when the
	 * request is created below.
	 */
	private ResponseCallback handler = new ClassifyResponseHandler2(this);
	ClassifyRequest params;
	ClassifyListener2 listener;
	HttpRequest2 request;

	public ClassifyAppQuery(ClassifyRequest params, ClassifyListener2 listener) {
		super();
		this.params = params;
		// The URL is fixed here, so changing params after construction does not change what
		// execute() sends.
		String url = buildUrl(params);

		this.listener = listener;
		this.request = new HttpRequest2(url, handler, true);
		request.setDirectCallback(true);
	}

	/**
	 * A non-zero rtn returns a page with only returnCode set and no items. A missing required key
	 * such as tab or listCnt throws JSONException to the caller instead of giving a partial page.
	 */
	AppListPage parseResult(String jsonContent) throws JSONException {
		JSONObject json = new JSONObject(jsonContent);
		AppListPage result = new AppListPage();

		result.returnCode = json.getInt("rtn");
		if (result.returnCode != 0) {
			CommonUtil.log("QueryClassifyApp", String
					.format("parseResultFromContent, parse jason, invalid rtn = %d",
							result.returnCode));

			return result;
		}

		JSONObject data = json.getJSONObject("data");
		if (data == null) {
			CommonUtil.log("QueryClassifyApp",
					"parseResultFromContent, parse jason, data is null!");
			result.returnCode = -1;
			return result;
		}

		result.tab = data.getString("tab");
		result.listOffset = data.getInt("listOffset");
		result.listCount = data.getInt("listCnt");
		result.isEnd = data.getInt("isEnd");

		JSONArray array = data.getJSONArray("appInfoList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AppInfo info = AppJsonParser.parseAppInfo(object);
				// Positions are 1-based and absolute across pages: with listOffset 20, the first
				// item (i = 0) gets position 21 and the third gets 23.
				info.position = result.listOffset + i + 1;

				result.items.add(info);
			}
		}
		CommonUtil.log("QueryClassifyApp", String.format(
				"parseResultFromContent, parse jason success, rtn = %d",
				result.returnCode));

		return result;
	}

	private String buildUrl(ClassifyRequest params) {

		// The URL is built on params.queryUrl, which must already hold its '?'. Signing runs last.
		String url = params.queryUrl;
		url += "&from=" + params.from;
		url += "&version=" + params.version;
		url += "&peerid=" + params.peerId;
		url += "&channelId=" + params.channelId;

		url += "&f_type=" + params.fileType;
		url += "&f_zipInfo=" + params.zipInfo;
		url += "&f_patchInfo=" + params.patchInfo;

		url += "&tab=" + params.tab;
		url += "&listOffset=" + params.listOffset;
		url += "&listCnt=" + params.listCount;

		url = UrlSigner.signUrl(url);

		CommonUtil.log("QueryClassifyApp", String.format("convertParamToUrl, url = %s",
				url));

		return url;

	}

	/**
	 * Echoes the request's tab and page window into the fields that parseResult fills, so a
	 * failed page keeps its requested offset. isEnd is 0.
	 */
	final AppListPage errorResult(ClassifyRequest params) {
		AppListPage result = new AppListPage();

		result.returnCode = -1;
		result.tab = params.tab;
		result.listOffset = params.listOffset;
		result.listCount = params.listCount;
		result.isEnd = 0;

		return result;
	}

	public int execute() {
		int requestID = request.start();
		CommonUtil.log("QueryClassifyApp", String.format("execute, requestID = %s",
				requestID));
		return requestID;
	}

}
