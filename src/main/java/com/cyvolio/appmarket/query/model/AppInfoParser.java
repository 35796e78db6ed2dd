package com.cyvolio.appmarket.query.model;

import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.classify.model.AppJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one app of a search answer with AppJsonParser.parseAppInfo. An entry without a title is a
 * text-only row (the search list shows its feature as a line of text, e.g. "no result"), so it
 * keeps a null title and only its feature.
 */
public class AppInfoParser {

	public static AppInfo parse(JSONObject obj) throws JSONException {
		if (obj != null && !obj.has("title")) {
			AppInfo info = new AppInfo();
			info.feature = obj.optString("feature");
			return info;
		}
		return AppJsonParser.parseAppInfo(obj);
	}
}
