package com.cyvolio.appmarket.query;

public interface VersionListener {
	// ResponseCode:
	// (-1:FAIL), (200:OK), others:other

	/**
	 * @param requestID
	 *            request id.
	 * @param responseCode
	 *            (-1:FAIL), (200:OK), others:other
	 * @param result
	 *            result.
	 */
	public void OnResponse(int requestID, int responseCode,
			UpdateCheckResult result);
}
