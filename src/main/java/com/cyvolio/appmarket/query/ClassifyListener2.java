/*
 * Callback that receives a parsed AppListPage with its request id and error code.
 */
package com.cyvolio.appmarket.query;

public interface ClassifyListener2 {
	public void OnResponse(int requestId, int errorCode, AppListPage result);
}
