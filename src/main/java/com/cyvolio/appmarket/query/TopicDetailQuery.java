/*
 * Loads one topic's attributes and its app list. The constructor derives and signs the URL from
 * TopicDetailRequestParams and hands it to an HttpRequest2. That request's callback, a
 * TopicDetailResponseHandler, reads this query's listener, params and request, and calls
 * parseResultFromContent or buildErrorResult. execute starts the request.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailQuery {
	private static final String topicDetailUrl = ServerUrls.getApiBaseUrl()
			+ "/queryTopicDetail";
	private ResponseCallback responseCallback;
	HttpRequest2 request;
	TopicDetailListener listener;
	TopicDetailRequestParams params;

	public TopicDetailQuery(TopicDetailRequestParams params,
			TopicDetailListener listener) {
		this.responseCallback = new TopicDetailResponseHandler(this);
		this.params = params;
		String url = convertParamToUrl(params);
		this.listener = listener;
		this.request = new HttpRequest2(url, this.responseCallback, true);
	}

	TopicDetail parseResultFromContent(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);
		TopicDetail result = new TopicDetail();
		result.returnCode = obj.getInt("rtn");
		if (result.returnCode != 0) {
			CommonUtil.log("QueryTopicDetail", String.format(
					"parseResultFromContent, parse jason, invalid rtn = %d",
					new Object[] { Integer.valueOf(result.returnCode) }));
		} else {
			JSONObject data = obj.getJSONObject("data");

			if (data == null) {
				CommonUtil.log("QueryTopicDetail",
						"parseResultFromContent, parse jason, data is null!");
				result.returnCode = -1;
			} else {
				// Every key read here is mandatory: a missing topicId, topicAttr or attribute
				// throws JSONException, and the whole reply becomes an error result.
				result.topicId = data.getString("topicId");

				JSONObject JTopicAttr = data.getJSONObject("topicAttr");
				// Server names differ from field names: logo maps to logoUrl, apkCount to
				// appCount, viewCount to browseCount, and publishedTime to time.
				result.logoUrl = JTopicAttr.getString("logo");
				result.description = JTopicAttr.getString("description");
				result.appCount = JTopicAttr.getInt("apkCount");
				result.browseCount = JTopicAttr.getInt("viewCount");
				result.downloadCount = JTopicAttr.getInt("downloadCount");
				result.time = JTopicAttr.getString("publishedTime");

				JSONArray jArray = data.getJSONArray("appInfoList");
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jobj = jArray.getJSONObject(i);
						AppInfo info = AppJsonParser.parseAppInfo(jobj);
						// Positions restart at 1 for each reply because no offset is used: the
						// third app gets 3.
						info.position = (i + 1);
						result.appInfos.add(info);
					}
				}
				CommonUtil.log("QueryTopicDetail", String.format(
						"parseResultFromContent, parse jason success, rtn = %d",
						new Object[] { Integer.valueOf(result.returnCode) }));
			}
		}
		return result;
	}

	private String convertParamToUrl(TopicDetailRequestParams params) {
		// The topicId field itself is the URL base that ? and the pairs are appended to, so it
		// must hold a full address rather than a bare identifier.
		String url = params.topicId;

		url = url + "?";
		url = url + "from=" + params.from;
		url = url + "&version=" + params.version;
		url = url + "&peerid=" + params.peerId;
		url = url + "&channelId=" + params.channelId;
		url = url + "&f_zipInfo=" + params.zipInfo;
		url = url + "&f_patchInfo=" + params.patchInfo;
		url = SignUtil.signUrl(url);

		CommonUtil.log("QueryTopicDetail",
				String.format("convertParamToUrl, url = %s", new Object[] { url }));
		return url;
	}

	final TopicDetail buildErrorResult(TopicDetailRequestParams params) {
		TopicDetail result = new TopicDetail();
		// Only returnCode is set; unlike the other queries, nothing from params is echoed.
		result.returnCode = -1;
		return result;
	}

	public int execute() {
		int requestID = this.request.start();
		CommonUtil.log("QueryTopicDetail", String.format("execute, requestID = %s",
				new Object[] { Integer.valueOf(requestID) }));
		return requestID;
	}
}
