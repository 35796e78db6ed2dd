/*
 * Turns JSON text from the video service into the protocol's data objects. Each decoder builds its
 * result and reads required keys with get* calls. Optional keys are read inside their own try
 * blocks or with opt*. When any parse or required-key failure reaches a decoder's outer catch, it
 * returns null and discards whatever was already filled. The Query* classes call these from the
 * HTTP worker thread after a 200 with a non-null body.
 */
package com.cyvolio.appmarket.app.kankanVideo.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 解析JSON
 */
public class MessageDecodeUtil {

	/**
	 * Top-level key holding the API version in homepage and suggestion responses.
	 */
	static final String APIVERSION = "apiVersion";
	
	/*
	 * 视频详情
	 */
	
	public static KankanDetailPageInfo decoDetailPageInfo(String jsonStr) {
		// Required keys are id, tags, title, directorName, year, score, intro and poster; any
		// missing or mistyped one makes the method return null.
		KankanDetailPageInfo kankanDetailPageInfo = null;
		
		try {
			kankanDetailPageInfo = new KankanDetailPageInfo();
			
			JSONObject jsonData = new JSONObject(jsonStr);
			
			kankanDetailPageInfo.mId = jsonData.getInt("id");
			
			// Each tag is followed by a space, e.g. ["a","b"] becomes "a b "; an empty array
			// leaves "".
			kankanDetailPageInfo.mTagStr = "";
			// tag
			JSONArray jsonArray = jsonData.getJSONArray("tags");
			int iTemp = 0;
			for(iTemp = 0; iTemp < jsonArray.length(); iTemp++) {
				kankanDetailPageInfo.mTagStr += jsonArray.getString(iTemp);
				kankanDetailPageInfo.mTagStr += " ";
			}
			
			// title
			kankanDetailPageInfo.mTitleStr = jsonData.getString("title");
			// directorName 导演名
			kankanDetailPageInfo.mDirectorNameStr = jsonData.getString("directorName");
			// directors 导演
			try {
				// A missing or non-array directors key leaves an empty string instead of failing
				// the whole page.
				jsonArray = jsonData.getJSONArray("directors");
				kankanDetailPageInfo.mDirectorsStr = "";
				for(iTemp = 0; iTemp < jsonArray.length(); iTemp++) {
					kankanDetailPageInfo.mDirectorsStr += jsonArray.getString(iTemp);
					kankanDetailPageInfo.mDirectorsStr += " ";
				}
			} catch (JSONException e) {
				kankanDetailPageInfo.mDirectorsStr = "";
			}
			// actorName 演员名
			try {
				// Name and list share one try, so a missing actors array also blanks an actorName
				// that was already read.
				kankanDetailPageInfo.mActorNameStr = jsonData.getString("actorName");
				// actors 演员
				kankanDetailPageInfo.mActorsStr = "";
				jsonArray = jsonData.getJSONArray("actors");
				for(iTemp = 0; iTemp < jsonArray.length(); iTemp++) {
					kankanDetailPageInfo.mActorsStr += jsonArray.getString(iTemp);
					kankanDetailPageInfo.mActorsStr += " ";
				}
			} catch (Exception e) {
				kankanDetailPageInfo.mActorNameStr = "";
				kankanDetailPageInfo.mActorsStr = "";
			}
			// year
			kankanDetailPageInfo.mYearStr = jsonData.getString("year");
			// score 评分
			kankanDetailPageInfo.mScoreF = (float)jsonData.getDouble("score");
			// intro 简介
			kankanDetailPageInfo.mIntroStr = jsonData.getString("intro");
			// poster 图标
			kankanDetailPageInfo.mPosterStr = jsonData.getString("poster");
			
		} catch (Exception e) {
			kankanDetailPageInfo = null;
		}
		
		return kankanDetailPageInfo;
	}
	
	/*
	 * 首页
	 */
	
