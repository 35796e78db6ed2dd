/*
 * Turns the raw HTTP reply for an UpdateAppQuery into an UpdateAppResult for the query's listener.
 * A non-200 code, text without a brace-delimited span, or a JSON error each yields failedResult.
 * Only a parsed reply also reports timing and return code to StatReporter.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;
import org.json.JSONException;

class UpdateAppResponseHandler implements ResponseCallback {

	final UpdateAppQuery owner;

	UpdateAppResponseHandler(UpdateAppQuery query) {
		owner = query;
	}

	@Override
	public void OnResponse(int requestID, int responseCode, String responseBody) {
		CommonUtil.log("QueryUpdateApp", String.format(
				"OnResponse, requestID = %d, responseCode = %d", requestID,
				responseCode));

		// Without a listener the reply is dropped unparsed and nothing is reported.
		if (null == owner.listener) {
			CommonUtil.log("QueryUpdateApp", "OnResponse, listener is null!");
			return;
		}

		UpdateAppResult result = null;

		// Read response code
		if (responseCode != 200) {
			CommonUtil.log("QueryUpdateApp",
					"OnResponse, responseCode is not 200!");
			result = owner.failedResult(owner.params);
			owner.listener.OnResponse(requestID, responseCode, result);
			return;
		}

		// Find valid jason
		int startPos = responseBody.indexOf("{");
		int endPos = responseBody.lastIndexOf("}");
		// The span runs from the first '{' to the last '}', so text around the JSON is ignored. If
		// no '{' comes before a '}', -1 is reported rather than the HTTP code.
		if (startPos < 0 || endPos < 0 || startPos >= endPos) {
			CommonUtil.log("QueryUpdateApp",
					"OnResponse, invalid jason format!");
			result = owner.failedResult(owner.params);
			owner.listener.OnResponse(requestID, -1, result);
			return;
		}

		// Parse jason
		try {
			String jason = responseBody.substring(startPos, endPos + 1);
			result = owner.parseResult(jason);
			CommonUtil.log("QueryUpdateApp", String.format(
					"OnResponse, parse jason finish, rtn = %d",
					result.returnCode));

			// Callback
			owner.listener.OnResponse(requestID, responseCode, result);

			// 统计服务器查询结果
			// 应用升级查询统计数据
			int queryType = 30;
			// Reported after the listener call, under query type 30, with the server's rtn rather
			// than the HTTP code.
			StatReporter.getInstance().reportQueryServer(queryType,
					owner.request.getElapsedTime(), result.returnCode);

		} catch (JSONException e) {
			result = owner.failedResult(owner.params);
			e.printStackTrace();
			CommonUtil.log("QueryUpdateApp",
					"OnResponse, parse jason with exception!");
			owner.listener.OnResponse(requestID, -1, result);
			return;
		}
	}
};
