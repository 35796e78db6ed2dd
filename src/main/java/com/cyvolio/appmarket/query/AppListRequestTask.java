/*
 * Runnable that AppListQuery.loadAsync runs on a new thread to replay cached content.
 */
package com.cyvolio.appmarket.query;

class AppListRequestTask implements Runnable {
	
	final AppListQuery owner;

	private final int requestId;
	
	private final String responseBody;

	AppListRequestTask(AppListQuery owner, int requestId, String responseBody) {
		this.owner = owner;
		this.requestId = requestId;
		this.responseBody = responseBody;
	}

	@Override
	public void run() {
		// Code 200 is passed so the handler treats the cached text like a successful network
		// reply.
		owner.responseHandler.OnResponse(requestId, 200, responseBody);
	}
}
