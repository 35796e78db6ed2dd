/*
 * Converts server JSON into the market's model objects and back. parseAppInfo builds an AppInfo
 * whose optional zip, patch and double-patch parts are dropped unless they carry a positive size
 * and a non-empty URL. toJson writes those fields back under the same keys, so its output can be
 * parsed again. The other methods build image lists, categories with filtered subcategories, page
 * entries and uninstall records. Outside the catch blocks, keys read with getString, getInt or
 * getJSONArray are required and throw JSONException when absent, while opt reads fall back to
 * empty strings, zero or NaN.
 */
package com.cyvolio.appmarket.classify.model;

import com.cyvolio.appmarket.app.detail.AppDetailImageGroupActivity;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonParser {

    /**
     * Parses JSON array text of {url, selected} objects into a URL list and the index to show
     * first, returning null for an empty array or for any element with an empty url; for example
     * [{url:a,selected:0},{url:b,selected:1}] gives urlList [a,b] and selectedIndex 1.
     */
    public static AppDetailImageGroupActivity.AppDetailImagesInfo parseImagesList(String html) throws JSONException{
        AppDetailImageGroupActivity.AppDetailImagesInfo rtn = new AppDetailImageGroupActivity.AppDetailImagesInfo();
        // Index of the first image when no element has selected equal to 1.
        rtn.selectedIndex = 0;
        List<String> imageLists = new ArrayList<>();
        JSONArray jArray = new JSONArray(html);
        if( null!=jArray ) {
            for (int i = 0; i < jArray.length(); ++i) {
                JSONObject j = jArray.getJSONObject(i);

                // Both keys are required; a missing one throws instead of returning null.
                String imgUrl = j.getString("url");
                int selectedTag = j.getInt("selected");
                // One empty URL discards the whole list, not just that element.
                if( imgUrl==null || imgUrl.length()<= 0){
                    return null;
                }
                imageLists.add(imgUrl);
                // If several elements are marked selected, the index of the last one is kept.
                if( selectedTag == 1){
                    rtn.selectedIndex = i;
                }
            }

            if(imageLists.size()>0) {
                rtn.urlList = imageLists;
                return rtn;
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Returns null for a null object; title and packageName are required and every other field
     * falls back to a default, and a valid doublePatchInfo replaces patchInfo at the end.
     */
    public static AppInfo parseAppInfo(JSONObject JObject) throws JSONException {
		if (JObject == null) {
			return null;
		}

		AppInfo info = new AppInfo();

		info.appid = JObject.optString("appid");
		// A missing title aborts the whole parse with JSONException.
		info.title = JObject.getString("title").trim();
		info.packageName = JObject.getString("packageName");
		info.version = JObject.optString("version");
		info.versionCode = JObject.optInt("versionCode");
		// optString yields an empty string for a missing key, so trim cannot fail here.
		info.feature = JObject.optString("feature").trim();
		info.publishedTime = JObject.optString("publishedTime");
		info.downloadCount = JObject.optInt("downloadCount");
		// A missing grade becomes NaN, which toJson later leaves out.
		info.grade = JObject.optDouble("grade");

		info.size = JObject.optLong("size");
		info.iconUrl = JObject.optString("iconUrl");
		info.fileUrl = JObject.optString("fileUrl");
		info.detailUrl = JObject.optString("detailUrl");

		info.cid = JObject.optString("cid");
		info.gcid = JObject.optString("gcid");
		info.isEdited = JObject.optInt("isEdited");

		info.tag = JObject.optInt("tag");
		info.tagOperate = JObject.optString("tagOperate");
		info.tagSelf = JObject.optString("tagSelf");
		
		info.type = JObject.optString("type");
		
		// Each optional part sits in its own try, so a fault there leaves only that part null
		// instead of failing the app.
		try {
			JSONObject zip = JObject.optJSONObject("zipInfo");
			if (zip != null) {
				ZipInfo zipInfo = new ZipInfo();
				zipInfo.size = zip.optLong("zipSize");
				zipInfo.url = zip.optString("zipUrl");
				// A part is kept only with a size above 0 and a non-empty URL; for example zipSize
				// 0 leaves zipInfo null.
				if (zipInfo.size > 0 && !zipInfo.url.equals("")) {
					info.zipInfo = zipInfo;
				}
			}
		} catch(Exception e) {
			// nothing to do
		}
		
		try {
			JSONObject patch = JObject.optJSONObject("patchInfo");
			if (patch != null) {
				PatchInfo patchInfo = new PatchInfo();
				patchInfo.size = patch.optLong("patchSize");
				patchInfo.url = patch.optString("patchUrl");
				patchInfo.clientVersion = patch.optString("clientVersion");
				patchInfo.clientVersionCode = patch
						.optInt("clientVersionCode");
				if (patchInfo.size > 0 && !patchInfo.url.equals("")) {
					info.patchInfo = patchInfo;
				}
			}
		} catch(Exception e) {
			// nothing to do
		}
		
		try {
			JSONObject double_patch = JObject
					.optJSONObject("doublePatchInfo");
			if (double_patch != null) {
				DoublePatchInfo doublePatchInfo = new DoublePatchInfo();
				doublePatchInfo.size = double_patch
						.optLong("doublePatchSize");
				doublePatchInfo.url = double_patch.optString("doublePatchUrl");
				doublePatchInfo.clientVersion = double_patch
						.optString("clientVersion");
				doublePatchInfo.clientVersionCode = double_patch
						.optInt("clientVersionCode");
				if (doublePatchInfo.size > 0 && !doublePatchInfo.url.equals("")) {
					info.doublePatchInfo = doublePatchInfo;
				}
			}
		} catch(Exception e) {
			// nothing to do
		}

		// A missing or blank reason is replaced by a fixed default text, so updateReason is never
		// empty after parsing.
		info.updateReason = JObject.optString("updateReason").trim();
		if (info.updateReason == null
				|| info.updateReason.equalsIgnoreCase("")) {
			info.updateReason = "建议升级";
		}

		info.reason = JObject.optString("reason");
		info.isCommonApp = JObject.optInt("isCommonApp");

		info.signatureMD5 = JObject.optString("signatureMD5");

		info.minSdkVersion = JObject.optInt("minSdkVersion", 0);

		// isGpk keeps its false default when the key is absent.
		if (JObject.has("isGpk")) {
			info.isGpk = JObject.optBoolean("isGpk");
		}

		// Runs after patchInfo is parsed so a valid double patch overrides it: patchInfo gets a
		// copy of the double patch's size, URL and versions, and isDoublePatch is set;
		// doublePatchInfo itself is kept, so toJson writes both.
		if (info.doublePatchInfo != null) {
			PatchInfo patchInfo = new PatchInfo();
			patchInfo.size = info.doublePatchInfo.size;
			patchInfo.url = info.doublePatchInfo.url;
			patchInfo.clientVersion = info.doublePatchInfo.clientVersion;
			patchInfo.clientVersionCode = info.doublePatchInfo.clientVersionCode;
			if (patchInfo.size > 0 && !patchInfo.url.equals("")) {
				info.patchInfo = patchInfo;
				info.isDoublePatch = true;
			}
		}

		return info;
	}

	/**
	 * Writes the parsed fields back under the keys parseAppInfo reads; isDoublePatch and position
	 * are not written, and isDoublePatch is recomputed when the output is parsed again.
	 */
	public static JSONObject toJson(AppInfo info) throws JSONException {
		JSONObject JObject = new JSONObject();

		// putOpt skips null values, so an unset string field produces no key.
		JObject.putOpt("appid", info.appid);
		JObject.putOpt("title", info.title);
		JObject.putOpt("packageName", info.packageName);
		JObject.putOpt("version", info.version);
		JObject.putOpt("versionCode", info.versionCode);
		JObject.putOpt("feature", info.feature);
		JObject.putOpt("publishedTime", info.publishedTime);
		JObject.putOpt("downloadCount", info.downloadCount);
		// NaN is mapped to null so putOpt leaves grade out, since JSONObject rejects non-finite
		// numbers.
		JObject.putOpt("grade", Double.isNaN(info.grade) ? null : info.grade);

		JObject.putOpt("size", info.size);
		JObject.putOpt("iconUrl", info.iconUrl);
		JObject.putOpt("fileUrl", info.fileUrl);
		JObject.putOpt("detailUrl", info.detailUrl);

		JObject.putOpt("cid", info.cid);
		JObject.putOpt("gcid", info.gcid);
		JObject.putOpt("isEdited", info.isEdited);

		JObject.putOpt("tag", info.tag);
		JObject.putOpt("tagOperate", info.tagOperate);
		JObject.putOpt("tagSelf", info.tagSelf);
		
		JObject.putOpt("type", info.type);

		// Optional parts are written only when present, using the inner key names parseAppInfo
		// reads.
		if (info.zipInfo != null) {
			JSONObject zipInfo = new JSONObject();
			zipInfo.putOpt("zipSize", info.zipInfo.size);
			zipInfo.putOpt("zipUrl", info.zipInfo.url);
			JObject.putOpt("zipInfo", zipInfo);
		}
		if (info.patchInfo != null) {
			JSONObject patchInfo = new JSONObject();
			patchInfo.putOpt("patchSize", info.patchInfo.size);
			patchInfo.putOpt("patchUrl", info.patchInfo.url);
			patchInfo.putOpt("clientVersion", info.patchInfo.clientVersion);
			patchInfo.putOpt("clientVersionCode",
					info.patchInfo.clientVersionCode);
			JObject.putOpt("patchInfo", patchInfo);
		}
		if (info.doublePatchInfo != null) {
			JSONObject doublePatchInfo = new JSONObject();
			doublePatchInfo.putOpt("doublePatchSize", info.doublePatchInfo.size);
			doublePatchInfo.putOpt("doublePatchUrl", info.doublePatchInfo.url);
			doublePatchInfo.putOpt("clientVersion",
					info.doublePatchInfo.clientVersion);
			doublePatchInfo.putOpt("clientVersionCode",
					info.doublePatchInfo.clientVersionCode);
			JObject.putOpt("doublePatchInfo", doublePatchInfo);
		}

		JObject.putOpt("updateReason", info.updateReason);

		JObject.putOpt("reason", info.reason);
		JObject.putOpt("isCommonApp", info.isCommonApp);

		JObject.putOpt("signatureMD5", info.signatureMD5);
		JObject.putOpt("minSdkVersion", info.minSdkVersion);
		JObject.putOpt("isGpk", info.isGpk);

		return JObject;
	}
	
	/**
	 * Builds a category; title and subCategoryInfoList are required, and getJSONArray throws
	 * rather than returning null when the list is missing.
	 */
	public static CategoryInfo parseCategoryInfo(JSONObject jobj) throws JSONException {
		CategoryInfo categoryInfo = new CategoryInfo();
		categoryInfo.title = jobj.getString("title");
		categoryInfo.iconUrl = jobj.optString("iconUrl");
		categoryInfo.queryUrl = jobj.optString("queryUrl");
		
		JSONArray jsonArray = jobj.getJSONArray("subCategoryInfoList");
		if(jsonArray != null) { 
			JSONObject subCategoryInfoObj = null;
			SubCategoryInfo subCategoryInfo = null;
			// Each element needs a title; its other fields default to empty strings.
			for(int i=0; i<jsonArray.length(); i++) {
				subCategoryInfoObj = jsonArray.getJSONObject(i);
				subCategoryInfo = new SubCategoryInfo();
				subCategoryInfo.title = subCategoryInfoObj.getString("title");
				subCategoryInfo.iconUrl = subCategoryInfoObj.optString("iconUrl");
				subCategoryInfo.queryUrl = subCategoryInfoObj.optString("queryUrl");
				subCategoryInfo.topType = subCategoryInfoObj.optString("topType");
				subCategoryInfo.topParam = subCategoryInfoObj.optString("topParam");
				subCategoryInfo.specialType = subCategoryInfoObj.optString("specialType");
				subCategoryInfo.specialParam = subCategoryInfoObj.optString("specialParam");
				
				// 只保留 topType 和 specialType 都可处理的子分类
				if(subCategoryInfo.isTopTypeHidden() && subCategoryInfo.isSpecialTypeHidden()) {
					// Subcategories failing either check are only logged and dropped; for example
					// topType "rank" with an empty specialType fails isTopTypeHidden and is
					// dropped.
					categoryInfo.subCategoryInfoList.add(subCategoryInfo);
				} else {
					CommonUtil.log("ParseJsonUtil", 
							String.format("parseJsonCategoryInfo, find invalid type, topType = %s, specialType = %s", 
									subCategoryInfo.topType, subCategoryInfo.specialType));
				}
			}
		}
		return categoryInfo;
	}
	
	/**
	 * title, picUrl and pageUrl are required, while pageType and pageData have fallbacks.
	 */
	public static PageInfo parsePageInfo(JSONObject jobj) throws JSONException {
		PageInfo pageInfo = new PageInfo();
		pageInfo.title = jobj.getString("title");
		pageInfo.picUrl = jobj.getString("picUrl");
		pageInfo.pageUrl = jobj.getString("pageUrl");
		try{
			// When getInt throws for a missing or unconvertible value, pageType falls back to 40.
			pageInfo.pageType=jobj.getInt("pageType");
		}catch(Exception e){
			pageInfo.pageType=40;
		}
		
		try{
			// A missing pageData becomes an empty string rather than an error.
			pageInfo.pageData=jobj.getString("pageData");
		}catch(Exception e){
			pageInfo.pageData="";
		}
		return pageInfo;
	}
	
	/**
	 * Returns null for null input; every field except versionCode is required, and versionCode
	 * defaults to 0.
	 */
	public static UninstallInfo parseUninstallInfo(JSONObject obj) throws JSONException {
		if (obj == null) {
			return null;
		}

		UninstallInfo info = new UninstallInfo();

		info.packageName = obj.getString("packageName");
		info.version = obj.getString("version");
		info.versionCode = obj.optInt("versionCode");

		info.gcid = obj.getString("gcid");
		info.uninstallReason = obj.getString("uninstallReason");

		return info;
	}
}
