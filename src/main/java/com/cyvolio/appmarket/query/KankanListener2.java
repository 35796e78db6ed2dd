package com.cyvolio.appmarket.query;

/**
 * Receives a whitelist query's request id, response code and parsed result.
 */
public interface KankanListener2 {
	public void OnResponse(int requestID, int responseCode, KankanResult2 result);
}
