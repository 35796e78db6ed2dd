package com.cyvolio.appmarket.query;

/**
 * Receives a residue query's request id, response code and parsed result.
 */
public interface ResidueListener {
	public void OnResponse(int requestID, int responseCode,
			ResidueResult result);
}
