/*
 * Turns raw replies for a KankanQuery into KankanResult callbacks, with the same steps as the app
 * list handler but without cancelling the HTTP task.
 */
package com.cyvolio.appmarket.query;

import org.json.JSONException;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

class KankanResponseHandler implements ResponseCallback {	
	final KankanQuery owner;
	
	KankanResponseHandler(KankanQuery owner) {
		this.owner = owner;
	}

	@Override
	public void OnResponse(int requestID, int responseCode, String content) {
		CommonUtil.log("QueryKankan", 
				String.format("OnResponse, requestID = %d, responseCode = %d", requestID, responseCode));
		
		// Without a listener the reply is dropped.
		if (owner.listener == null) {
			CommonUtil.log("QueryKankan", 
					"OnResponse, listener is null!");
			return;
		}
		
		// The HTTP code is passed on together with an empty result whose returnCode is -1.
		if (responseCode != 200) {
			CommonUtil.log("QueryKankan", 
					"OnResponse, responseCode is not 200!");
			
			KankanResult emptyResult = owner.emptyResult(owner.request);
			owner.listener.OnResponse(requestID, responseCode, emptyResult);		
			
			return;
		}
		
		// Parses from the first "{" to the last "}" inclusive, so "x{\"rtn\":0}y" yields
		// "{\"rtn\":0}". A missing brace, or braces in the wrong order, is reported with code -1.
		int start = content.indexOf("{");
		int end = content.lastIndexOf("}");
		if (start < 0 || end < 0 || start >= end) {
			CommonUtil.log("QueryKankan", 
					"OnResponse, invalid jason format!");
			owner.listener.OnResponse(requestID, -1, owner.emptyResult(owner.request));
			return;
		}
		
		KankanResult tmpResult = null;
		try {
			tmpResult = owner.parseResult(content.substring(start, end + 1));
			CommonUtil.log("QueryKankan", 
					String.format("OnResponse, parse jason finish, rtn = %d", tmpResult.returnCode));
			// The listener gets 200 even when rtn is non-zero. The stat records the parsed rtn and
			// the HTTP task's elapsed time.
			owner.listener.OnResponse(requestID, responseCode, tmpResult);	
			
			StatReporter.getInstance().reportQueryServer(60, 
					owner.httpTask.getElapsedTime(), tmpResult.returnCode);			
		} catch (JSONException e) {
			// A parse failure reports code -1 and sends no stat.
			e.printStackTrace();				
			tmpResult = owner.emptyResult(owner.request);
			CommonUtil.log("QueryKankan", 
					"OnResponse, parse jason with exception!");
			owner.listener.OnResponse(requestID, -1, tmpResult);
		}			
	}
}
