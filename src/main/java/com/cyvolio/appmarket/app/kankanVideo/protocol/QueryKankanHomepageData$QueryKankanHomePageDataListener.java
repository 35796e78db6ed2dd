/*
 * Receives the homepage status code and the decoded result, null on failure.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

public interface QueryKankanHomepageData$QueryKankanHomePageDataListener {
	void OnQueryKankanHomePageDataResponse(int iViewId, KankanHomepageInfo kankanHomepageInfo);
}
