/*
 * Keeps a map from an app key (title plus versionCode) to a StateInfo holding status text and icon
 * resource. The map is persisted as a JSON array in a file named state_cache under the directory
 * given by AppPathUtil. The constructor loads that file, falling back to an empty map. The
 * saveStateCache methods add entries, and saveStateToFile writes the whole map through a temporary
 * file, or deletes the file when the map is empty.
 */
package com.cyvolio.appmarket.app.tab.homepage;

import com.cyvolio.appmarket.app.config.AppPathUtil;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用状态缓存，提示状态显示,已安装、下载、提示升级等
 */
public class StateCacheManager {
	final static String TAG = "";

	/**
	 * Caps the list overload of saveStateCache; the check runs after each put, so one call stores
	 * up to 21 entries.
	 */
	final static int MAXSAVESIZE = 20;
	static final String SAVEPATH_STRING = "state_cache";

	/** 缓存每次显示的状态 */
	private HashMap mStateMap;

	public StateCacheManager() {
		// A missing or unreadable file gives null, which is replaced here by an empty map.
		mStateMap = getStateFromFile();
		
		if ( mStateMap == null) {
			mStateMap = new HashMap();
		}
	}

	/**
	 * 删除文件reset
	 */
	private void deleteFile() {
		String savePathString = getSavePath(SAVEPATH_STRING);
		File file = new File(savePathString);
		if (file.exists()) {
			file.delete();
		}

	}

	private static String getSaveDir() {
		return AppPathUtil.getHomePageStateCacheDir();
	}

	/**
	 * 根据文件名生成保存路径
	 */
	private static String getSavePath(String baseUrl) {
		// Joins the cache directory and the file name, adding "/" when the directory lacks one;
		// any exception yields null.
		String savePath = null;
		try {
			String saveDir = getSaveDir();

			if (!saveDir.endsWith("/")) {
				saveDir = String.valueOf(saveDir) + "/";
			}
			savePath = String.valueOf(saveDir)
					+ baseUrl;

			CommonUtil.log(TAG, "getSavePath md5, success! savePath = "
					+ savePath);
		} catch (Exception e) {
			CommonUtil.log(TAG, "getSavePath md5, error!");
			savePath = null;
		}

		return savePath;
	}

	/**
	 * 清掉mStateMap
	 */
	public void clearMap() {
		mStateMap.clear();
	}

