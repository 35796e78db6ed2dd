/*
 * Turns the raw HTTP reply for a VersionQuery into an UpdateCheckResult for the query's listener.
 * A non-200 code, text without a brace-delimited span, or a JSON error each yields failedResult.
 * Only a parsed reply also reports timing and return code to StatReporter.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import org.json.JSONException;

class VersionResponseHandler implements ResponseCallback {

	final VersionQuery owner;

	VersionResponseHandler(VersionQuery query) {
		owner = query;
	}

	@Override
	public void OnResponse(int requestID, int responseCode, String responseBody) {
		CommonUtil.log("QueryUpdateVersion", String.format(
				"OnResponse, requestID = %d, responseCode = %d", requestID,
				responseCode));

		// Without a listener nothing is parsed or reported.
		if (null == owner.listener) {
			CommonUtil.log("QueryUpdateVersion",
					"OnResponse, listener is null!");
			return;
		}

		UpdateCheckResult result = null;

		// Read response code
		if (responseCode != 200) {
			CommonUtil.log("QueryUpdateVersion",
					"OnResponse, responseCode is not 200!");
			result = owner.failedResult(owner.params);
			owner.listener.OnResponse(requestID, responseCode, result);
			return;
		}

		// Find valid jason
		int startPos = responseBody.indexOf("{");
		int endPos = responseBody.lastIndexOf("}");
		// Extracts from the first '{' to the last '}', so text around the JSON is ignored. A bad
		// format is reported as -1 instead of the HTTP code.
		if (startPos < 0 || endPos < 0 || startPos >= endPos) {
			CommonUtil.log("QueryUpdateVersion",
					"OnResponse, invalid jason format!");
			result = owner.failedResult(owner.params);
			owner.listener.OnResponse(requestID, -1, result);
			return;
		}

		// Parse jason
		try {
			String jason = responseBody.substring(startPos, endPos + 1);
			result = owner.parseResult(jason);
			CommonUtil.log("QueryUpdateVersion", String.format(
					"OnResponse, parse jason finish, rtn = %d",
					result.returnCode));

			// Callback
			owner.listener.OnResponse(requestID, responseCode, result);

			// Report server query info
			// 应用商城本体版本升级查询统计
			int queryType = 60;
			// Reported only after the listener returns, under query type 60, with the server's
			// rtn.
			StatReporter.getInstance().reportQueryServer(queryType,
					owner.request.getElapsedTime(), result.returnCode);
		} catch (JSONException e) {
			e.printStackTrace();
			result = owner.failedResult(owner.params);
			CommonUtil.log("QueryUpdateVersion",
					"OnResponse, parse jason with exception!");
			owner.listener.OnResponse(requestID, -1, result);
			return;
		}
	}
};
