/*
 * Keeps search keywords in the "search_history" preferences, each keyword a key with its save time
 * in milliseconds as the value. putHistory writes or refreshes an entry. Both getHistory forms
 * read every entry, delete any they pass that is older than seven days, and return up to ten live
 * ones as SearchHistory items titled with the keyword. The one-argument form orders them newest
 * first, while the prefix form keeps the map's own order.
 */
package com.cyvolio.appmarket.app.search;

import android.content.Context;

import com.cyvolio.appmarket.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class HistoryHelper {

	static List getHistory(Context context){
		int DISPLAY_COUNT = 10;
		List historyList = new ArrayList();
		Map<String, String> map = SharedPrefsUtil.getAllPreferences(context, "search_history"); 
		// Copied into a list so the entries can be sorted.
		List<Map.Entry<String, String>> infos = new ArrayList<Entry<String, String>>(map.entrySet()); 


		//按保存时间倒序排列
		Collections.sort(infos, new Comparator<Map.Entry<String, String>>() { 
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) { 
				// Negating the comparison of the stored time strings puts the newest save first.
				return -(o1.getValue()).compareTo(o2.getValue());
			} 
		}); 

		//取最新的前N条未过期记录
		int count = 0;
		Iterator iter = infos.iterator();
		while (iter.hasNext()) {
			Entry<String, String> item = (Entry<String, String>)iter.next();
			// Only live entries count toward the ten, and the loop stops at the tenth, so expired
			// entries further down stay stored until a later call reaches them.
			if(isExpired(item.getValue())){
				//remove expired item
				removeHistory(context, item.getKey());
				continue;
			}
			SearchHistory history = new SearchHistory();
			history.title = item.getKey();
			historyList.add(history);
			count++;
			if(count == DISPLAY_COUNT){
				break;
			}
		}

		return historyList;
	}

	
	/**
	 * 从搜索历史中取出以关键字开头的未过期记录，最多N条
	 * @param context
	 * @param matchString
	 * @return SearchHistory列表
	 */
	static List getHistory(Context context,String matchString){
		// A null prefix falls back to the sorted, unfiltered list.
		if(matchString==null)return getHistory(context);
		int DISPLAY_COUNT = 10;
		List historyList = new ArrayList();
		Map<String, String> map = SharedPrefsUtil.getAllPreferences(context, "search_history"); 


		int count = 0;
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> item = (Entry<String, String>)iter.next();
			if(isExpired(item.getValue())){
				//remove expired item
				removeHistory(context, item.getKey());
				continue;
			}
			if(!isMatch(matchString,item.getKey())){
				continue;
			}
			SearchHistory history = new SearchHistory();
			history.title=item.getKey();
			historyList.add(history);
			count++;
			if(count == DISPLAY_COUNT){
				break;
			}
		}

		return historyList;
	}
	
	private static boolean isExpired(String time){
		// A value that is not a decimal long makes Long.valueOf throw NumberFormatException.
		Long savedTime = Long.valueOf(time);
		Calendar calendar = Calendar.getInstance();
		Long now = calendar.getTime().getTime();
		calendar.setTime(new java.util.Date(savedTime));
		// An entry expires seven calendar days after its save. One saved on the 1st at 09:00 is
		// live until the 8th at 09:00 and expired any time after that.
		calendar.add(Calendar.DAY_OF_MONTH,7);
		Long expireTime = calendar.getTime().getTime();
		if(now>expireTime)return true;
		return false;
	}
	
	private static boolean isMatch(String s, String item){
		// The prefix test is case-sensitive, and an empty prefix matches every keyword.
		if(item.startsWith(s))
		{
				return true;
		}
		return false;
	}

	public static void putHistory(Context context, String keyWord){
		// Saving an existing keyword again overwrites its time, which moves it to the front and
		// restarts its seven days.
		SharedPrefsUtil.putPreference(context, "search_history", keyWord, String.valueOf(new Date().getTime()));
	}

	static void removeHistory(Context context, String keyWord){
		SharedPrefsUtil.removePreference(context, "search_history", keyWord);
	}
	
}
