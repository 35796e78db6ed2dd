/*
 * Holds static login helpers for the member area: flags and per-user timestamps in the private
 * SharedPreferences file named by TAG, the points a logged-in member can earn (from LoginHelper's
 * member type and level), a timestamped experience-page URL, and one shared popup for the
 * earn-point tip. hasToastEarnPointToday and setToastEarnPoint read and write the same per-user
 * key, so callers can limit the tip to once per local calendar day. The popup appears only while
 * canPopupWindowShow is true, and stays until removeLoginTipsPopWindow dismisses it.
 */
package com.cyvolio.appmarket.app.member.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.TimeZone;

public class LoginStaticUtil {
	public static final String TAG = "LoginStaticUtil";
	public static final String IS_USER_NEVER_LOGIN = "is_user_never_login";// 用户是否首次登录
	public static final String LASTEST_TOAST_TIME = "lastest_toast_time";// 上一次弹出popwindow的时间
	public static String MEMBER_EXPERIENCE_EXPLAIN_URL_PRE = "http://a.appmarket.example/html/experience/";;// 实验福利详情的URL
	
	private static PopupWindow loginTipPopupWindow = null;
	public static boolean canPopupWindowShow = false;// 是否允许popupwindow弹出

	
	/** 设置用户是否已登录 */
	public static void setUserLogin(boolean hasLogin) {
		SharedPreferences sp = XLMarketApplication.getInstance()
				.getSharedPreferences(LoginStaticUtil.TAG, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Storing false here makes getIsUserNeverLogin return false from then on, because its
		// default of true applies only while the key is absent.
		edit.putBoolean(IS_USER_NEVER_LOGIN, false);
		edit.commit();
	}

	/** 获取用户是否已登录过 */
	public static boolean getIsUserNeverLogin() {
		CommonUtil.log("test", "getIsUserNeverLogin");
		SharedPreferences sp = XLMarketApplication.getInstance()
				.getSharedPreferences(LoginStaticUtil.TAG, Context.MODE_PRIVATE);
		return sp.getBoolean(IS_USER_NEVER_LOGIN, true);
	}

	/** 获取登录用户可赚取的点数 */
	public static int getLoginUserEarnPoint() {
		// The result stays -1 when no user is logged in or the member type is none of 0 to 3.
		int nRet = -1;

		LoginHelper loginHelper = LoginHelper.getInstance();
		final boolean islogin = loginHelper.getIsLogged();

		int nMemberType = 0;
		if (islogin) {
			nMemberType = loginHelper.getMemberType();

			if (nMemberType == 0) { // 普通用户
				nRet = 2;
			} else if (nMemberType == 1) {// VIP
				// For example, a VIP (type 1) at level 3 earns 3 + 2 = 5 points, and an SVIP at
				// the same level earns 3 + 4 = 7.
				nRet = loginHelper.getLevel() + 2;
			} else if (nMemberType == 2
					|| nMemberType == 3) {// SVIP
				nRet = loginHelper.getLevel() + 4;
				}
			}
		return nRet;
	}

	/** 获取实验详情的URL */
	public static String getMemberExperienceExplainUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(MEMBER_EXPERIENCE_EXPLAIN_URL_PRE);
		// Appending the current millisecond time makes each call return a different URL.
		builder.append(String.valueOf(System.currentTimeMillis()));

		return builder.toString();
	}

	/** 是否刷新过 */
	public static boolean hasToastEarnPointToday(long aUserId) {
		SharedPreferences sp = CommonUtil.getContext().getSharedPreferences(TAG,
				Context.MODE_PRIVATE);

		// The key has the user id appended, so each user keeps a separate time; with none stored
		// the time is 0 and the check below returns false.
		long lastestTime = sp.getLong(LASTEST_TOAST_TIME + String.valueOf(aUserId), 0);
		long curTime = System.currentTimeMillis();

		long difTime = curTime - lastestTime;
		// Adding the local zone offset and taking the remainder of a day gives the milliseconds
		// elapsed since local midnight, for example 32,400,000 at 09:00.
		long timeLimit = (curTime + TimeZone.getDefault().getOffset(
				System.currentTimeMillis()))
				% 86400000L;

		// A last toast older than today's elapsed time happened before local midnight: at 09:00, a
		// toast 10 hours ago (36,000,000 ms) returns false, one 2 hours ago returns true.
		if (difTime > timeLimit) {
			return false;
		} else {
			return true;
		}
	}

	/** 设置刷新时间 */
	public static void setToastEarnPoint(long aUserId) {
		SharedPreferences sp = CommonUtil.getContext().getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		Editor et = sp.edit();
		et.putLong(LASTEST_TOAST_TIME + String.valueOf(aUserId),
				System.currentTimeMillis()).commit();
	}

	/** 显示会员赚点提示 */
	public static void showLoginTipsPopWindow(View v) {
		CommonUtil.log("test", "showLoginTipsPopWindow:begin");
		if (canPopupWindowShow) {
			// The popup is inflated once and reused, so later calls keep the view built from the
			// first anchor's context until it is removed.
			if (loginTipPopupWindow == null) {
				LayoutInflater inflater = LayoutInflater.from(v.getContext());
				View popUp = inflater
						.inflate(R.layout.marketcommon_tips_earnpoint_widget,
								null);
				loginTipPopupWindow = new PopupWindow(popUp,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			// Shows the tip just below the anchor, pulled up by 8dp converted to pixels.
			loginTipPopupWindow.showAsDropDown(v, 0, -CommonUtil.dip2px(
					CommonUtil.getContext(), 8));
			CommonUtil.log("test", "showLoginTipsPopWindow:end");
		}
	}

	/** 移除赚点提示 */
	public static void removeLoginTipsPopWindow() {
		if (loginTipPopupWindow != null) {
			loginTipPopupWindow.dismiss();
			// Clearing the reference makes the next show inflate a fresh popup.
			loginTipPopupWindow = null;
		}
	}

}
