/*
 * Receives each poll result. A non-null MessageInfo is always passed, with responseCode set to the
 * HTTP status or to -1 after a format or parse failure.
 */
package com.cyvolio.appmarket.query;

public interface MessageQueryListener
{

    public abstract void OnResponse(int requestID, int responseCode, MessageInfo result);
}
