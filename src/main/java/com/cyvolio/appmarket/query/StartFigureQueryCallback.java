/*
 * Turns the start figure reply into a QueryResult for the owning StartFigureQuery's listener. It
 * logs the raw reply and the current time, checks the status, trims the text to its outermost
 * braces, parses through the owner and reports elapsed time and rtn to StatReporter. On invalid
 * JSON or a nonzero rtn it calls cancel() on the request, which was built cacheable.
 */
package com.cyvolio.appmarket.query;

import org.json.JSONException;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

class StartFigureQueryCallback implements ResponseCallback
{
    final StartFigureQuery owner;

    @Override
    public void OnResponse(int requestID, int responseCode, String content)
    {
        CommonUtil.log("QueryLoadingImage", String.format("OnResponse, requestID = %d, responseCode = %d", new Object[] {
            Integer.valueOf(requestID), Integer.valueOf(responseCode)
        }));
        // The raw reply is logged before the listener check, so it appears in the log even when no
        // listener is set.
        CommonUtil.log("QueryLoadingImage", content);
        CommonUtil.log("QueryLoadingImage", (new StringBuilder("currentTime:")).append(System.currentTimeMillis()).toString());
        if(owner.listener == null)
        {
            CommonUtil.log("QueryLoadingImage", "OnResponse, listener is null!");
            return;
        }
        // Non-200 responses forward the status code and do not cancel the request.
        if(responseCode != 200)
        {
            CommonUtil.log("QueryLoadingImage", "OnResponse, responseCode is not 200!");
            owner.listener.OnResponse(requestID, responseCode, owner.createFailResult(owner.params));
            return;
        }
        // Example: for the content {"rtn":1}, i is 0 and j is 8, so substring(0, 9) keeps the
        // whole text.
        int i = content.indexOf("{");
        int j = content.lastIndexOf("}");
        if(i < 0 || j < 0 || i >= j)
        {
            CommonUtil.log("QueryLoadingImage", "OnResponse, invalid jason format!");
            owner.listener.OnResponse(requestID, -1, owner.createFailResult(owner.params));
            owner.request.cancel();
            return;
        }
        QueryResult queryResult;
        try
        {
            queryResult = owner.parseResult(content.substring(i, j + 1));
            CommonUtil.log("QueryLoadingImage", String.format("OnResponse, parse jason finish, rtn = %d", new Object[] {
                Integer.valueOf(queryResult.rtn)
            }));
            owner.listener.OnResponse(requestID, responseCode, queryResult);
            // Reported only after a parse that did not throw. The elapsed time is 0 if endTime was
            // not after startTime.
            StatReporter.getInstance().reportQueryServer(80, owner.request.getElapsedTime(), queryResult.rtn);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            queryResult = owner.createFailResult(owner.params);
            CommonUtil.log("QueryLoadingImage", "OnResponse, parse jason with exception!");
            owner.listener.OnResponse(requestID, -1, queryResult);
        }
        // a failed result must not stay cached for the next request
        if(queryResult.rtn != 0)
            owner.request.cancel();
    }

    StartFigureQueryCallback(StartFigureQuery startFigureQuery)
    {
        owner = startFigureQuery;
    }
}