	static KankanHomepageInfo decodeHomepageInfo(String jsonStr) {
		// Requires apiVersion plus data.movies and data.channels, each item with its own required
		// keys; optional item keys fall back to the KankanItemInfo defaults.
		KankanHomepageInfo kankanHomepageInfo = null;
		
		try {
			
			kankanHomepageInfo = new KankanHomepageInfo();
			
			JSONObject jsonStart = new JSONObject(jsonStr);
			
			// A non-string apiVersion, such as a number, throws ClassCastException, which the
			// outer catch turns into a null result.
			kankanHomepageInfo.mAPIVersion = (String) jsonStart.get(APIVERSION);
			
			JSONObject jsonData = jsonStart.getJSONObject("data");
			
			// 滑动图片/滑动热点
			JSONArray jsonMovies = jsonData.getJSONArray("movies");
			int iTemp = 0;
			// Slide items need id, type, title and poster; score and label are not read, so they
			// stay 0 and "".
			for (iTemp = 0; iTemp < jsonMovies.length(); iTemp++) {
				JSONObject jsonMovie = jsonMovies.getJSONObject(iTemp);
				
				KankanItemInfo kankanItemInfo = new KankanItemInfo();
				
				kankanItemInfo.mId = jsonMovie.getInt("id");
				kankanItemInfo.mType = jsonMovie.getInt("type");
				kankanItemInfo.mTitleStr = jsonMovie.getString("title");
				kankanItemInfo.mIconUrlStr = jsonMovie.getString("poster");
				try {
					// A missing or non-numeric productId is caught here and reset to -1 instead of
					// failing the homepage.
					kankanItemInfo.mProductId = jsonMovie.getInt("productId");
				} catch (JSONException e) {
					kankanItemInfo.mProductId = -1;
				}
				try {
					kankanItemInfo.mPrice = jsonMovie.getDouble("price");
				} catch (JSONException e) {
					kankanItemInfo.mPrice = 0;
				}
				kankanHomepageInfo.mScrollImageInfos.add(kankanItemInfo);
			}
			
			JSONArray jsonChannels = jsonData.getJSONArray("channels");
			
			for (iTemp = 0; iTemp < jsonChannels.length(); iTemp++) {
				JSONObject jsonChannel = jsonChannels.getJSONObject(iTemp);
				
				KankanSectionInfo sectionInfo = new KankanSectionInfo();
				
				sectionInfo.mSectionTitleStr = jsonChannel.getString("title");
				sectionInfo.mSectionTypeStr = jsonChannel.getString("type");
				
				JSONArray jsonMoviesInChannel = jsonChannel.getJSONArray("movies");
				
				int iIndex = 0;
				// Channel items add optional score and label, each with its own default, so one
				// missing key affects only that field.
				for (iIndex = 0; iIndex < jsonMoviesInChannel.length(); iIndex++) {
					JSONObject jsonMovie = jsonMoviesInChannel.getJSONObject(iIndex);
					
					KankanItemInfo kankanItemInfo = new KankanItemInfo();
					
					kankanItemInfo.mId = jsonMovie.getInt("id");
					kankanItemInfo.mType = jsonMovie.getInt("type");
					kankanItemInfo.mTitleStr = jsonMovie.getString("title");
					kankanItemInfo.mIconUrlStr = jsonMovie.getString("poster");
					try {
						kankanItemInfo.mScore = jsonMovie.getDouble("score");
					} catch (JSONException e) {
						kankanItemInfo.mScore = 0;
					}
					
					try {
						kankanItemInfo.mLabelStr = jsonMovie.getString("label");
					} catch (JSONException e) {
						kankanItemInfo.mLabelStr = "";
					}
					
					try {
						kankanItemInfo.mProductId = jsonMovie.getInt("productId");
					} catch (JSONException e) {
						kankanItemInfo.mProductId = -1;
					}
					
					try {
						kankanItemInfo.mPrice = jsonMovie.getDouble("price");
					} catch (JSONException e) {
						kankanItemInfo.mPrice = 0;
					}
					
					sectionInfo.mSectionInfos.add(kankanItemInfo);
				}
				
				// Channels are appended in array order once all their items decode; one bad item
				// drops the whole homepage, not just that channel.
				kankanHomepageInfo.mSectionInfos.add(sectionInfo);
			}
			
		} catch (Exception e) {
			kankanHomepageInfo = null;
		}
		
		return kankanHomepageInfo;
	}
	
	/**
	 * 解析快看视频搜索联想结果信息
	 */
	public static KankanSearchAssociationInfo decodeKankanSearchAssociationInfo(String jsonStr) {
		// Requires data.items with id, type and title on each item; apiVersion is optional and
		// defaults to "" through optString.
		KankanSearchAssociationInfo info = null;
		
		try {
			info = new KankanSearchAssociationInfo();
			
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			info.mAPIVersion = jsonObject.optString(APIVERSION, "");
			
			// The list is created before data is read, but any later failure still returns null
			// rather than a partial list.
			info.mItemList = new ArrayList<KankanSearchAssociationInfo$KankanSearchAssociationItemInfo>();
			
			jsonObject = jsonObject.getJSONObject("data");
			
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				
				KankanSearchAssociationInfo$KankanSearchAssociationItemInfo itemInfo = new KankanSearchAssociationInfo$KankanSearchAssociationItemInfo();
				
				itemInfo.mID = jsonObject.getInt("id");
				itemInfo.mType = jsonObject.getInt("type");
				itemInfo.mTitle = jsonObject.getString("title");
				
				info.mItemList.add(itemInfo);
			}
		} catch (Exception e) {
			info = null;
		}
		
		return info;
	}
	
}
