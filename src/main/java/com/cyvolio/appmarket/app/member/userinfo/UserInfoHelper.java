/*
 * Static helpers for the member screens: formatting a date string with a separator, mapping a
 * level and membership type to an icon resource, and converting between experience score and
 * level.
 */
package com.cyvolio.appmarket.app.member.userinfo;

/**
 *  用户信息的帮助类
 * 
 */
public class UserInfoHelper {
	/**
	 * Type codes passed as the vipType argument of getVipLevelIcon.
	 */
	public static final int VIP = 1;
	public static final int PLATINUM = 2;
	public static final int DIAMOND = 3;
	public static final int NORMAL = 4;
	public static final int EXPERIENCE = 5;

	/**
	 *  获取接口用日期
	 * @param day 日期   20140820
	 * @param mark 分隔符
	 * @return 例如分隔符为"-"时返回 2014-08-20
	 */
	public static String getFormatData(String day, String mark) {
		String year = "";
		String month = "";
		String date = "";
		// Any input of seven or more characters is split 4/2/rest; shorter, empty or null input
		// gives two separators with empty parts.
		if (day != null && !"".equals(day) && day.length() > 6) {
			year = day.substring(0, 4);
			month = day.substring(4, 6);
			date = day.substring(6, day.length());
		}
		return year + mark + month + mark + date;
	}

    /**
     * 获得指定级别的会员图标
     * @param level 会员的级别
     * @param vipType 会员的VIP类型
     * @return 图标的资源id
     */
	public static int getVipLevelIcon(int level, int vipType) {
		int[] arr_id = new int[] { 2130837780, 2130837781,
				2130837782, 2130837783,
				2130837784, 2130837785,
				2130837702, 2130837703,
				2130837704, 2130837705,
				2130837706, 2130837707,
				2130837708, 2130837576,
				2130837577, 2130837578,
				2130837579, 2130837580,
				2130837581, 2130837582, };
		int id = 2130837788;
		// VIP reads index level-1, PLATINUM level+5, DIAMOND level+12; levels below 1 and the
		// EXPERIENCE type keep the default id.
		if (level >= 1) {
			switch (vipType) {
			case VIP:
				id = arr_id[level - 1];
				break;
			case PLATINUM:
				id = arr_id[(level - 1) + 6];
				break;
			case DIAMOND:
				id = arr_id[(level - 1) + 6 + 7];
				break;
			case NORMAL:
				id = 2130837779;
				break;
			case EXPERIENCE:
				break;
			default:
				id = 2130837779;
			}
		}
		return id;
	}

	public static int levelToScore(int level) {
		// Score needed to leave the given level: levelToScore(1) = 50*2*5 = 500.
		return 50 * (level + 1) * ((level + 1) + 3);
	}

	public static int scoreToLevel(int score) {
		int i = 0;
		// Finds the first i whose threshold 50*i*(i+3) exceeds score; 250 stops at i=2 (threshold
		// 500) and returns level 1. Scores below 200 return 0.
		for (i = 0; score >= i * 50 * (i + 3); i++)
			;
		return (i > 1) ? i - 1 : 0;
	}
}
