/*
 * Receives the start figure result. responseCode is the HTTP status, or -1 after a format or parse
 * failure.
 */
package com.cyvolio.appmarket.query;

public interface StartFigureQueryListener
{

    public abstract void OnResponse(int requestID, int responseCode, QueryResult result);
}
