/*
 * Turns the raw HTTP reply of a ClassifyQuery into a ClassifyResult for its listener. If there is
 * no listener, it logs and drops the reply. A non-200 status passes the HTTP code along with an
 * error result. Otherwise it cuts out the JSON object, parses it, and reports timing stats after
 * success. A malformed body or a parse failure reports -1.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONException;

class ClassifyResponseHandler implements ResponseCallback {
	final ClassifyQuery query;

	ClassifyResponseHandler(ClassifyQuery q) {
		super();

		this.query = q;
	}

	@Override
	public void OnResponse(int requestID, int responseCode, String content) {
		CommonUtil.log("QueryClassify", String.format(
				"OnResponse, requestID = %d, responseCode = %d", requestID,
				responseCode));

		if (this.query.callback == null) {
			CommonUtil.log("QueryClassify", "OnResponse, listener is null!");

			return;
		}

		if (responseCode != 200) {
			CommonUtil.log("QueryClassify", "OnResponse, responseCode is not 200!");

			ClassifyResult result = query.errorResult(query.params);
			query.callback.OnResponse(requestID, responseCode, result);
			return;
		}

		// Only the span from the first '{' to the last '}' is parsed, so a wrapped body such as
		// cb({"rtn":0}) becomes {"rtn":0}.
		int left = content.indexOf("{");
		int right = content.lastIndexOf("}");
		if (left < 0 || right < 0 || left >= right) {
			CommonUtil.log("QueryClassify", "OnResponse, invalid jason format!");

			ClassifyResult result = query.errorResult(query.params);
			query.callback.OnResponse(requestID, -1, result);

			query.request.cancel();
			return;
		}

		ClassifyResult result = null;
		try {
			result = query.parseResult(content.substring(left, right + 1));
			CommonUtil.log("QueryClassify", String.format(
					"OnResponse, parse jason finish, rtn = %d", result.rtn));
			query.callback.OnResponse(requestID, responseCode, result);
			StatReporter.getInstance().reportQueryServer(
					20,
					query.request.getElapsedTime(), result.rtn);
		} catch (JSONException e) {
			e.printStackTrace();
			result = query.errorResult(query.params);
			CommonUtil.log("QueryClassify", "OnResponse, parse jason with exception!");

			query.callback.OnResponse(requestID, -1, result);
		}

		// A JSON exception leaves an error result with rtn -1, so this check cancels the request
		// for a failed parse as well as for a server-side error code.
		if (result != null && result.rtn != 0) {
			query.request.cancel();
		}
	}

}
