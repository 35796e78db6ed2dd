/*
 * Turns the raw HTTP reply of a KeywordQuery2 into an AppListResult2 for its listener. It checks
 * the status code, trims the text to the outermost braces, parses it through the owner and reports
 * timing and rtn to StatReporter. On any failure it falls back to the owner's fail result. After
 * invalid JSON or a nonzero rtn it calls cancel() on the owner's request.
 */
package com.cyvolio.appmarket.query;

import org.json.JSONException;

import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.CommonUtil;

class KeywordQueryAppCallback implements ResponseCallback
{
    final KeywordQuery2 owner;

    @Override
    public void OnResponse(int requestID, int responseCode, String content)
    {
        CommonUtil.log("QueryKeywordApp", String.format("OnResponse, requestID = %d, responseCode = %d", new Object[] {
            Integer.valueOf(requestID), Integer.valueOf(responseCode)
        }));
        // Without a listener nothing is parsed, reported or cancelled.
        if(owner.listener == null)
        {
            CommonUtil.log("QueryKeywordApp", "OnResponse, listener is null!");
            return;
        }
        // A non-200 status is passed through as responseCode, while the format and parse failures
        // below report -1. The request is not cancelled on this path.
        if(responseCode != 200)
        {
            CommonUtil.log("QueryKeywordApp", "OnResponse, responseCode is not 200!");
            owner.listener.OnResponse(requestID, responseCode, owner.createFailResult(owner.params));
            return;
        }
        // Keeps only the span from the first { to the last }, so any text around the JSON object
        // is dropped. Example: x{"rtn":0}y gives i 1 and j 9, and substring(1, 10) is {"rtn":0}.
        int i = content.indexOf("{");
        int j = content.lastIndexOf("}");
        if(i < 0 || j < 0 || i >= j)
        {
            CommonUtil.log("QueryKeywordApp", "OnResponse, invalid jason format!");
            owner.listener.OnResponse(requestID, -1, owner.createFailResult(owner.params));
            owner.request.cancel();
            return;
        }
        AppListResult2 queryResult;
        try
        {
            queryResult = owner.parseResult(content.substring(i, j + 1));
            CommonUtil.log("QueryKeywordApp", String.format("OnResponse, parse jason finish, rtn = %d", new Object[] {
                Integer.valueOf(queryResult.rtn)
            }));
            owner.listener.OnResponse(requestID, responseCode, queryResult);
            // Timing is reported after any parse that did not throw, whatever rtn is. The failure
            // paths send no report.
            StatReporter.getInstance().reportQueryServer(41, owner.request.getElapsedTime(), queryResult.rtn);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            queryResult = owner.createFailResult(owner.params);
            CommonUtil.log("QueryKeywordApp", "OnResponse, parse jason with exception!");
            owner.listener.OnResponse(requestID, -1, queryResult);
        }
        // a failed result must not stay cached for the next request
        if(queryResult.rtn != 0)
            owner.request.cancel();
    }

    KeywordQueryAppCallback(KeywordQuery2 query2)
    {
        owner = query2;
    }
}
