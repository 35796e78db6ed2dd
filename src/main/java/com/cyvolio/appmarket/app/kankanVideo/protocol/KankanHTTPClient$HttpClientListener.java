/*
 * Callback that KankanHTTPClient calls at most once, from its worker thread, with status and body.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

interface KankanHTTPClient$HttpClientListener {
	void OnClientResponse(int iViewId, String response);
}
