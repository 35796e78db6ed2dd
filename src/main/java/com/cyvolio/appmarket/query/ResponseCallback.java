package com.cyvolio.appmarket.query;

public interface ResponseCallback {
	/**
	 * 
	 * @param responseCode
	 *            : (-1:FAIL), (200:OK), others:other
	 * @param responseBody
	 *            : response content.
	 */
	public void OnResponse(int requestId, int responseCode, String responseBody);
}
