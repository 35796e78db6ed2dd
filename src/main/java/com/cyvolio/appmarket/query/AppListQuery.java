/*
 * Fetches one page of an app list from the server. The constructor builds and signs the query URL
 * from an AppListRequest and prepares an HttpRequest2 whose replies go to AppListResponseHandler.
 * execute starts the network request. loadAsync instead replays a cached body through the same
 * handler on a new thread, so listeners see both paths the same way. The handler calls parseResult
 * and emptyResult and reads the package-private fields listener, request and httpTask.
 */
package com.cyvolio.appmarket.query;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.AppJsonParser;
import com.cyvolio.appmarket.util.CommonUtil;

public class AppListQuery {

	private static final String QUERY_URL = ServerUrls.getApiBaseUrl()
			+ "/queryAppList";

	HttpRequest2 httpTask;

	AppListListener listener;

	AppListRequest request;

	/**
	 * Field initialisers run before the constructor body, so the handler already exists when
	 * HttpRequest2 is created.
	 */
	ResponseCallback responseHandler = new AppListResponseHandler(this);

	/**
	 * Kept so that the cache lookups use exactly the URL that the request fetches.
	 */
	private String requestUrl;

	public AppListQuery(AppListRequest request, AppListListener listener) {
		super();
		this.request = request;
		this.requestUrl = buildUrl(request);
		this.listener = listener;
		httpTask = new HttpRequest2(requestUrl, responseHandler, true);
		httpTask.setDirectCallback(true);
	}

	/**
	 * A non-zero rtn gives a result with only returnCode set. Each item's position is listOffset +
	 * index + 1, so with listOffset 20 the first item gets position 21. Missing keys throw
	 * JSONException, which the handler turns into an empty result.
	 */
	AppListResult parseResult(String text) throws JSONException {
		JSONObject jObject = null;

		jObject = new JSONObject(text);

		AppListResult result = new AppListResult();
		result.returnCode = jObject.getInt("rtn");
		if (result.returnCode != 0) {
			CommonUtil.log(
					"QueryHomepageApp",
					String.format(
							"parseResultFromContent, parse jason, invalid rtn = %d",
							result.returnCode));
		} else {
			JSONObject jdata = jObject.getJSONObject("data");

			if (jdata == null) {
				CommonUtil
						.log("QueryHomepageApp",
								"parseResultFromContent, parse jason, data is null!");				
				result.returnCode = -1;
			} else {
				result.category = jdata.getString("category");
				result.tab = jdata.getString("tab");
				result.listOffset = jdata.getInt("listOffset");
				result.listCount = jdata.getInt("listCnt");
				result.isEnd = jdata.getInt("isEnd");
				JSONArray listInfo = jdata.getJSONArray("appInfoList");
				if (listInfo != null) {
					for (int i = 0; i < listInfo.length(); ++i) {
						JSONObject jo = listInfo.getJSONObject(i);
						AppInfo info = AppJsonParser.parseAppInfo(jo);
						info.position = result.listOffset + i + 1;
						result.items.add(info);
						
					}
				}
				CommonUtil.log(
						"QueryHomepageApp",
						String.format(
								"parseResultFromContent, parse jason success, rtn = %d",
								result.returnCode));
			}
		}

		return result;
	}

	/**
	 * Values are appended in a fixed order. The signed string returned by UrlSigner is the URL
	 * that is requested and used as the cache key.
	 */
	private String buildUrl(AppListRequest request) {
		String url = QUERY_URL + "?";
		url += "from=" + request.from;
		url += "&version=" + request.version;
		url += "&peerid=" + request.peerId;
		url += "&channelId=" + request.channelId;
		url += "&f_type=" + request.fileType;
		url += "&f_zipInfo=" + request.zipInfoVersion;
		url += "&f_patchInfo=" + request.patchInfoVersion;
		url += "&category=" + request.category;
		url += "&tab=" + request.tab;
		url += "&listOffset=" + request.listOffset;
		url += "&listCnt=" + request.listCount;

		url = UrlSigner.signUrl(url);

		CommonUtil.log("QueryHomepageApp",
				String.format("convertParamToUrl, url = %s", url));

		return url;
	}

	/**
	 * Returned to listeners on failure. It echoes the request's category, tab, offset and count so
	 * the caller can tell which page failed, and it has isEnd 0 and no items.
	 */
	final AppListResult emptyResult(AppListRequest request) {
		AppListResult result = new AppListResult();

		result.returnCode = -1;
		result.category = request.category;
		result.tab = request.tab;
		result.listOffset = request.listOffset;
		result.listCount = request.listCount;
		result.isEnd = 0;

		return result;
	}

	public int execute() {
		int requestID = httpTask.start();

		CommonUtil.log("QueryHomepageApp",
				String.format("execute, requestID = %s", requestID));

		return requestID;
	}
	
	/**
	 * True only when an entry exists for this URL and HttpProtocolCache.isFresh reports it as not
	 * fresh. No entry, or a fresh entry, gives false.
	 */
	public boolean hasCache() {
		CacheEntry entry = HttpProtocolCache.getCached(requestUrl);
		if (entry != null && (!HttpProtocolCache.isFresh(entry))) {
			return true;
		}
		
		return false;
	}

	/**
	 * Takes a new id from HttpRequest2.nextRequestId and hands cache.content to the handler on a
	 * new thread, so the listener runs off the caller's thread. Returns -1 and starts nothing when
	 * hasCache is false.
	 */
	public int loadAsync() {
		if (hasCache()) {
			CacheEntry cache = HttpProtocolCache.getCached(requestUrl);		
			int requestId = HttpRequest2.nextRequestId();
			AppListRequestTask requestTask = new AppListRequestTask(this, requestId, cache.content);
			Thread thread = new Thread(requestTask);
			thread.start();
			
			return requestId;
		}
		
		return -1;
	}
}
