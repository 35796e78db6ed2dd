/*
 * App download record that stores its AppInfo and download type as JSON in infoData for the
 * database and restores them on load. It also matches a URL against the app's full-file, zip and
 * patch URLs.
 */
package com.cyvolio.appmarket.task;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.AppJsonParser;

import org.json.JSONObject;

public class AppDownloadRecord extends DownloadRecordItem {

    public AppInfo appInfo;
    public int downloadType;

    public AppDownloadRecord() {
        type = "app";
    }

    @Override
    public void encode() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject appJson = AppJsonParser.toJson(appInfo);
            if (appJson != null) {
                json.put("appInfo", appJson);
            }
            json.put("downloadType", downloadType);
            infoData = json.toString();
        } catch (Exception e) {
            infoData = "";
        }
    }

    @Override
    public boolean matchesUrl(String url) {
        return hasUrlMatch(url, appInfo);
    }

    @Override
    public void decode() {
        if (infoData != null && !infoData.equals("")) {
            JSONObject json = null;
            // Parse failures are swallowed, leaving appInfo unchanged; downloadType falls back to
            // -1 when its key is missing.
            try {
                json = new JSONObject(infoData);
                JSONObject appJson = json.optJSONObject("appInfo");
                if (appJson != null) {
                    appInfo = AppJsonParser.parseAppInfo(appJson);
                }
                downloadType = json.optInt("downloadType", -1);
            } catch (Exception e) {
            }
        }
    }

    public static int getMatchType(String url, AppInfo appInfo) { // 0原始类型，1zip类型，2patch，3doublepatch
        int resultType = 0;
        // Comparisons ignore case and run in order, so the first matching URL decides. A URL that
        // matches none still returns 0, the same as a full-file match; appInfo must not be null
        // here.
        if (appInfo.fileUrl != null && url.equalsIgnoreCase(appInfo.fileUrl)) {
            resultType = 0;
        }
        else if (appInfo.zipInfo != null && url.equalsIgnoreCase(appInfo.zipInfo.url)) {
            resultType = 1;
        }
        else if (appInfo.patchInfo != null && url.equalsIgnoreCase(appInfo.patchInfo.url)) {
            resultType = appInfo.isDoublePatch ? 3 : 2;
        }
        return resultType;
    }

    public static boolean hasUrlMatch(String url, AppInfo appInfo) {
        // Unlike getMatchType, a null appInfo is allowed and yields false; url must not be null
        // whenever a comparison is reached.
        if (appInfo != null) {
            if (appInfo.fileUrl != null && url.equalsIgnoreCase(appInfo.fileUrl)) {
                return true;
            }
            else if (appInfo.zipInfo != null && url.equalsIgnoreCase(appInfo.zipInfo.url)) {
                return true;
            }
            else if (appInfo.patchInfo != null && url.equalsIgnoreCase(appInfo.patchInfo.url)) {
                return true;
            }
        }
        return false;
    }
}
