/*
 * Callback interface that receives a request ID, a response code and a TopicDetail.
 */
package com.cyvolio.appmarket.query;

public abstract interface TopicDetailListener {
	public abstract void OnResponse(int requestID, int responseCode,
			TopicDetail result);
}
