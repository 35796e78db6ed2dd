/*
 * Turns the raw HTTP reply of a KankanWhitelistQuery into a KankanResult2 for its callback. If
 * there is no callback, it logs and drops the reply. A non-200 status forwards the HTTP code with
 * an error result. Otherwise the JSON object is cut out of the body and parsed. A malformed body
 * or a parse exception reports -1 with an error result. Unlike ClassifyResponseHandler, this
 * method never calls cancel on the request, whatever the outcome.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONException;

class KankanResponseHandler2 implements ResponseCallback {
	final KankanWhitelistQuery query;

	KankanResponseHandler2(KankanWhitelistQuery q) {
		super();

		this.query = q;
	}

	@Override
	public void OnResponse(int requestID, int responseCode, String content) {
		CommonUtil.log("QueryKankan", String.format(
				"OnResponse, requestID = %d, responseCode = %d", requestID,
				responseCode));

		if (this.query.callback == null) {
			CommonUtil.log("QueryKankan", "OnResponse, listener is null!");

			return;
		}

		if (responseCode != 200) {
			CommonUtil.log("QueryKankan", "OnResponse, responseCode is not 200!");

			KankanResult2 result = query.errorResult(query.params);
			query.callback.OnResponse(requestID, responseCode, result);
			return;
		}

		// Only text from the first '{' to the last '}' is parsed, which drops any wrapper around
		// the object.
		int left = content.indexOf("{");
		int right = content.lastIndexOf("}");
		if (left < 0 || right < 0 || left >= right) {
			CommonUtil.log("QueryKankan", "OnResponse, invalid jason format!");

			KankanResult2 result = query.errorResult(query.params);
			query.callback.OnResponse(requestID, -1, result);
			return;
		}

		try {
			KankanResult2 result = query.parseResult(content.substring(left,
					right + 1));
			CommonUtil.log("QueryKankan", String.format(
					"OnResponse, parse jason finish, rtn = %d", result.rtn));
			query.callback.OnResponse(requestID, responseCode, result);
			// Stats are reported only after a parse that succeeds, and after the callback has run.
			// Failed or malformed replies are not reported.
			StatReporter.getInstance().reportQueryServer(
					60, query.request.getElapsedTime(),
					result.rtn);
		} catch (JSONException e) {
			e.printStackTrace();
			KankanResult2 result = query.errorResult(query.params);
			CommonUtil.log("QueryKankan", "OnResponse, parse jason with exception!");

			query.callback.OnResponse(requestID, -1, result);
		}
	}

}
