/*
 * Receives keyword results from KeywordQueryCallback. responseCode is the HTTP status, or -1 after
 * a format or parse failure.
 */
package com.cyvolio.appmarket.query;

public interface KeywordQueryListener
{

    public abstract void OnResponse(int requestID, int responseCode, KeywordQueryResult result);
}
