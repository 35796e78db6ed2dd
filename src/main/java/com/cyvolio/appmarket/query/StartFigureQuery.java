/*
 * Fetches the start figure data. The constructor signs a URL that carries only the client identity
 * fields and wraps it in a cacheable HttpRequest2, and execute() starts it.
 * StartFigureQueryCallback parses the reply through parseResult into a QueryResult holding the
 * picture URL, start and end times, texts and colours. On failure it uses createFailResult
 * instead, which sets rtn to -1.
 */
package com.cyvolio.appmarket.query;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.appmarket.util.CommonUtil;

public class StartFigureQuery
{

    public StartFigureQuery(StartFigureQueryParams queryParams, StartFigureQueryListener queryListener)
    {
        callback = new StartFigureQueryCallback(this);
        params = queryParams;
        String url = buildUrl(queryParams);
        listener = queryListener;
        // Unlike KeywordQuery2 and MessageQuery, this request is created with cacheable set to
        // true.
        request = new HttpRequest2(url, callback, true);
    }

    private String buildUrl(StartFigureQueryParams queryParams)
    {
        String base = (new StringBuilder(String.valueOf(QUERY_URL))).append("?").toString();
        String withFrom = (new StringBuilder(String.valueOf(base))).append("from=").append(queryParams.from).toString();
        String withVersion = (new StringBuilder(String.valueOf(withFrom))).append("&version=").append(queryParams.version).toString();
        String withPeerId = (new StringBuilder(String.valueOf(withVersion))).append("&peerid=").append(queryParams.peerId).toString();
        String withChannelId = (new StringBuilder(String.valueOf(withPeerId))).append("&channelId=").append(queryParams.channelId).toString();
        String signedUrl = UrlSigner.signUrl(withChannelId);
        CommonUtil.log("QueryLoadingImage", String.format("convertParamToUrl, url = %s", new Object[] {
            signedUrl
        }));
        return signedUrl;
    }

    /**
     * The result carries rtn -1 and otherwise only QueryResult's defaults.
     */
    final QueryResult createFailResult(StartFigureQueryParams queryParams)
    {
        QueryResult result = new QueryResult();
        result.rtn = -1;
        return result;
    }

    /**
     * Every data field is read with getString or getLong, so any missing key throws JSONException
     * and the callback replaces the whole result with a fail result.
     */
    QueryResult parseResult(String content)
        throws JSONException
    {
        JSONObject root = new JSONObject(content);
        QueryResult result = new QueryResult();
        result.rtn = root.getInt("rtn");
        if(result.rtn != 0)
        {
            CommonUtil.log("QueryLoadingImage", String.format("parseResultFromContent, parse jason, invalid rtn = %d", new Object[] {
                Integer.valueOf(result.rtn)
            }));
        } else
        {
            JSONObject data = root.getJSONObject("data");
            if(data == null)
            {
                CommonUtil.log("QueryLoadingImage", "parseResultFromContent, parse jason, data is null!");
                result.rtn = -1;
            } else
            {
                result.picUrl = data.getString("picUrl");
                result.startTime = data.getLong("startTime");
                result.endTime = data.getLong("endTime");
                result.title = data.getString("title");
                result.titleColor = data.getString("titleColor");
                result.description = data.getString("description");
                result.desColor = data.getString("desColor");
                CommonUtil.log("QueryLoadingImage", String.format("parseResultFromContent, parse jason success, rtn = %d", new Object[] {
                    Integer.valueOf(result.rtn)
                }));
            }
        }
        return result;
    }

    public int execute()
    {
        // Returns the new request id, or -1 or -2 from start() on an empty URL or a run that is
        // still active.
        int requestId = request.start();
        CommonUtil.log("QueryLoadingImage", String.format("execute, requestID = %s", new Object[] {
            Integer.valueOf(requestId)
        }));
        return requestId;
    }

    /**
     * Computed from the API base URL once, when the class loads.
     */
    private static final String QUERY_URL = (new StringBuilder(String.valueOf(ServerUrls.getApiBaseUrl()))).append("/queryClientStartFigure").toString();
    HttpRequest2 request;
    private ResponseCallback callback;
    StartFigureQueryListener listener;
    StartFigureQueryParams params;

}
