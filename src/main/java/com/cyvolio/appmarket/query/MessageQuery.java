/*
 * Polls the server for the next push message. The constructor signs a URL carrying the client
 * identity and the last seen message id and wraps it in an HttpRequest2 that delivers through the
 * main looper; execute() starts it. MessageQueryCallback parses the reply through parseResult into
 * a MessageInfo, decoding the messageData JSON into appUpdate, activity or openTab according to
 * messageType. The result, including the next poll interval, then goes to the
 * MessageQueryListener.
 */
package com.cyvolio.appmarket.query;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.appmarket.util.CommonUtil;

public class MessageQuery
{

    public MessageQuery(MessageQueryParams queryParams, MessageQueryListener queryListener)
    {
        callback = new MessageQueryCallback(this);
        params = queryParams;
        String url = buildUrl(queryParams);
        listener = queryListener;
        // Direct callback stays off, so the listener is reached through the main-looper handler in
        // HttpRequest2.
        request = new HttpRequest2(url, callback);
    }

    private String buildUrl(MessageQueryParams queryParams)
    {
        String base = (new StringBuilder(String.valueOf(QUERY_URL))).append("?").toString();
        String withFrom = (new StringBuilder(String.valueOf(base))).append("from=").append(queryParams.from).toString();
        String withVersion = (new StringBuilder(String.valueOf(withFrom))).append("&version=").append(queryParams.version).toString();
        String withPeerId = (new StringBuilder(String.valueOf(withVersion))).append("&peerid=").append(queryParams.peerId).toString();
        String withChannelId = (new StringBuilder(String.valueOf(withPeerId))).append("&channelId=").append(queryParams.channelId).toString();
        // lastMessageId is an int, so a value the caller never set is sent as 0.
        String withLastMessageId = (new StringBuilder(String.valueOf(withChannelId))).append("&lastMessageID=").append(queryParams.lastMessageId).toString();
        String signedUrl = UrlSigner.signUrl(withLastMessageId);
        CommonUtil.log("QueryMessage", String.format("convertParamToUrl, url = %s", new Object[] {
            signedUrl
        }));
        return signedUrl;
    }

    /**
     * Only rtn is set; the other fields keep their MessageInfo defaults.
     */
    final MessageInfo createFailResult(MessageQueryParams queryParams)
    {
        MessageInfo result = new MessageInfo();
        result.resultCode = -1;
        return result;
    }

    /**
     * Reads rtn, then data.messageID. The message fields are read only when messageID is nonzero.
     * nextQueryInterval is required in both cases, and a missing one throws JSONException.
     */
    MessageInfo parseResult(String content)
        throws JSONException
    {
        JSONObject root = new JSONObject(content);
        MessageInfo result = new MessageInfo();
        result.resultCode = root.getInt("rtn");
        if(result.resultCode != 0)
        {
            CommonUtil.log("QueryMessage", String.format("parseResultFromContent, parse jason, invalid rtn = %d", new Object[] {
                Integer.valueOf(result.resultCode)
            }));
        } else
        {
            JSONObject data = root.getJSONObject("data");
            if(data == null)
            {
                CommonUtil.log("QueryMessage", "parseResultFromContent, parse jason, data is null!");
                result.resultCode = -1;
            } else
            {
                result.messageId = data.getInt("messageID");
                // messageID 0 means there is no new message
                if(result.messageId != 0)
                {
                    // optString returns an empty string for absent keys, so msgType and
                    // messageData are never null here and the equals and length calls below cannot
                    // hit null.
                    result.msgType = data.optString("messageType");
                    result.messageData = data.optString("messageData");
                    result.title = data.optString("title");
                    result.content = data.optString("content");
                    result.iconUrl = data.optString("iconUrl");
                    result.url = data.optString("detailUrl");
                    // appRecommend and appUpdate use the same payload layout and both fill
                    // appUpdate. An empty messageData leaves its defaults in place.
                    if(result.msgType.equals("appRecommend") || result.msgType.equals("appUpdate"))
                    {
                        if(result.messageData.length() > 0)
                        {
                            // messageData is itself a JSON string. If it is not valid JSON, this
                            // constructor throws and the whole reply becomes a fail result in the
                            // callback.
                            JSONObject appData = new JSONObject(result.messageData);
                            // appUpdate, activity and openTab are written without null checks, so
                            // MessageInfo must create them.
                            result.appUpdate.title = appData.optString("title");
                            result.appUpdate.packageName = appData.optString("packageName");
                            result.appUpdate.version = appData.optString("version");
                            result.appUpdate.versionCode = appData.optInt("versionCode");
                        }
                    } else
                    if(result.msgType.equals("activity"))
                    {
                        if(result.messageData.length() > 0)
                        {
                            JSONObject activityData = new JSONObject(result.messageData);
                            result.activity.title = activityData.optString("title");
                        }
                        // If the payload gave an empty or missing title, the activity falls back
                        // to the outer message title.
                        if(result.activity.title.equals(""))
                            result.activity.title = result.title;
                    } else
                    if(result.msgType.equals("openTab") && result.messageData.length() > 0)
                    {
                        JSONObject tabData = new JSONObject(result.messageData);
                        result.openTab.title = tabData.optString("title");
                        result.openTab.tabId = tabData.optString("tabID");
                        result.openTab.param = tabData.optString("param");
                    }
                }
                // Read after the message block, so the poll interval is returned even when there
                // is no new message.
                result.interval = data.getInt("nextQueryInterval");
                CommonUtil.log("QueryMessage", String.format("parseResultFromContent, parse jason success, rtn = %d", new Object[] {
                    Integer.valueOf(result.resultCode)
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
        CommonUtil.log("QueryMessage", String.format("execute, requestID = %s", new Object[] {
            Integer.valueOf(requestId)
        }));
        return requestId;
    }

    /**
     * Computed once when the class loads, from the API base URL rather than the search base used
     * by KeywordQuery2.
     */
    private static final String QUERY_URL = (new StringBuilder(String.valueOf(ServerUrls.getApiBaseUrl()))).append("/queryMessage").toString();
    HttpRequest2 request;
    private ResponseCallback callback;
    MessageQueryListener listener;
    MessageQueryParams params;

}
