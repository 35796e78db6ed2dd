/*
 * Receives the detail status code and the decoded page, null on any failure.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

public interface QueryKankanDetailPageData$QueryKankanDetailPageDataListener {
	void OnQueryKankanDetailPageDataResponse(int iViewId, KankanDetailPageInfo kankanDetailPageInfo);
}
