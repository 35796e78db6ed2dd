/*
 * Turns the raw reply to a classify query into an AppListPage for the owning ClassifyAppQuery's
 * listener, using the owner's listener, params and request. A non-200 code passes through with the
 * owner's error page, and text without a brace pair yields -1 and cancels the request. A parse
 * failure yields -1 with the error page, while a successful parse reaches the listener with the
 * original code and is reported to StatReporter.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

import org.json.JSONException;

/* 分类页面查询, 回调 */
class ClassifyResponseHandler2 implements ResponseCallback {
	final ClassifyAppQuery owner;
		
	ClassifyResponseHandler2(ClassifyAppQuery qqc){
		owner = qqc;
	}
		
	@Override
	public void OnResponse(int requestId, int errorCode, String content) {
		CommonUtil.log("QueryClassifyApp", String.format("OnResponse, requestID = %d, responseCode = %d", requestId, errorCode));
		// Without a listener nothing is delivered and the request is not cancelled.
		if( null==owner.listener) {
			CommonUtil.log("QueryClassifyApp", "OnResponse, listener is null!");
			return;
		}
		if( 200 != errorCode) {
			CommonUtil.log("QueryClassifyApp", "OnResponse, responseCode is not 200!");
			owner.listener.OnResponse(requestId, errorCode, owner.errorResult(owner.params));
			return ;
		}
		
		// Keeps the text from the first { to the last }, so wrapper text such as cb({...}) reduces
		// to {...}.
		int head = content.indexOf("{");
		int tail = content.lastIndexOf("}") + 1;
		
		if( 0 > head || 0 > tail || head >= tail){
			CommonUtil.log("QueryClassifyApp", "OnResponse, invalid jason format!");
			owner.listener.OnResponse(requestId, -1, owner.errorResult(owner.params));
			owner.request.cancel();
			return ;
		}
		
		AppListPage result = null;
		try {
			result = owner.parseResult(content.substring(head, tail));
			CommonUtil.log("QueryClassifyApp", String.format("OnResponse, parse jason finish, rtn = %d", result.returnCode));
					
			owner.listener.OnResponse(requestId, errorCode, result);
			StatReporter.getInstance().reportQueryServer(21, owner.request.getElapsedTime(), result.returnCode);
		} catch (JSONException e) {
			e.printStackTrace();
			result = owner.errorResult(owner.params);
			CommonUtil.log("QueryClassifyApp", "OnResponse, parse jason with exception!");
			owner.listener.OnResponse(requestId, -1, result);
		}
			
		// A non-zero returnCode in whichever page was delivered cancels the request.
		if( 0 != result.returnCode){
			owner.request.cancel();
		}
	}
}
