/*
 * Converts a raw message poll reply into a MessageInfo for the owning MessageQuery's listener. It
 * checks the HTTP status, trims the text to its outermost braces, parses through the owner, and
 * reports elapsed time and resultCode to StatReporter on success. Unlike the keyword and start
 * figure callbacks, it never calls cancel() on the request.
 */
package com.cyvolio.appmarket.query;

import org.json.JSONException;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

/**
 * Handles message poll replies. Once a listener is set, it always gets a MessageInfo, built
 * by createFailResult on every failure path.
 */
class MessageQueryCallback implements ResponseCallback
{
    final MessageQuery owner;

    @Override
    public void OnResponse(int requestID, int responseCode, String content)
    {
        CommonUtil.log("QueryMessage", String.format("OnResponse, requestID = %d, responseCode = %d", new Object[] {
            Integer.valueOf(requestID), Integer.valueOf(responseCode)
        }));
        if(owner.listener == null)
        {
            CommonUtil.log("QueryMessage", "OnResponse, listener is null!");
            return;
        }
        // A non-200 status is passed through unchanged, while the format and parse failures below
        // report -1.
        if(responseCode != 200)
        {
            CommonUtil.log("QueryMessage", "OnResponse, responseCode is not 200!");
            owner.listener.OnResponse(requestID, responseCode, owner.createFailResult(owner.params));
            return;
        }
        // Example: a reply of cb({...}) keeps just {...}, while a reply with no braces fails here
        // without being parsed.
        int i = content.indexOf("{");
        int j = content.lastIndexOf("}");
        if(i < 0 || j < 0 || i >= j)
        {
            CommonUtil.log("QueryMessage", "OnResponse, invalid jason format!");
            owner.listener.OnResponse(requestID, -1, owner.createFailResult(owner.params));
            return;
        }
        try
        {
            MessageInfo result = owner.parseResult(content.substring(i, j + 1));
            CommonUtil.log("QueryMessage", String.format("OnResponse, parse jason finish, rtn = %d", new Object[] {
                Integer.valueOf(result.resultCode)
            }));
            owner.listener.OnResponse(requestID, responseCode, result);
            // Statistics are sent only after the listener has returned, and only for a parse that
            // did not throw.
            StatReporter.getInstance().reportQueryServer(70, owner.request.getElapsedTime(), result.resultCode);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            MessageInfo failResult = owner.createFailResult(owner.params);
            CommonUtil.log("QueryMessage", "OnResponse, parse jason with exception!");
            owner.listener.OnResponse(requestID, -1, failResult);
        }
    }

    MessageQueryCallback(MessageQuery messageQuery)
    {
        owner = messageQuery;
    }
}
