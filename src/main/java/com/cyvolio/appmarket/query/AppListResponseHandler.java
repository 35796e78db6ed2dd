/*
 * Turns raw replies for an AppListQuery into AppListResult callbacks. A non-200 code, text with no
 * brace pair, or a JSON error each produce the query's empty result. Otherwise the parsed result
 * is passed on and a stat is reported.
 */
package com.cyvolio.appmarket.query;

import org.json.JSONException;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

class AppListResponseHandler implements ResponseCallback {
	final AppListQuery query;

	AppListResponseHandler(AppListQuery query) {
		this.query = query;
	}

	@Override
	public void OnResponse(int requestID, int responseCode, String content) {
		CommonUtil.log("QueryHomepageApp",
				String.format("OnResponse, requestID = %d, responseCode = %d",
						requestID, responseCode));

		// Without a listener the reply is dropped and nothing is parsed or cancelled.
		if (query.listener == null) {
			CommonUtil.log("QueryHomepageApp",
					"OnResponse, listener is null!");
			return;
		}

		if (responseCode != 200) {
			CommonUtil.log("QueryHomepageApp",
					"OnResponse, responseCode is not 200!");
			AppListResult emptyResult = query.emptyResult(query.request);
			query.listener.OnResponse(requestID, responseCode, emptyResult);
			return;
		}
		// Only the span from the first "{" to the last "}" is parsed, so "abc{...}\n" yields
		// "{...}". A missing brace, or braces in the wrong order, is reported with code -1.
		int start = content.indexOf("{");
		int end = content.lastIndexOf("}");
		if (start < 0 || end < 0 || start >= end) {
			CommonUtil.log("QueryHomepageApp",
					"OnResponse, invalid jason format!");
			query.listener.OnResponse(requestID, -1,
					query.emptyResult(query.request));
			query.httpTask.cancel();
			return;
		}

		AppListResult tmpResult = null;
		try {
			tmpResult = query.parseResult(content.substring(start, end + 1));
			CommonUtil.log("QueryHomepageApp", String.format(
					"OnResponse, parse jason finish, rtn = %d",
					tmpResult.returnCode));
			// The listener gets the HTTP code 200 even when rtn is non-zero.
			query.listener.OnResponse(requestID, responseCode, tmpResult);
			StatReporter.getInstance().reportQueryServer(
					10, query.httpTask.getElapsedTime(),
					tmpResult.returnCode);
		} catch (JSONException e) {
			e.printStackTrace();
			tmpResult = query.emptyResult(query.request);
			CommonUtil.log("QueryHomepageApp",
					"OnResponse, parse jason with exception!");
			query.listener.OnResponse(requestID, -1, tmpResult);
		}

		// After a JSON error the empty result carries -1, so this branch cancels in that case too.
		if (tmpResult.returnCode != 0) {
			query.httpTask.cancel();
			return;
		}
	}
}
