/*
 * Checks whether a newer client version exists. The params go into a signed query string, and an
 * HttpRequest2 is built with a VersionResponseHandler bound to this query. execute starts it and
 * returns its id. The handler later uses parseResult or failedResult to build the
 * UpdateCheckResult it gives the listener.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionQuery {

	private static final String QUERY_URL = ServerUrls.getApiBaseUrl()
			+ "/queryUpdateVersion";

	HttpRequest2 request;

	VersionListener listener;

	VersionParams params;

	private ResponseCallback responseHandler = new VersionResponseHandler(this);

	public VersionQuery(VersionParams p, VersionListener l) {
		params = p;
		String url = buildUrl(p);
		listener = l;

		request = new HttpRequest2(url, responseHandler);
	}

	UpdateCheckResult parseResult(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);

		UpdateCheckResult result = new UpdateCheckResult();
		result.returnCode = obj.getInt("rtn");
		if (result.returnCode != 0) {
			CommonUtil.log("QueryUpdateVersion", String.format(
					"parseResultFromContent, parse jason, invalid rtn = %d",
					result.returnCode));
			return result;
		}

		// if rtn = 0, parse data
		JSONObject dataObj = obj.getJSONObject("data");
		if (null == dataObj) {
			CommonUtil.log("QueryUpdateVersion",
					"parseResultFromContent, parse jason, data is null!");
			result.returnCode = -1;
			return result;
		}

		result.version = dataObj.getString("version");
		result.versionCode = dataObj.getInt("versionCode");
		result.hasUpdate = dataObj.getInt("hasUpdate");
		// Update details are read only when hasUpdate is 1; otherwise they keep their defaults.
		// Any missing key throws JSONException.
		if (result.hasUpdate == 1) {
			result.updateVersion = dataObj.getString("updateVersion");
			result.updateVersionCode = dataObj.getInt("updateVersionCode");
			result.updateSize = dataObj.getInt("updateSize");
			result.updateUrl = dataObj.getString("updateUrl");
			result.updateMsg = dataObj.getString("updateMsg");
			result.isForbidden = dataObj.getInt("isForbidden");
		}

		CommonUtil.log(
				"QueryUpdateVersion",
				String.format(
						"parseResultFromContent, parse jason success, rtn = %d",
						result.returnCode));
		return result;
	}

	/**
	 * Values are appended as they are, then signUrl hashes everything after '?' and adds the sign.
	 * The result looks like ?from=mobile&peerid=P&channelId=C&version=V&versionCode=N&sign=<hex>.
	 */
	private String buildUrl(VersionParams p) {
		String url = QUERY_URL;

		url += "?";
		url += "from=" + p.from;
		url += "&peerid=" + p.peerId;
		url += "&channelId=" + p.channelId;
		url += "&version=" + p.version;
		url += "&versionCode=" + p.versionCode;
		url = SignUtil.signUrl(url);

		CommonUtil.log("QueryUpdateVersion",
				String.format("convertParamToUrl, url = %s", url));

		return url;
	}

	/**
	 * Echoes the caller's own version and sets hasUpdate to 0, so a failed check never looks like
	 * an available update.
	 */
	final UpdateCheckResult failedResult(VersionParams p) {
		UpdateCheckResult result = new UpdateCheckResult();
		result.returnCode = -1; // Unknown error
		result.version = p.version;
		result.versionCode = p.versionCode;
		result.hasUpdate = 0;

		return result;
	}

	public int execute() {
		int id = request.start();
		CommonUtil.log("QueryUpdateVersion",
				String.format("execute, requestID = %s", id));
		return id;
	}
}
