/*
 * Fetches the residue resource descriptor from the queryAppResidue endpoint. The constructor signs
 * a URL built from ResidueParams and creates an HttpRequest2 whose callback is a
 * ResidueResponseHandler bound to this query. That handler calls parseResult for a 200 reply with
 * a JSON body, and errorResult otherwise. Either result goes to the ResidueListener. execute()
 * starts the request and returns its id.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResidueQuery {
	/**
	 * Resolved once at class load, so every ResidueQuery uses the base URL ServerUrls gave at that
	 * time.
	 */
	private static final String queryUrl = ServerUrls.getApiBaseUrl()
			+ "/queryAppResidue";

	private ResponseCallback listener = new ResidueResponseHandler(this);
	ResidueParams params;
	ResidueListener callback;
	HttpRequest2 request;

	public ResidueQuery(ResidueParams params, ResidueListener callback) {
		super();

		this.params = params;
		String url = buildUrl(params);

		this.callback = callback;
		this.request = new HttpRequest2(url, listener);
	}

	ResidueResult parseResult(String strResult) throws JSONException {
		JSONObject json = new JSONObject(strResult);
		ResidueResult result = new ResidueResult();

		result.rtn = json.getInt("rtn");
		if (result.rtn != 0) {
			CommonUtil.log("QueryAppResidue", String
					.format("parseResultFromContent, parse jason, invalid rtn = %d",
							result.rtn));

			return result;
		}

		// fileName and dbDownloadUrl sit at the top level of the reply. When rtn is 0 both are
		// required, and a missing one throws JSONException, which the handler turns into a -1
		// report.
		result.fileName = json.getString("fileName");
		result.dbDownloadUrl = json.getString("dbDownloadUrl");

		CommonUtil.log("QueryAppResidue", String.format(
				"parseResultFromContent, parse jason success, rtn = %d",
				result.rtn));

		return result;
	}

	private String buildUrl(ResidueParams params) {
		String url = queryUrl + "?";
		url += "&version=" + params.version;
		url += "&peerid=" + params.peerId;
		url += "&channelId=" + params.channelId;

		url = UrlSigner.signUrl(url);

		CommonUtil.log("QueryAppResidue", String.format("convertParamToUrl, url = %s",
				url));

		return url;
	}

	/**
	 * The argument is not used. The result has rtn -1 and both strings null.
	 */
	final ResidueResult errorResult(ResidueParams param) {
		ResidueResult result = new ResidueResult();
		result.rtn = -1;

		return result;
	}

	public int execute() {
		int requestID = request.start();
		CommonUtil.log("QueryAppResidue", String.format("execute, requestID = %s",
				requestID));
		return requestID;
	}

}
