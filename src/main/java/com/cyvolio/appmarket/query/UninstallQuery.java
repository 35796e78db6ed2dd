/*
 * Sends a JSON description of client apps to a fixed endpoint and parses the returned
 * uninstallAppInfoList into UninstallInfo entries. Unlike the other queries, the URL carries no
 * parameters: from, version, peerid, channelId and a sign go into the body alongside the app list.
 * The constructor builds the URL and body once and passes both to HttpRequest2 with an
 * UninstallResponseHandler bound to this query. execute then starts the request.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.app.tab.manager.ClientAppInfo;
import com.cyvolio.appmarket.classify.model.UninstallInfo;
import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UninstallQuery {
	private static final String uninstallUrl = ServerUrls.getApiBaseUrl()
			+ "/queryUninstallApp";
	private ResponseCallback responseCallback;
	HttpRequest2 request;
	UninstallListener listener;
	UninstallParams params;

	public UninstallQuery(UninstallParams params, UninstallListener listener) {
		this.responseCallback = new UninstallResponseHandler(this);
		this.params = params;
		String url = convertParamToUrl(params);
		// The body is computed from params at construction, so apps added to params afterwards are
		// not sent.
		String body = buildPostBody(params);
		this.listener = listener;
		this.request = new HttpRequest2(url, body, this.responseCallback);
	}

	UninstallResult parseResultFromContent(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);
		UninstallResult result = new UninstallResult();
		result.returnCode = obj.getInt("rtn");
		if (result.returnCode != 0) {
			CommonUtil.log("QueryUninstallApp", String.format(
					"parseResultFromContent, parse jason, invalid rtn = %d",
					new Object[] { Integer.valueOf(result.returnCode) }));
		} else {
			JSONObject data = obj.getJSONObject("data");

			if (data == null) {
				CommonUtil.log("QueryUninstallApp",
						"parseResultFromContent, parse jason, data is null!");
				result.returnCode = -1;
			} else {
				JSONArray jArray = data.getJSONArray("uninstallAppInfoList");
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jobj = jArray.getJSONObject(i);
						UninstallInfo info = AppJsonParser
								.parseUninstallInfo(jobj);
						// Entries the parser returns as null are skipped, so apps can be shorter
						// than the JSON array.
						if (info != null) {
							result.apps.add(info);
						}
					}
				}
				CommonUtil.log("QueryUninstallApp", String.format(
						"parseResultFromContent, parse jason success, rtn = %d",
						new Object[] { Integer.valueOf(result.returnCode) }));
			}
		}
		return result;
	}

	private String convertParamToUrl(UninstallParams params) {
		// Parameters are ignored here; the URL is just the endpoint.
		String url = uninstallUrl;

		CommonUtil.log("QueryUninstallApp",
				String.format("convertParamToUrl, url = %s", new Object[] { url }));
		return url;
	}

	private String buildPostBody(UninstallParams params) {
		String body = "";
		try {
			JSONObject jobj = new JSONObject();

			jobj.put("from", params.from);
			jobj.put("version", params.version);
			jobj.put("peerid", params.peerId);
			jobj.put("channelId", params.channelId);

			// The sign is derived from params.apps alone, before the list is serialized, so the
			// other body fields do not feed into it.
			String sign = SignUtil.getContentSign(params.apps);
			jobj.put("sign", sign);

			JSONArray jArray = new JSONArray();
			for (int i = 0; i < params.apps.size(); i++) {
				JSONObject appObj = new JSONObject();
				ClientAppInfo app = (ClientAppInfo) params.apps.get(i);
				appObj.put("packageName", app.packageName);
				// The key "version" carries versionName, while versionCode goes under its own key.
				appObj.put("version", app.versionName);
				appObj.put("versionCode", app.versionCode);
				appObj.put("gcid", app.gcid);
				jArray.put(appObj);
			}
			jobj.put("clientAppInfoList", jArray);

			// Reached only if no step threw. Any exception leaves body empty, and the request is
			// still built with it.
			body = jobj.toString();
		} catch (Exception localException) {
		}
		return body;
	}

	final UninstallResult buildErrorResult(UninstallParams params) {
		UninstallResult result = new UninstallResult();
		result.returnCode = -1;
		return result;
	}

	public int execute() {
		int requestID = this.request.start();
		CommonUtil.log("QueryUninstallApp", String.format(
				"execute, requestID = %s", new Object[] { Integer
						.valueOf(requestID) }));
		return requestID;
	}
}
