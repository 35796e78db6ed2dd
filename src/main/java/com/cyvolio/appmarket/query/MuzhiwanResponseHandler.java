/*
 * Turns the raw HTTP reply for a MuzhiwanQuery into a MuzhiwanResult for the owner's listener. A
 * 200 reply is trimmed to its outermost braces and parsed. Malformed JSON, a parse exception or a
 * nonzero rtn cancels the request, while a non-200 reply only reports an error result with the
 * original code.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONException;

class MuzhiwanResponseHandler implements ResponseCallback {
	final MuzhiwanQuery owner;

	MuzhiwanResponseHandler(MuzhiwanQuery owner) {
		this.owner = owner;
	}

	@Override
	public void OnResponse(int requestID, int responseCode, String respBody) {
		CommonUtil.log(
				"QueryMuzhiwanGpk",
				String.format("OnResponse, requestID = %d, responseCode = %d",
						new Object[] { Integer.valueOf(requestID),
								Integer.valueOf(responseCode) }));
		// With no listener, nothing is parsed, reported or cancelled.
		if (this.owner.listener == null) {
			CommonUtil.log("QueryMuzhiwanGpk", "OnResponse, listener is null!");
			return;
		}
		if (responseCode == 200) {
			// Trim anything outside the outermost JSON object.
			int i = respBody.indexOf("{");
			int j = respBody.lastIndexOf("}");
			// Example: 'cb({...});' keeps '{...}'. A body with no braces, or '}{' where the first
			// { follows the last }, is rejected.
			if ((i < 0) || (j < 0) || (i >= j)) {
				CommonUtil.log("QueryMuzhiwanGpk",
						"OnResponse, invalid jason format!");
				MuzhiwanResult result = this.owner.buildErrorResult(this.owner.params);
				this.owner.listener.OnResponse(requestID, -1, result);

				this.owner.request.cancel();
				return;
			}
			MuzhiwanResult result;
			try {
				result = this.owner.parseResultFromContent(respBody.substring(
						i, j + 1));
				CommonUtil
						.log("QueryMuzhiwanGpk",
								String.format(
										"OnResponse, parse jason finish, rtn = %d",
										new Object[] { Integer
												.valueOf(result.returnCode) }));

				// The listener gets 200 even when rtn is nonzero, so it must check
				// result.returnCode. Only JSONException is caught, so a runtime error thrown by
				// the listener skips the stat report.
				this.owner.listener.OnResponse(requestID, responseCode, result);
				StatReporter.getInstance().reportQueryServer(
						21,
						this.owner.request.getElapsedTime(),
						result.returnCode);
			} catch (JSONException e) {
				e.printStackTrace();
				result = this.owner.buildErrorResult(this.owner.params);
				CommonUtil.log("QueryMuzhiwanGpk",
						"OnResponse, parse jason with exception!");
				this.owner.listener.OnResponse(requestID, -1, result);
			}
			// Covers both a nonzero rtn and the error result built in the catch block.
			if (result.returnCode != 0) {
				this.owner.request.cancel();
			}
		} else {
			CommonUtil.log("QueryMuzhiwanGpk",
					"OnResponse, responseCode is not 200!");
			MuzhiwanResult result = this.owner.buildErrorResult(this.owner.params);
			this.owner.listener.OnResponse(requestID, responseCode, result);
		}
	}
}
