/*
 * Caches HTTP response entries at two levels, both keyed by the trimmed URL. In memory it keeps
 * soft references in a static map guarded by the class lock. On disk it keeps one JSON file per
 * URL, named by the uppercase hex MD5 of the trimmed URL, in the app's HTTP cache directory.
 * getCached tries memory, then disk, and moves disk hits into memory. put writes to both levels
 * and remove clears both. isFresh decides expiry separately from the entry's age and the current
 * network type.
 */
package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.app.config.AppPathUtil;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class HttpProtocolCache {

	/**
	 * Maps a trimmed URL to a SoftReference of a CacheEntry. Access is guarded by the class lock.
	 */
	private static HashMap memoryCache = new HashMap();

	/**
	 * A disk hit is put back into memory so the next lookup skips the file read. A miss at both
	 * levels returns null.
	 */
	public static CacheEntry getCached(String url) {
		CacheEntry entry = getFromMemory(url);

		if (null == entry) {
			entry = readFromFile(url);

			if (null != entry) {
				putInMemory(entry);
			}
		}

		return entry;
	}

	/**
	 * Each byte is masked to 0..255 and padded to two digits: byte -1 gives "ff" and byte 10 gives
	 * "a", padded to "0a". The whole string is then uppercased, giving "FF" and "0A".
	 */
	private static String toHex(byte[] ba) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ba.length; i++) {
			String s = Integer.toHexString(0xFF & ((byte) ba[i]));
			if (s.length() == 1)
				sb.append("0").append(s);
			else
				sb.append(s);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * 清空磁盘里http请求的cache
	 * 
	 * */
	public static void clearDiskCache() {
		// Only the disk files are removed. Entries already in memoryCache are still returned by
		// getCached.
		File cacheDir = new File(AppPathUtil.getHttpCacheDir());
		if (cacheDir.isDirectory()) {
			CommonUtil.deleteDir(cacheDir);
		}
	}

	public static void put(CacheEntry entry) {
		// Memory is updated first. A disk write that fails is swallowed inside writeToFile,
		// leaving the entry cached in memory only.
		putInMemory(entry);
		writeToFile(entry);
	}

	private static String getCacheDir() {
		return AppPathUtil.getHttpCacheDir();
	}

	public static void remove(String url) {
		String key = url.trim();
		synchronized (HttpProtocolCache.class) {
			memoryCache.remove(key);
		}
		// getSavePath trims the URL too, so the file it finds matches the memory key just removed.
		String savePath = getSavePath(url);
		File file = new File(savePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 判断缓存是否在有效期内
	 * 
	 * @param entry
	 * @return true => 有效 <br>
	 *         false => 无效
	 */
	public static boolean isFresh(CacheEntry entry) {
		// Take an entry made 45 minutes ago. It is past the first 30-minute window, so the network
		// type decides: type 0 keeps it (under 24 hours), type 1 drops it (over 30 minutes), types
		// 2 to 4 keep it (under 1 hour), and any other type drops it. An entry dated after now is
		// never fresh.
		long oneHoure = 30 * 60 * 1000;
		boolean fresh = false;

		long now = System.currentTimeMillis();

		if (now < entry.generatedTime) {
			// 系统时间错误的情况下, 生成的cache时间会比当前系统时间后
			fresh = false;
		} else if (now <= entry.generatedTime + oneHoure) {
			// 30分钟
			fresh = true;
		} else {
			// 超出默认有效期(30分钟), 按网络状态决定有效期
			switch (NetworkUtil.getNetworkType(CommonUtil.getContext())) {
			case 0:
				// 24小时的缓存
				if (now <= entry.generatedTime + 24 * 60 * 60 * 1000) {
					fresh = true;
				}
				break;
			case 1:
				// 30分钟的缓存
				if (now <= entry.generatedTime + oneHoure) {
					fresh = true;
				}
				break;
			case 2:
			case 3:
			case 4:
				// 一个小时的缓存
				if (now <= entry.generatedTime + 60 * 60 * 1000) {
					fresh = true;
				}
				break;
			default:
				fresh = false;
				break;
			}
		}

		return fresh;
	}

	private static synchronized CacheEntry getFromMemory(String url) {
		String key = url.trim();
		SoftReference sf = (SoftReference) memoryCache.get(key);
		if (sf != null) {
			if (sf.get() != null) {
				CacheEntry entry = (CacheEntry) sf.get();
				return entry;
			} else {
				// When the garbage collector has cleared the referent, the stale key is removed so
				// the map does not keep dead entries.
				memoryCache.remove(key);
			}
		}
		return null;
	}

	private static synchronized void putInMemory(CacheEntry entry) {
		String key = entry.url.trim();

		memoryCache.put(key, new SoftReference(entry));
	}

	private static String getSavePath(String url) {
		String savePath = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			String encodeStr = toHex(md.digest(url.trim().toString()
					.getBytes("utf-8")));

			String savePar = getCacheDir();
			// The directory may come with or without a trailing slash, so one is added before the
			// file name is joined.
			if (!savePar.endsWith("/")) {
				savePar = savePar + "/";
			}

			savePath = savePar + encodeStr;
			CommonUtil.log("HttpProtocolCache", "getSavePath md5, success! savePath = "
					+ savePath);
		} catch (Exception e) {
			CommonUtil.log("HttpProtocolCache", "getSavePath md5, error!");
			return null;
		}
		return savePath;
	}

	private static void writeToFile(CacheEntry entry) {
		try {
			JSONObject json = new JSONObject();
			json.put("url", entry.url);
			json.put("content", entry.content);
			json.put("contentHash", entry.contentHash);
			json.put("generatedTime", entry.generatedTime);

			String savePath = getSavePath(entry.url);
			// The JSON is written to a .tmp file and then renamed, so the final path only holds
			// complete content. The old file is deleted first, so between deletion and rename a
			// lookup finds no entry rather than half a file.
			String tmpPath = savePath + ".tmp";

			File savefile = new File(savePath);
			File tmpFile = new File(tmpPath);
			if (savefile.exists()) {
				savefile.delete();
			}
			if (tmpFile.exists()) {
				tmpFile.delete();
			}

			FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
			try {
				fileOutputStream.write(json.toString().getBytes());
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
			savefile = new File(savePath);
			tmpFile = new File(tmpPath);
			tmpFile.renameTo(savefile);
		} catch (Exception e) {

		}
	}

	private static CacheEntry readFromFile(String url) {
		CacheEntry entry = null;

		try {
			String savePath = getSavePath(url);
			File saveFile = new File(savePath);

			if (saveFile.exists()) {

				FileInputStream inputStream = new FileInputStream(saveFile);
				byte[] buf;
				try {
					// available() is taken as the whole file length and read in one call. A file
					// with a missing field or bad JSON throws, the exception is swallowed, and the
					// call returns null like a miss.
					int length = inputStream.available();
					buf = new byte[length];
					inputStream.read(buf);
				} finally {
					inputStream.close();
				}
				String jsonStr = EncodingUtils.getString(buf, "UTF-8");

				CacheEntry cache = new CacheEntry();
				JSONObject json = new JSONObject(jsonStr);
				cache.url = json.getString("url");
				cache.content = json.getString("content");
				cache.contentHash = json.getString("contentHash");
				cache.generatedTime = json.getLong("generatedTime");

				entry = cache;
			}

		} catch (Exception e) {

		}

		return entry;
	}
}
