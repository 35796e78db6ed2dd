/*
 * Builds and runs one app-update query. The constructor turns the params into a fixed URL and a
 * JSON POST body and wraps them in an HttpRequest2. That request's callback is an
 * UpdateAppResponseHandler bound to this query. execute starts the request and returns its id. The
 * handler then calls parseResult or failedResult and reads listener, params and request, so those
 * stay package-visible.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.app.tab.manager.ClientAppInfo;
import com.cyvolio.appmarket.util.CommonUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppQuery {

	private static final String QUERY_URL = ServerUrls.getApiBaseUrl()
			+ "/queryUpdateApp";

	HttpRequest2 request;

	UpdateAppListener listener;

	UpdateAppParams params;

	/**
	 * Field initializers run before the constructor body, so the handler exists by the time the
	 * request is built.
	 */
	private ResponseCallback responseHandler = new UpdateAppResponseHandler(
			this);

	public UpdateAppQuery(UpdateAppParams p, UpdateAppListener l) {
		params = p;
		String url = buildUrl(p);
		String postBody = buildRequestBody(p);
		listener = l;

		request = new HttpRequest2(url, postBody, responseHandler);
	}

	/**
	 * A nonzero rtn is returned as it is, with no apps. With rtn 0, each entry of data.appInfoList
	 * becomes an AppInfo with a 1-based position, so the third entry gets position 3. A missing
	 * key throws JSONException, and the handler turns it into an error result.
	 */
	UpdateAppResult parseResult(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);

		UpdateAppResult result = new UpdateAppResult();
		result.returnCode = obj.getInt("rtn");
		if (result.returnCode != 0) {
			CommonUtil.log("QueryUpdateApp", String.format(
					"parseResultFromContent, parse jason, invalid rtn = %d",
					result.returnCode));
			return result;
		}

		// if rtn = 0, parse data
		JSONObject dataObj = obj.getJSONObject("data");
		if (null == dataObj) {
			CommonUtil.log("QueryUpdateApp",
					"parseResultFromContent, parse jason, data is null!");
			result.returnCode = -1;
			return result;
		}

		JSONArray itemArray = dataObj.getJSONArray("appInfoList");
		if (null != itemArray) {
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject item = itemArray.getJSONObject(i);
				AppInfo ai = AppJsonParser.parseAppInfo(item);
				ai.position = (i + 1);
				result.apps.add(ai);
			}
		}

		CommonUtil.log(
				"QueryUpdateApp",
				String.format(
						"parseResultFromContent, parse jason success, rtn = %d",
						result.returnCode));
		return result;
	}

	/**
	 * No parameters go into the URL; they travel in the body built below.
	 */
	private String buildUrl(UpdateAppParams p) {
		String url = QUERY_URL;

		CommonUtil.log("QueryUpdateApp",
				String.format("convertParamToUrl, url = %s", url));

		return url;
	}

	/**
	 * The sign covers only the apps' package names plus the key, not the other fields. Any
	 * exception here is swallowed and an empty string is returned.
	 */
	private String buildRequestBody(UpdateAppParams p) {
		String content = "";

		JSONObject obj = null;
		try {
			obj = new JSONObject();

			obj.put("from", p.from);
			obj.put("version", p.version);
			obj.put("peerid", p.peerId);
			obj.put("channelId", p.channelId);
			obj.put("f_type", p.fileType);
			obj.put("f_zipInfo", p.zipInfo);
			obj.put("f_patchInfo", p.patchInfo);

			obj.put("sign", SignUtil.getContentSign(p.apps));

			// get apps
			JSONArray itemArray = new JSONArray();
			for (int i = 0; i < p.apps.size(); i++) {
				JSONObject item = new JSONObject();
				ClientAppInfo ai = (ClientAppInfo) p.apps.get(i);

				item.put("packageName", ai.packageName);
				item.put("version", ai.versionName);
				item.put("versionCode", ai.versionCode);
				item.put("apkExist", ai.readable);
				item.put("gcid", ai.gcid);

				itemArray.put(item);
			}
			obj.put("clientAppInfoList", itemArray);

			content = obj.toString();
		} catch (Exception e) {
		}

		return content;
	}

	/**
	 * The params are not used: the result carries only returnCode -1 and an empty app list.
	 */
	final UpdateAppResult failedResult(UpdateAppParams p) {
		UpdateAppResult result = new UpdateAppResult();
		result.returnCode = -1; // Unknown error
		return result;
	}

	public int execute() {
		int id = request.start();
		CommonUtil.log("QueryUpdateApp",
				String.format("execute, requestID = %s", id));
		return id;
	}
}
