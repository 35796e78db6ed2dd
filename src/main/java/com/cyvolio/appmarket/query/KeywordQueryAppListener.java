/*
 * Receives the parsed page of keyword apps. responseCode is the HTTP status, or -1 when the reply
 * could not be parsed.
 */
package com.cyvolio.appmarket.query;

public interface KeywordQueryAppListener
{

    public abstract void OnResponse(int requestID, int responseCode, AppListResult2 result);
}