	/**
	 * 获取缓存的状态，为空时从文件读取
	 */
	public HashMap getStateCache() {

		// Reads the file only when the map is null; the result can still be null if the file is
		// missing or cannot be parsed.
		if (mStateMap == null) {
			mStateMap = getStateFromFile();
		}
		return mStateMap;
	}

	
	/**
	 * 从本地保存的文件中读出
	 */
	public HashMap getStateFromFile() {

		// Returns null for a missing file or for any read or parse failure, so callers must treat
		// null as no cache.
		try {
			String savePath = getSavePath(SAVEPATH_STRING);
			File file = new File(savePath);
			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(file);

				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();

				String encoding = "UTF-8";
				String data = EncodingUtils.getString(buffer, encoding);

				HashMap dataMap = new HashMap();

				// Every element needs id, state and stateResource; a missing key throws, and the
				// whole load returns null.
				JSONArray array = new JSONArray(data);

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					StateInfo StateInfo = new StateInfo();
					StateInfo.mID = obj.getString("id");
					StateInfo.mState = obj.getString("state");
					StateInfo.mStateResource = obj
							.getInt("stateResource");

					// A later duplicate id replaces the earlier entry.
					dataMap.put(StateInfo.mID, StateInfo);
				}

				return dataMap;
			}

		} catch (Exception e) {
			return null;
		}
		return null;

	}

	/**
	 * 判断mStateMap是否有数据contain这个data
	 */
	public boolean isDataContain(String resPath, StateInfo data) {
		// With data null, only the presence of a stored entry is checked; otherwise the stored
		// entry must match data by isEqual. A null resPath gives false.
		if (resPath != null) {
			if (data == null) {
				if (mStateMap.get(resPath) != null) {
					return true;
				}
			} else {
				StateInfo StateInfo = (StateInfo) mStateMap.get(resPath);
				if (StateInfo != null) {
					if (StateInfo.isEqual(data)) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	
	/**
	 * 保存listview数据,
	 */
	public void saveStataCache(AppInfo appinfo, InfoStateData data) {
		StateInfo StateInfo = new StateInfo();

		// Uses the same key format as InfoStateData.InfoID, title followed by versionCode.
		StateInfo.mID = appinfo.title + appinfo.versionCode;
		StateInfo.mState = data.mState;
		StateInfo.mStateResource = data.mStateDrawableResource;

		mStateMap.put(StateInfo.mID, StateInfo);

	}


	/**
	 * 保存一个应用的状态到hashmap
	 */
	public void saveStateCache(String appInfoID, String state,
			int stateResource) {
		StateInfo StateInfo = new StateInfo();

		StateInfo.mID = appInfoID;
		StateInfo.mState = state;
		StateInfo.mStateResource = stateResource;

		mStateMap.put(StateInfo.mID, StateInfo);
	}

	public void saveStateCache(List appinfos, List stateDatas) {
		// The two lists are paired by index; when their sizes differ, nothing is stored.
		if (stateDatas != null && stateDatas.size() != 0 && appinfos != null) {
			if (appinfos.size() != stateDatas.size()) {

			} else {
				HashMap newDataMap = new HashMap();

				StateInfo StateInfo;
				InfoStateData data;
				AppInfo appinfo;
				int countSize = stateDatas.size();
				for (int i = 0; i < countSize; i++) {
					StateInfo = new StateInfo();
					data = (InfoStateData) stateDatas.get(i);
					appinfo = (AppInfo) appinfos.get(i);

					StateInfo.mID = appinfo.title + appinfo.versionCode;
					StateInfo.mState = data.mState;
					StateInfo.mStateResource = data.mStateDrawableResource;

					newDataMap.put(StateInfo.mID, StateInfo);
					if (i >= MAXSAVESIZE) {
						break;
					}
				}

				// Merged into the existing map, so keys not in this batch are kept.
				mStateMap.putAll(newDataMap);
			}
		}

	}

	/**
	 * 保存当前page到file
	 */
	public void saveStateToFile() {

		// An empty map removes the file instead of writing an empty array.
		if (mStateMap == null || mStateMap.size() == 0) {
			deleteFile();
		} else {

			HashMap StateMap = mStateMap;

			saveStateToFile(StateMap);

		}

	}



	/**
	 * 将状态写入文件，先写临时文件再改名
	 */
	public boolean saveStateToFile(HashMap dataMap) {

		try {
			JSONArray array = new JSONArray();

			Set set = dataMap.entrySet();
			Iterator iterator = set.iterator();
			Map.Entry entry = null;
			StateInfo pageData;

			int i = 0;
			while (iterator.hasNext()) {
				entry = (Map.Entry) iterator.next();
				pageData = (StateInfo) entry.getValue();
				JSONObject obj = new JSONObject();
				obj.put("id", pageData.mID);
				obj.put("state", pageData.mState);
				obj.put("stateResource", pageData.mStateResource);
				array.put(i, obj);
				i++;
			}

			// The old file and any leftover .tmp file are deleted first; the JSON is written to
			// the .tmp file, which is then renamed to the final name. Any exception returns false.
			String savePath = getSavePath(SAVEPATH_STRING);
			String tmpPath = String.valueOf(savePath) + ".tmp";

			File savePathFile = new File(savePath);
			File tmpPathFile = new File(tmpPath);

			if (savePathFile.exists()) {
				savePathFile.delete();
			}

			if (tmpPathFile.exists()) {
				tmpPathFile.delete();
			}

			FileOutputStream outputStream = new FileOutputStream(tmpPathFile);
			outputStream.write(array.toString().getBytes());
			outputStream.flush();
			outputStream.close();

			savePathFile = new File(savePath);
			tmpPathFile = new File(tmpPath);

			tmpPathFile.renameTo(savePathFile);

			return true;
		} catch (Exception e) {
		}
		return false;

	}

	/**
	 * Cache数据
	 */
	public class StateInfo {
		String mID;

		String mState;
		int mStateResource;

		/**
		 * Compares id and state ignoring case, and the resource id exactly; mID and mState of data
		 * must be non-null.
		 */
		public boolean isEqual(StateInfo data) {
			if (data.mID.equalsIgnoreCase(this.mID)
					&& data.mState.equalsIgnoreCase(mState)
					&& data.mStateResource == mStateResource) {
				return true;
			}
			return false;
		}

	}
}
