/*
 * Reads, removes and writes entries of a named private SharedPreferences file, opening the file
 * anew on each call.
 */
package com.cyvolio.appmarket.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * SharedPreferences工具类
 */
public class SharedPrefsUtil {

	/**
	 * 得到指定SharedPreferences文件中所有的数据
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static TreeMap getAllPreferences(Context context, String fileName) {
		TreeMap map_all = new TreeMap();
		SharedPreferences prefs = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		Map allMap = prefs.getAll();
		Iterator iterator = allMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry object = (Entry) iterator.next();
			// Every value, whatever its stored type, becomes a string through toString, and the
			// TreeMap orders the entries by key.
			map_all.put((String) object.getKey(), object.getValue().toString());
		}

		return map_all;
	}

	/**
	 * 从指定的SharedPreferences文件中删除某项参数
	 * 
	 * @param context
	 * @param fileName
	 * @param key
	 */
	public static void removePreference(Context context, String fileName,
			String key) {
		SharedPreferences prefs = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE); // 取得SharedPreferences文件
		// commit writes synchronously; its boolean result is not checked.
		prefs.edit().remove(key).commit(); // 删除某项参数
	}

	/**
	 * 写某项参数到指定的SharedPreferences文件中
	 * 
	 * @param context
	 * @param fileName
	 * @param key
	 * @param value
	 */
	public static void putPreference(Context context, String fileName,
			String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE); // 取得SharedPreferences文件
		SharedPreferences.Editor editor = prefs.edit(); // 获得Editor编辑
		// Values are stored as strings, the same form getAllPreferences returns.
		editor.putString(key, value); // 把值放入Editor
		editor.commit(); // 把内容写回SharedPreferences文件
	}
}
