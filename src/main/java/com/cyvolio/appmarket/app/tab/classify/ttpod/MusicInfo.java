/*
 * Holds one song's metadata and converts it to and from a flat JSONObject whose keys match the
 * field names. Both converters return null for null input or when any step throws.
 */
package com.cyvolio.appmarket.app.tab.classify.ttpod;

import org.json.JSONObject;

/**
 * 边听边打的音乐格式信息
 * 
 */
public class MusicInfo {

	public static final String TAG = "MusicInfo";

	/** ttpod */
	public String from;
	/** 歌曲地址 */
	public String url;
	/** 歌手的名字 */
	public String singer;
	/** 歌曲名 */
	public String songName;
	/** 歌曲所在的专辑名 */
	public String songAlbum;
	/** 歌曲时长 */
	public int songDuration;
	/** 歌曲文件大小 */
	public long songSize;
	/** 音乐质量 */
	public int songQuality;

	// 解析json数据
	public static MusicInfo decodeJson(JSONObject jobj) {
		MusicInfo info = null;
		if (jobj != null) {
			try {
				info = new MusicInfo();
				// optString, optInt and optLong do not throw on missing keys: a missing string
				// becomes an empty string and a missing number becomes 0, so a partial object
				// still decodes.
				info.from = jobj.optString("from");
				info.url = jobj.optString("url");
				info.singer = jobj.optString("singer");
				info.songName = jobj.optString("songName");
				info.songAlbum = jobj.optString("songAlbum");
				info.songDuration = jobj.optInt("songDuration");
				info.songSize = jobj.optLong("songSize");
				info.songQuality = jobj.optInt("songQuality");
			} catch (Exception e) {
				info = null;
			}
		}
		return info;
	}

	public static JSONObject encodeJson(MusicInfo data) {
		JSONObject jobj = null;
		if (data != null) {
			try {
				jobj = new JSONObject();
				// JSONObject.put with a null value removes the key, so a null field is omitted
				// here and comes back as an empty string after decodeJson.
				jobj.put("from", data.from);
				jobj.put("url", data.url);
				jobj.put("singer", data.singer);
				jobj.put("songName", data.songName);
				jobj.put("songAlbum", data.songAlbum);
				jobj.put("songDuration", data.songDuration);
				jobj.put("songSize", data.songSize);
				jobj.put("songQuality", data.songQuality);
			} catch (Exception e) {
				jobj = null;
			}
		}
		return jobj;
	}

}
