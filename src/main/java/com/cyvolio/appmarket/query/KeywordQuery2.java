/*
 * Runs a paged keyword search for apps. The constructor turns KeywordQueryAppParams into a signed
 * query URL and wraps it in an HttpRequest2 with direct callback delivery, and execute() starts
 * it. When the reply arrives, KeywordQueryAppCallback extracts the JSON, calls parseResult and
 * hands the AppListResult2 to the KeywordQueryAppListener; on failure it passes createFailResult's
 * output instead. The params object is kept so that parsing can restore the requested keyword and
 * failure results can echo the requested paging.
 */
package com.cyvolio.appmarket.query;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.query.model.AppInfoParser;
import com.cyvolio.appmarket.util.CommonUtil;

public class KeywordQuery2
{

    public KeywordQuery2(KeywordQueryAppParams keywordQueryAppParams, KeywordQueryAppListener keywordQueryAppListener)
    {
        // The callback is created first and given this object so it can later reach listener,
        // params and request. All three are set before execute() can run.
        callback = new KeywordQueryAppCallback(this);
        params = keywordQueryAppParams;
        String url = buildUrl(keywordQueryAppParams);
        listener = keywordQueryAppListener;
        request = new HttpRequest2(url, callback);
        // With direct delivery the callback and the listener are not routed through the
        // main-looper handler, so the listener must not assume it runs on the main thread.
        request.setDirectCallback(true);
    }

    /**
     * Reads rtn first; a nonzero rtn is returned without reading any other field from the reply.
     * For rtn 0 it reads the data object, the paging fields and each app entry. Any missing
     * required key throws JSONException, which the callback turns into a fail result.
     */
    AppListResult2 parseResult(String content)
        throws JSONException
    {
        JSONObject root = new JSONObject(content);
        AppListResult2 result = new AppListResult2();
        result.rtn = root.getInt("rtn");
        if(result.rtn != 0)
        {
            CommonUtil.log("QueryKeywordApp", String.format("parseResultFromContent, parse jason, invalid rtn = %d", new Object[] {
                Integer.valueOf(result.rtn)
            }));
        } else
        {
            JSONObject data = root.getJSONObject("data");
            if(data == null)
            {
                CommonUtil.log("QueryKeywordApp", "parseResultFromContent, parse jason, data is null!");
                result.rtn = -1;
            } else
            {
                result.keyword = data.getString("keyword");
                result.category = data.getString("category");
                result.listOffset = data.getInt("listOffset");
                // The server sends the page size under the key listCnt, which is stored in
                // listCount.
                result.listCount = data.getInt("listCnt");
                result.isEnd = data.getInt("isEnd");
                result.isRecommend = data.getInt("isRecommend");
                JSONArray appInfoList = data.getJSONArray("appInfoList");
                if(appInfoList != null)
                {
                    for(int i = 0; i < appInfoList.length(); i++)
                    {
                        AppInfo appInfo = AppInfoParser.parse(appInfoList.getJSONObject(i));
                        // positions are 1-based across pages
                        appInfo.position = result.listOffset + i + 1;
                        result.apps.add(appInfo);
                    }
                }
                // The caller's keyword wins. If the server echoes a different keyword, the change
                // is logged and the requested keyword is restored, so the result always carries
                // the keyword that was asked for.
                if(!result.keyword.equals(params.keyword))
                {
                    CommonUtil.log("QueryKeywordApp", String.format("keyword is changed by server! %s to %s", new Object[] {
                        params.keyword, result.keyword
                    }));
                    result.keyword = params.keyword;
                }
                CommonUtil.log("QueryKeywordApp", String.format("parseResultFromContent, parse jason success, rtn = %d", new Object[] {
                    Integer.valueOf(result.rtn)
                }));
            }
        }
        return result;
    }

    private String buildUrl(KeywordQueryAppParams keywordQueryAppParams)
    {
        // Parameters are appended in a fixed order, and signing runs on the finished query string,
        // so any new parameter must be appended before the UrlSigner.signUrl call.
        String base = (new StringBuilder(String.valueOf(QUERY_URL))).append("?").toString();
        String withFrom = (new StringBuilder(String.valueOf(base))).append("from=").append(keywordQueryAppParams.from).toString();
        String withVersion = (new StringBuilder(String.valueOf(withFrom))).append("&version=").append(keywordQueryAppParams.version).toString();
        String withPeerId = (new StringBuilder(String.valueOf(withVersion))).append("&peerid=").append(keywordQueryAppParams.peerId).toString();
        String withChannelId = (new StringBuilder(String.valueOf(withPeerId))).append("&channelId=").append(keywordQueryAppParams.channelId).toString();
        String withFileType = (new StringBuilder(String.valueOf(withChannelId))).append("&f_type=").append(keywordQueryAppParams.fileType).toString();
        String withZipInfo = (new StringBuilder(String.valueOf(withFileType))).append("&f_zipInfo=").append(keywordQueryAppParams.zipInfo).toString();
        String withPatchInfo = (new StringBuilder(String.valueOf(withZipInfo))).append("&f_patchInfo=").append(keywordQueryAppParams.patchInfo).toString();
        StringBuilder keywordBuilder = new StringBuilder(String.valueOf(withPatchInfo));
        // Only the keyword is URL-encoded. The other values, category included, are appended
        // unchanged, so they must already be URL-safe.
        String encodedKeyword = URLEncoder.encode(keywordQueryAppParams.keyword);
        String withKeyword = keywordBuilder.append("&keyword=").append(encodedKeyword).toString();
        String withCategory = (new StringBuilder(String.valueOf(withKeyword))).append("&category=").append(keywordQueryAppParams.category).toString();
        String withListOffset = (new StringBuilder(String.valueOf(withCategory))).append("&listOffset=").append(keywordQueryAppParams.listOffset).toString();
        String withListCount = (new StringBuilder(String.valueOf(withListOffset))).append("&listCnt=").append(keywordQueryAppParams.listCount).toString();
        String signedUrl = UrlSigner.signUrl(withListCount);
        CommonUtil.log("QueryKeywordApp", String.format("convertParamToUrl, url = %s", new Object[] {
            signedUrl
        }));
        return signedUrl;
    }

    /**
     * Builds the result used on every failure path: rtn -1, the requested keyword, category and
     * paging echoed back, and isEnd and isRecommend both set to 1.
     */
    final AppListResult2 createFailResult(KeywordQueryAppParams keywordQueryAppParams)
    {
        AppListResult2 result = new AppListResult2();
        result.rtn = -1;
        result.keyword = keywordQueryAppParams.keyword;
        result.category = keywordQueryAppParams.category;
        result.listOffset = keywordQueryAppParams.listOffset;
        result.listCount = keywordQueryAppParams.listCount;
        result.isEnd = 1;
        result.isRecommend = 1;
        return result;
    }

    public int execute()
    {
        // Returns the request id on success, or -1 or -2 from HttpRequest2.start when the URL is
        // empty or a previous run is still active.
        int requestId = request.start();
        CommonUtil.log("QueryKeywordApp", String.format("execute, requestID = %s", new Object[] {
            Integer.valueOf(requestId)
        }));
        return requestId;
    }

    /**
     * Computed once when the class loads from ServerUrls.getSearchBaseUrl(), so every instance
     * uses that same value.
     */
    private static final String QUERY_URL = (new StringBuilder(String.valueOf(ServerUrls.getSearchBaseUrl()))).append("/queryKeywordApp").toString();
    HttpRequest2 request;
    private ResponseCallback callback;
    KeywordQueryAppListener listener;
    KeywordQueryAppParams params;

}
