/*
 * Fetches the whitelist resource descriptor from the queryAppWhitelist endpoint. The constructor
 * signs a URL built from KankanParams and creates an HttpRequest2 whose callback is a
 * KankanResponseHandler2 bound to this query. That handler calls parseResult for a 200 reply with
 * a JSON body, and errorResult otherwise. Either result goes to the KankanListener2. execute()
 * starts the request and returns its id.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class KankanWhitelistQuery {
	private static final String queryUrl = ServerUrls.getApiBaseUrl()
			+ "/queryAppWhitelist";

	private ResponseCallback listener = new KankanResponseHandler2(this);
	KankanParams params;
	KankanListener2 callback;
	HttpRequest2 request;

	public KankanWhitelistQuery(KankanParams params, KankanListener2 callback) {
		super();

		this.params = params;
		String url = buildUrl(params);

		this.callback = callback;
		this.request = new HttpRequest2(url, listener);
	}

	KankanResult2 parseResult(String strResult) throws JSONException {
		JSONObject json = new JSONObject(strResult);
		KankanResult2 result = new KankanResult2();

		result.rtn = json.getInt("rtn");
		if (result.rtn != 0) {
			CommonUtil.log("QueryKankan", String
					.format("parseResultFromContent, parse jason, invalid rtn = %d",
							result.rtn));

			return result;
		}

		// Both fields are read from the top level of the reply, not from a "data" object. When rtn
		// is 0 they are required, and a missing one throws JSONException, which the handler
		// reports as -1.
		result.fileName = json.getString("fileName");
		result.dbDownloadUrl = json.getString("dbDownloadUrl");

		CommonUtil.log("QueryKankan", String.format(
				"parseResultFromContent, parse jason success, rtn = %d",
				result.rtn));

		return result;
	}

	private String buildUrl(KankanParams params) {
		String url = queryUrl + "?";
		url += "&version=" + params.version;
		url += "&peerid=" + params.peerId;
		url += "&channelId=" + params.channelId;

		url = UrlSigner.signUrl(url);

		CommonUtil.log("QueryKankan", String.format("convertParamToUrl, url = %s",
				url));

		return url;
	}

	/**
	 * The argument is not used. The result has rtn -1 and null fileName and dbDownloadUrl.
	 */
	final KankanResult2 errorResult(KankanParams param) {
		KankanResult2 result = new KankanResult2();
		result.rtn = -1;

		return result;
	}

	public int execute() {
		int requestID = request.start();
		CommonUtil.log("QueryKankan", String.format("execute, requestID = %s",
				requestID));
		return requestID;
	}

}
