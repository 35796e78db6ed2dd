/*
 * Callback that receives the KankanResult for the request id returned by KankanQuery.execute.
 */
package com.cyvolio.appmarket.query;

public interface KankanListener {

	public void OnResponse(int requestID, int responseCode, KankanResult result);
}
