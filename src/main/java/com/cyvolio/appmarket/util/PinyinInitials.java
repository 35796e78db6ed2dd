/*
 * Builds a string of pinyin initials from Chinese text, one output character per input character.
 */
package com.cyvolio.appmarket.util;

public class PinyinInitials {
		
		public static String toPinyinInitials(String str) {
			String convert = "";
			for (int j = 0; j < str.length(); j++) {
				char word = str.charAt(j);
				String pinyinArray[] = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(word);
				// A character with no pinyin reading is kept as it is, and one with several
				// readings uses the first: "微信A" gives "wxA".
				if (pinyinArray != null) {
					convert += pinyinArray[0].charAt(0);
				} else {
					convert += word;
				}
			}
			return convert;
		}

}
