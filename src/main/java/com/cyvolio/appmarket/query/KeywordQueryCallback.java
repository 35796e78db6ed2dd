/*
 * Handles the HTTP reply of a KeywordQuery the same way KeywordQueryAppCallback handles
 * KeywordQuery2, but produces a KeywordQueryResult. Failures get owner.emptyResult(owner.request)
 * and report either -1 or the HTTP status. A successful parse goes to the listener and is reported
 * to StatReporter. Bad JSON and a nonzero returnCode both lead to owner.httpTask.cancel().
 */
package com.cyvolio.appmarket.query;

import org.json.JSONException;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

class KeywordQueryCallback implements ResponseCallback
{
    final KeywordQuery owner;

    KeywordQueryCallback(KeywordQuery query)
    {
        owner = query;
    }

    @Override
    public void OnResponse(int requestID, int responseCode, String content)
    {
        CommonUtil.log("QueryKeyword", String.format("OnResponse, requestID = %d, responseCode = %d", new Object[] {
            Integer.valueOf(requestID), Integer.valueOf(responseCode)
        }));
        // A missing listener ends handling before any parsing or reporting.
        if(owner.listener == null)
        {
            CommonUtil.log("QueryKeyword", "OnResponse, listener is null!");
            return;
        }
        // Non-200 status codes are forwarded unchanged, and no cancel is issued on this path.
        if(responseCode != 200)
        {
            CommonUtil.log("QueryKeyword", "OnResponse, responseCode is not 200!");
            owner.listener.OnResponse(requestID, responseCode, owner.emptyResult(owner.request));
            return;
        }
        // Trims the reply to its outermost braces. A reply with no braces, or with its last }
        // before its first {, counts as invalid JSON.
        int i = content.indexOf("{");
        int j = content.lastIndexOf("}");
        if(i < 0 || j < 0 || i >= j)
        {
            CommonUtil.log("QueryKeyword", "OnResponse, invalid jason format!");
            owner.listener.OnResponse(requestID, -1, owner.emptyResult(owner.request));
            owner.httpTask.cancel();
            return;
        }
        KeywordQueryResult queryResult;
        try
        {
            queryResult = owner.parseResult(content.substring(i, j + 1));
            CommonUtil.log("QueryKeyword", String.format("OnResponse, parse jason finish, rtn = %d", new Object[] {
                Integer.valueOf(queryResult.returnCode)
            }));
            owner.listener.OnResponse(requestID, responseCode, queryResult);
            // Reported only when parsing did not throw, after the listener has returned.
            StatReporter.getInstance().reportQueryServer(40, owner.httpTask.getElapsedTime(), queryResult.returnCode);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            queryResult = owner.emptyResult(owner.request);
            CommonUtil.log("QueryKeyword", "OnResponse, parse jason with exception!");
            owner.listener.OnResponse(requestID, -1, queryResult);
        }
        // a failed result must not stay cached for the next request
        if(queryResult.returnCode != 0)
            owner.httpTask.cancel();
    }
}
