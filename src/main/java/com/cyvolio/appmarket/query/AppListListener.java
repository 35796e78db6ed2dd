/*
 * Callback that receives the app list result for the request id returned by execute or loadAsync.
 */
package com.cyvolio.appmarket.query;

public interface AppListListener {

	public void OnResponse(int requestID, int responseCode, AppListResult result);

}
