/*
 * Turns the raw HTTP reply for an UninstallQuery into an UninstallResult and passes it to the
 * query's listener. A non-200 code, text without a brace-delimited span, or a JSON error each
 * yields the query's error result. Only a parsed reply also reports elapsed time and return code
 * to StatReporter.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import org.json.JSONException;

class UninstallResponseHandler implements ResponseCallback {

	final UninstallQuery owner;

	UninstallResponseHandler(UninstallQuery query) {
		owner = query;
	}

	@Override
	public void OnResponse(int requestID, int responseCode, String responseBody) {
		CommonUtil.log("QueryUninstallApp", String.format(
				"OnResponse, requestID = %d, responseCode = %d", requestID,
				responseCode));

		// Without a listener nothing is parsed or reported.
		if (null == owner.listener) {
			CommonUtil.log("QueryUninstallApp", "OnResponse, listener is null!");
			return;
		}

		UninstallResult result = null;

		// Read response code
		if (responseCode != 200) {
			CommonUtil.log("QueryUninstallApp",
					"OnResponse, responseCode is not 200!");
			result = owner.buildErrorResult(owner.params);
			owner.listener.OnResponse(requestID, responseCode, result);
			return;
		}

		// Find valid jason
		int startPos = responseBody.indexOf("{");
		int endPos = responseBody.lastIndexOf("}");
		// Takes the text from the first '{' to the last '}', so anything around the JSON is
		// ignored; "x{..}y" yields "{..}". A bad format reports -1 instead of the HTTP code.
		if (startPos < 0 || endPos < 0 || startPos >= endPos) {
			CommonUtil.log("QueryUninstallApp",
					"OnResponse, invalid jason format!");
			result = owner.buildErrorResult(owner.params);
			owner.listener.OnResponse(requestID, -1, result);
			return;
		}

		// Parse jason
		try {
			String jason = responseBody.substring(startPos, endPos + 1);
			result = owner.parseResultFromContent(jason);
			CommonUtil
					.log("QueryUninstallApp",
							String.format(
									"OnResponse, parse jason finish, rtn = %d",
									result.returnCode));

			// Callback
			owner.listener.OnResponse(requestID, responseCode, result);

			// Report server query info
			// 卸载查询统计
			int queryType = 31;
			// Reported only after the listener call, under query type 31, with the server's return
			// code.
			StatReporter.getInstance().reportQueryServer(queryType,
					owner.request.getElapsedTime(), result.returnCode);
		} catch (JSONException e) {
			result = owner.buildErrorResult(owner.params);
			e.printStackTrace();
			CommonUtil.log("QueryUninstallApp",
					"OnResponse, parse jason with exception!");
			owner.listener.OnResponse(requestID, -1, result);
			return;
		}
	}
};
