/*
 * Receives the suggestion result; status 304 with null also covers decode failures.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

public interface QueryKankanSearchAssociationData$QueryKankanSearchAssociationListener {
	void onKankanSearchAssociationResponse(int viewID, KankanSearchAssociationInfo info);
}
