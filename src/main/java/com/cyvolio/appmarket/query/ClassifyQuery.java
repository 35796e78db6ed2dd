/*
 * Fetches the category list from the queryClassify endpoint. The constructor builds a signed URL
 * from ClassifyParams and creates an HttpRequest2 whose callback is a ClassifyResponseHandler
 * bound to this query. That handler reads the params, callback and request fields and calls
 * parseResult or errorResult. A ClassifyResult is made either way and passed to the
 * ClassifyListener.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.classify.model.CategoryInfo;
import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyQuery {
	/**
	 * Computed once when the class loads, so every query uses the base URL that ServerUrls
	 * returned at that time.
	 */
	private static final String queryUrl = ServerUrls.getApiBaseUrl()
			+ "/queryClassify";

	private ResponseCallback listener = new ClassifyResponseHandler(this);
	ClassifyParams params;
	ClassifyListener callback;
	HttpRequest2 request;

	public ClassifyQuery(ClassifyParams params, ClassifyListener callback) {
		super();

		this.params = params;
		String url = buildUrl(params);

		this.callback = callback;
		this.request = new HttpRequest2(url, listener, true);
	}

	ClassifyResult parseResult(String strResult) throws JSONException {
		JSONObject json = new JSONObject(strResult);
		ClassifyResult result = new ClassifyResult();

		result.rtn = json.getInt("rtn");
		if (result.rtn != 0) {
			CommonUtil.log("QueryClassify", String
					.format("parseResultFromContent, parse jason, invalid rtn = %d",
							result.rtn));

			return result;
		}

		JSONObject data = json.getJSONObject("data");
		if (data == null) {
			CommonUtil.log("QueryClassify",
					"parseResultFromContent, parse jason, data is null!");
			result.rtn = -1;
			return result;
		}

		JSONArray array = data.getJSONArray("categoryInfoList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);

				CategoryInfo category = AppJsonParser.parseCategoryInfo(item);
				result.list.add(category);
			}
		}

		// The top and special categories are optional: when absent, optJSONObject gives null and
		// the field stays null. categoryInfoList, read with getJSONArray, is required and throws
		// when missing.
		JSONObject topCateInfo = data.optJSONObject("topCategoryInfo");
		if (topCateInfo != null) {
			result.topCategory = AppJsonParser.parseCategoryInfo(topCateInfo);
		}

		JSONObject specialCateInfo = data
				.optJSONObject("specialCategoryInfo");
		if (specialCateInfo != null) {
			result.specialCategory = AppJsonParser
					.parseCategoryInfo(specialCateInfo);
		}

		CommonUtil.log("QueryClassify", String.format(
				"parseResultFromContent, parse jason success, rtn = %d",
				result.rtn));

		return result;

	}

	private String buildUrl(ClassifyParams params) {
		// The '?' is added here and "from" comes first, so the query has no leading '&'. Signing
		// runs on the finished query string.
		String url = queryUrl + "?";
		url += "from=" + params.from;
		url += "&version=" + params.version;
		url += "&peerid=" + params.peerId;
		url += "&channelId=" + params.channelId;

		url = UrlSigner.signUrl(url);

		CommonUtil.log("QueryClassify", String.format("convertParamToUrl, url = %s",
				url));

		return url;
	}

	/**
	 * The argument is not used. The result carries rtn -1, an empty list and null categories.
	 */
	final ClassifyResult errorResult(ClassifyParams param) {
		ClassifyResult result = new ClassifyResult();
		result.rtn = -1;

		return result;
	}

	public int execute() {
		int requestID = request.start();
		CommonUtil.log("QueryClassify", String.format("execute, requestID = %s",
				requestID));
		return requestID;
	}

}
