/*
 * Keeps the signed-in member's session for the app as one shared instance, reached through
 * getInstance. It sends login, logout, refresh, ping and cancel requests to DownloadEngine on a
 * single shared member thread, and takes the answers back through the on…Completed callbacks.
 * Those callbacks move onto the main thread, update the in-memory session fields and notify the
 * registered observer lists. A login completes in two steps: the login answer first, then a
 * diamond query, and observers hear the result only after the second step. The user name, the
 * stored password hash, the auto-login flag, the last profile values and per-user daily counters
 * are kept in the "login" preferences file.
 */
package com.cyvolio.appmarket.app.member.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.member.userinfo.DiamondQueryRunnable;
import com.cyvolio.appmarket.app.member.userinfo.DiamondTasteInfo;
import com.cyvolio.appmarket.app.member.userinfo.UserInfoActivity;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.downloadengine.DownloadEngine;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.NetworkUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class LoginHelper {
	public static final String TAG = "LoginHelper";

	/**
	 * Retry limit for failed logins in onUserLoginCompleted; error codes 2 and 3 set the counter
	 * straight to this value so that no retry follows them.
	 */
	private static final int AUTOLOG_RETRY_TIMES = 0;

	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile LoginHelper mInstance = null;

	/**
	 * Created once by getLoginThread; every post… method and reportDownloadfile hand their
	 * Runnables to this thread.
	 */
	private static MemberThread sLoginThread;

	/**
	 * mIsLogged is what callers see; mIsLogSuccess holds the result of the latest login answer
	 * until setLogStateCompleted copies it across.
	 */
	private boolean mIsLogged = false;
	private boolean mIsLogSuccess = false;

	/**
	 * Points added per created app task by onAppTaskCreateSuccess, which adds them only while
	 * today's counter is below FAKE_ACCOUNT_LIMIT; from 0 the counter goes 0, 5, …, 45, 50 and
	 * then stops.
	 */
	private static final int FAKE_ACCOUNT = 5;
	private static final int FAKE_ACCOUNT_LIMIT = 50;

	protected boolean mIsLogging;

	/**
	 * Set by cancelLogin. If it is set when the diamond query returns, the session is wiped
	 * instead of being reported. Each new login attempt clears it.
	 */
	boolean mLoginCancelFlag;

	/**
	 * Becomes true once a login answer has been handled, in both the success and the failure
	 * branch. Portrait updates are applied only after that point.
	 */
	private boolean mIsLoginCallbacked;

	private int mLevel = 0;

	private int mCurrentAccount = 0;

	private int mPaidId = 0;

	private boolean mHavePaidSuccess = false;

	private int mMemberType = LoginStateManager.MEMBER_TYPE_NORMAL;

	private String mUserNickName = null;

	private String mSessionId = null;

	private String mPortaitPath = null;

	private String mExpireDate = null;

	private long mUserId = 0;

	/**
	 * Status code of the last diamond query: 200 allows a taste trial, 301–310 means a message
	 * should be shown, and 1 means no query ran.
	 */
	int mDiamondQueryResult = 0;

	String mDiamondMessage = null;

	int mTrialState = 0;

	String mTrialMessage = null;

	int mTrialDay = 0;

	String mTrialEndDay = null;

	boolean mIsOldTasteDiamond = false;

	int mTasteDay = 0;

	int mActiveDay = 0;

	private String mJumpkey = null;

	boolean mIsQueryDiamond = false;
	private boolean mIsUnionLogin = false;
	private int mUnionLoginKind = -1;

	private SharedPreferences sp = XLMarketApplication.getInstance()
			.getSharedPreferences("login", Context.MODE_PRIVATE);

	private DiamondQueryRunnable mDiamondQueryRunnable = new DiamondQueryRunnable();

	private List mRefreshUserInfoObservers = new ArrayList();
	private List mQueryHighSpeedChannelFluxObservers = new ArrayList();
	List mLoginObservers = new ArrayList();
	private List mLoggingStateChangedObservers = new ArrayList();
	private List mLogoutObservers = new ArrayList();

	/**
	 * -1 means no payment is in progress. onCompletedRefreshUserInfo moves 0 to 1 when the refresh
	 * brings nothing new, and moves 0 or 1 to 2 when the member data changed.
	 */
	private int mPaymentState = -1;
	/**
	 * Snapshot taken by refreshUserInfo before a refresh, so that onCompletedRefreshUserInfo can
	 * tell whether the new values differ.
	 */
	private int mOldDiamondMemberType = LoginStateManager.MEMBER_TYPE_NORMAL;
	private String mOldExpireDate = null;
	private int mOldLevel = 0;
	private int mOldPaidId = 0;
	private boolean mDialogIsShowing = false;


	private boolean mLogoutByUser;
	private LoginViewActivity mLoginViewActivity;
	private int mAutoLogCount = 0;
	private PulseRunnable mPulseRunnable = null;
	LoginCompletedListener mLoginCompletedLsr;
	private LoginUtil.LoginWithoutGuiListener mLoginWithoutGuiListener;

	boolean mIsAutoLog;
	private LoginInputDialog loginDialog;

	/**
	 * Makes sure the shared member thread is running before any request is posted to it.
	 */
	public LoginHelper() {
		getLoginThread();
	}

	/**
	 * Reads today's counter and writes it back increased by delta. A counter stored before local
	 * midnight reads as 0, so it restarts at delta.
	 */
	private void addFakeAccount(int delta) {
		storeFakeDownloadAccount(getFakeDownloadAccount() + delta);
	}

	/**
	 * Points depend only on the member type plus the level: a normal member gets 2 at any level,
	 * VIP level 3 gets 5, and platinum or diamond level 2 gets 6. Unknown types fall back to 2.
	 */
	public static int calPoints(int memberType, int level) {
		int points = 2;
		switch (memberType) {
		case LoginStateManager.MEMBER_TYPE_VIP:
			points = 2 + level;
			break;

		case LoginStateManager.MEMBER_TYPE_PLATINUM:
		case LoginStateManager.MEMBER_TYPE_DIAMOND:
			points = 4 + level;
			break;
		}

		return points;
	}

	private int getCurrentAccountFromSp() {
		return sp.getInt("current_account", 0);
	}

	/**
	 * The outer check avoids locking once the instance exists; the inner check stops two threads
	 * from both creating it.
	 */
	public static LoginHelper getInstance() {
		if (mInstance == null) {
			synchronized ("LoginHelper") {
				if (mInstance == null) {
					mInstance = new LoginHelper();
				}
			}
		}

		return mInstance;
	}

	public static MemberThread getLoginThread() {
		if (sLoginThread == null) {
			sLoginThread = new MemberThread();
			sLoginThread.start();
		}

		return sLoginThread;
	}

	/**
	 * Handles error code 2. It wipes the session and every stored value for the user, including
	 * the auto-login flag and the daily counter.
	 */
	private void onLoginUserNotExist() {
		cleanUserData();
		storeUserName(null);
		storeLastLevel(0);
		storeCurrentAccount(0);
		storeLastIsVip(false);
		storeLastIsDiamondMember(false);
		storeLastPortaitPath(null);
		storeLastUserNickName(null);
		storeUserPassword(null);
		storeAutoLogWhenLaunch(false);
		storeFakeDownloadAccount(0);
	}

	/**
	 * Does nothing unless a session is active. getInstance() runs first, which guarantees that
	 * sLoginThread has been created before it is used.
	 */
	public static void reportDownloadfile(final long mFileSize, final String cid,
			final String downloadUrl, final int urlLength) {
		if (getInstance().getIsLogged()) {
			sLoginThread.postRunnable(new Runnable() {
				public void run() {
					DownloadEngine.reportDownloadfile(mFileSize, cid, downloadUrl, urlLength);
				}
			});
		}
	}

	/**
	 * Ends a login attempt. The public logged-in flag changes only here, once the whole answer has
	 * been processed.
	 */
	private void setLogStateCompleted() {
		mIsLogged = mIsLogSuccess;
		mIsLogging = false;
		CommonUtil.log("login", "mIsLogging-to-false");
	}

	/**
	 * Raises the daily counter of the current user by delta and shows a toast that includes delta.
	 */
	public static void showAddFakeAccountToast(Context context, int delta) {
		LoginHelper.getInstance().addFakeAccount(delta);
		CustomToast.showSmileIconToast(context, "\u4e0b\u8f7d\u589e\u52a0\u7ecf\u9a8c"
				+ delta + "\u70b9", Toast.LENGTH_SHORT);
	}

	final void storeAutoLogWhenLaunch(boolean autoLog) {
		sp.edit().putBoolean("auto_log_when_launch", autoLog).commit();
	}

	private void storeCurrentAccount(int account) {
		sp.edit().putInt("current_account", account).commit();
	}

	/**
	 * Key is the user id as text; the current time is stamped with the value so that reads can
	 * discard counters from earlier days.
	 */
	private void storeFakeDownloadAccount(int fakeAccount) {
		storeFakeDownloadAccountByUserid(mUserId + "", fakeAccount);
	}

	private void storeLastIsDiamondMember(boolean isDiamond) {
		sp.edit().putBoolean("is_diamond", isDiamond).commit();
	}

	private void storeLastIsVip(boolean isVip) {
		sp.edit().putBoolean("is_vip", isVip).commit();
	}

	private void storeLastLevel(int level) {
		sp.edit().putInt("level", level).commit();
	}

	private void storeLastPortaitPath(String portaitPath) {
		sp.edit().putString("portait", portaitPath).commit();
	}

	private void storeLastUserNickName(String nickName) {
		sp.edit().putString("nickName", nickName).commit();
	}

	/**
	 * Stores the lower-cased digest from CommonUtil.md5, never the plain password. Null removes
	 * the entry, which makes userLoginWithStoredInfo skip logging in.
	 */
	final void storeUserPassword(String password) {
		if (password != null) {
			String str = CommonUtil.md5(password);
			str = str.toLowerCase();
			sp.edit().putString("userPwd", str).commit();
		} else {
			sp.edit().putString("userPwd", null).commit();
		}
	}

	/**
	 * Stores the value exactly as given, so userLoginWithStoredInfo sends it unchanged.
	 */
	private void storeUserPasswordWithoutMd5(String password) {
		if (password != null) {
			sp.edit().putString("userPwd", password).commit();
		} else {
			sp.edit().putString("userPwd", null).commit();
		}
	}

	/**
	 * This is the only add method that ignores duplicates, using equals. The other lists accept
	 * the same observer twice and notify it twice.
	 */
	public void addLoginCompletedObserver(LoginCompletedObserver observer) {
		for (int i = 0; i < mLoginObservers.size(); i++) {
			if (observer.equals(mLoginObservers.get(i))) {
				return;
			}
		}

		mLoginObservers.add(observer);
	}

	public void addLogingStateChangedObserver(LogingStateChangedObserver observer) {
		mLoggingStateChangedObservers.add(observer);
	}

	public void addLogoutObserver(LogoutObserver observer) {
		mLogoutObservers.add(observer);
	}

	public void addRefreshUserInfoObserver(RefreshUserInfoObserver observer) {
		mRefreshUserInfoObservers.add(observer);
	}

	/**
	 * Unlike login, this saves the credentials first and opens the login screen with the "auto"
	 * extra, even while mDialogIsShowing is set.
	 */
	public void autologin(Activity activity, String userName, String password,
			LoginCompletedListener listener) {
		CommonUtil.log("login", "login initiative");
		mIsAutoLog = false;
		mLoginCompletedLsr = listener;
		storeUserName(userName);
		storeUserPassword(password);
		CommonUtil.log("login", "login--dialog show--" + mDialogIsShowing);
		Intent intent = new Intent(activity, LoginViewActivity.class);
		intent.putExtra("auto", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.dialog_fade_in,
				R.anim.dialog_fade_out);
	}

	/**
	 * Has effect only before a login has succeeded. The flag makes a diamond query that is still
	 * in flight wipe the session rather than report it.
	 */
	public void cancelLogin() {
		if (!getIsLogged()) {
			postUserLoginCancelRunner();
			storeUserPassword(null);
			mLoginCancelFlag = true;
		}
	}

	/**
	 * Resets only in-memory session state and stops the pulse; nothing in the preferences is
	 * touched. mIsLogging, the diamond and trial messages, mTasteDay and mActiveDay are left
	 * unchanged.
	 */
	public void cleanUserData() {
		mIsQueryDiamond = false;
		mIsLogged = false;
		mIsLoginCallbacked = false;

		mSessionId = null;
		mUserId = 0;
		mMemberType = LoginStateManager.MEMBER_TYPE_NORMAL;
		mLevel = 0;
		mCurrentAccount = 0;
		mPaidId = 0;
		mUserNickName = null;
		mHavePaidSuccess = false;
		mExpireDate = null;
		mPortaitPath = null;
		mPaymentState = -1;
		mDiamondQueryResult = 0;
		mTrialState = 0;
		mTrialDay = 0;
		mTrialEndDay = null;
		mIsOldTasteDiamond = false;
		mJumpkey = null;

		if (mPulseRunnable != null) {
			mPulseRunnable.stopPulseRunnable();
			mPulseRunnable = null;
		}
	}

	public boolean getAutoLogWhenLaunch() {
		return sp.getBoolean("auto_log_when_launch", false);
	}

	public boolean getCanDiamondTaste() {
		CommonUtil.log("diamond", "diamond getCanDiamondTaste=" + mDiamondQueryResult);
		return 200 == mDiamondQueryResult;
	}

	public int getCurrentAccount() {
		return mCurrentAccount;
	}

	public int getDiamondExpireDate() {
		return mActiveDay;
	}

	public String getDiamondMessage() {
		return mDiamondMessage;
	}

	public int getDiamondQueryResult() {
		return mDiamondQueryResult;
	}

	public int getFakeDownloadAccount() {
		return getFakeDownloadAccountByUserid(mUserId + "");
	}

	/**
	 * Stored as "time;count". The count is returned only if it was written after the most recent
	 * local midnight; otherwise, or if nothing is stored, the result is 0.
	 */
	public int getFakeDownloadAccountByUserid(String userid) {
		int num = 0;
		String temp = sp.getString(userid, null);

		if (temp != null) {
			String[] tempArr = temp.split(";");

			if (tempArr[0] != null) {
				Long time = Long.parseLong(tempArr[0]);
				long millis = System.currentTimeMillis();
				long diffTime = 0;
				TimeZone ctz = TimeZone.getDefault();
				int offset = ctz.getOffset(System.currentTimeMillis());
				// time elapsed since local midnight
				diffTime = (millis + offset) % (1000 * 60 * 60 * 24);
				// Example: at 10:00 local time diffTime is 36,000,000 ms. A value saved 11 hours
				// ago gives 39,600,000, which is greater, so the previous day's count is ignored.
				if (((millis - time) <= diffTime)) {
					if (tempArr[1] != null && tempArr[1].matches("[0-9]+")) {
						num = Integer.parseInt(tempArr[1]);
					}
				}
			}
		}

		return num;
	}

	public boolean getHavePaidSuccess() {
		return mHavePaidSuccess;
	}

	public boolean getIsDiamondMember() {
		return LoginStateManager.MEMBER_TYPE_DIAMOND == mMemberType;
	}

	public boolean getIsLogged() {
		return mIsLogged;
	}

	public boolean getIsLogging() {
		CommonUtil.log("login", "get mIsLogging=" + mIsLogging);
		return mIsLogging;
	}

	public boolean getIsOldTrialDiamond() {
		return mIsOldTasteDiamond;
	}

	public boolean getIsPlatinumMember() {
		return LoginStateManager.MEMBER_TYPE_PLATINUM == mMemberType;
	}

	public boolean getIsQueryDiamond() {
		return mIsQueryDiamond;
	}

	/**
	 * Any paid id above 1000 counts here; the member type is not checked.
	 */
	public boolean getIsTrialMemberOrPlatinumTrialMember() {
		return mPaidId > 1000;
	}

	public boolean getIsVip() {
		return mMemberType != LoginStateManager.MEMBER_TYPE_NORMAL;
	}


	/**
	 * True for paid ids up to 200 that are multiples of 5 but not of 10. For example, 15 and 195
	 * are true, while 20 and 205 are false.
	 */
	public boolean getIsYear() {
		CommonUtil.log("login", "paid id=" + mPaidId);
		if (mPaidId <= 200 && mPaidId % 5 == 0 && mPaidId % 10 != 0) {
			return true;
		}

		return false;
	}

	public String getJumpkey() {
		return mJumpkey;
	}

	public boolean getLastIsDiamondMember() {
		return sp.getBoolean("is_diamond", false);
	}

	public boolean getLastIsVip() {
		return sp.getBoolean("is_vip", false);
	}

	public int getLastLevel() {
		return sp.getInt("level", 0);
	}

	public String getLastPortaitPath() {
		return sp.getString("portait", null);
	}

	public String getLastUserNickName() {
		return sp.getString("nickName", null);
	}

	public int getLevel() {
		CommonUtil.log("login", "login-get-level-" + mLevel);
		return mLevel;
	}

	public int getLoginAccount() {
		return calPoints(mMemberType, mLevel);
	}

	public String getMemberExpireDate() {
		return mExpireDate;
	}

	public int getMemberType() {
		return mMemberType;
	}

	public int getPaymentState() {
		return mPaymentState;
	}

	public String getPortaitPath() {
		CommonUtil.log("login", "login-get-portaitPath-" + mPortaitPath);
		return mPortaitPath;
	}

	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * Inclusive range 301–310. The value 300 set by onDiamondTasteCompleted falls just outside it.
	 */
	public boolean getShouldShowDiamondMessage() {
		return ((300 + 1) <= mDiamondQueryResult && (300 + 10) >= mDiamondQueryResult);
	}

	public int getTasteDay() {
		int res = 0;
		if (getCanDiamondTaste()) {
			res = mTasteDay;
		}

		CommonUtil.log("diamond", "getTasteDay=" + res);
		return res;
	}

	public int getTrialDiamondMemberDay() {
		CommonUtil.log("diamond", "diamond getTrialDiamondMemberDay=" + mTrialDay);
		return mTrialDay;
	}

	public String getTrialDiamondMemberEndDay() {
		CommonUtil.log("diamond", "diamond getTrialDiamondMemberEndDay=" + mTrialEndDay);
		return mTrialEndDay;
	}

	public int getUnionKind() {
		return mUnionLoginKind;
	}

	public long getUserId() {
		CommonUtil.log("login", "login getUserId=" + mUserId);
		return mUserId;
	}

	public String getUserName() {
		String name = sp.getString("userName", null);
		CommonUtil.log("login", "login getUserName=" + name);
		return name;
	}

	public String getUserNickName() {
		return mUserNickName;
	}

	public String getUserPasswordMd5() {
		return sp.getString("userPwd", null);
	}

	public boolean isTrialDiamondMember() {
		CommonUtil.log("diamond", "diamond isTrialDiamondMember=" + mTrialState);
		return mTrialState == 200;
	}

	public boolean isUnionLogin() {
		return mIsUnionLogin;
	}

	public void loggingStateChangedNotify(boolean isLogging) {
		if (mLoggingStateChangedObservers != null) {
			for (int i = 0; i < mLoggingStateChangedObservers.size(); i++) {
				((LogingStateChangedObserver) mLoggingStateChangedObservers.get(i))
						.OnLoginStateChanged(isLogging);
			}
		}
	}

	/**
	 * Opens the login screen only when no login dialog is flagged as showing. The listener is kept
	 * for the answer in onUserLoginCompleted.
	 */
	public void login(Activity activity, LoginCompletedListener listener) {
		CommonUtil.log("login", "login initiative");
		mIsAutoLog = false;
		mLoginCompletedLsr = listener;
		CommonUtil.log("login", "login--dialog show--" + mDialogIsShowing);
		if (!mDialogIsShowing) {
			activity.startActivity(new Intent(activity, LoginViewActivity.class));
			activity.overridePendingTransition(R.anim.dialog_fade_in,
					R.anim.dialog_fade_out);
		}
	}

	/**
	 * Runs only when the auto-login flag is stored and the network is up. The listener is cleared,
	 * so only the observers hear the result, and mIsAutoLog marks it as automatic.
	 */
	public void loginWithoutGUI() {
		CommonUtil.log("login", "loginWithoutGUI");
		CommonUtil.log("login", "login state-ed?=" + mIsLogged);
		if (getAutoLogWhenLaunch()) {
			if (NetworkUtil.isNetworkAvailable(XLMarketApplication.getInstance())) {
				mLoginCompletedLsr = null;
				mIsAutoLog = true;
				userLoginWithStoredInfo();
				if (null != mLoginWithoutGuiListener) {
					mLoginWithoutGuiListener.onLoginWithoutGui(getUserName(), getUserPasswordMd5());
				}
			}
		}
	}

	/**
	 * Clears memory, the stored password and the auto-login flag before the engine logout is
	 * posted. The flag saved here picks which path onUserLogoutCompleted takes.
	 */
	public void logout(boolean logoutByUser) {
		mLogoutByUser = logoutByUser;
		cleanUserData();

		storeUserPassword(null);
		storeAutoLogWhenLaunch(false);

		CommonUtil.log("wjb", "logout");
		LoginUtil.getInstance().clearData2();
		postUserLogoutRunner();

	}

	/**
	 * Synchronized so that two task creations cannot read the same counter and lose one of the
	 * increments.
	 */
	public synchronized void onAppTaskCreateSuccess() {
		if (getIsLogged() && getFakeDownloadAccount() < FAKE_ACCOUNT_LIMIT) {
			showAddFakeAccountToast(BaseActivity.getTopActivity(), FAKE_ACCOUNT);
		}
	}

	/**
	 * On success it copies the new values and compares them with the snapshot taken by
	 * refreshUserInfo to decide infoNew and the payment state. On any error only the payment state
	 * moves from 0 to 1.
	 */
	public void onCompletedRefreshUserInfo(int errCode, int memberType, int level, int paidId,
			int money, String expireDate) {
		CommonUtil.log("refresh", "refresh errCode=" + errCode);
		if ((errCode == 0) && getIsLogged()) {
			mMemberType = memberType;
			mExpireDate = expireDate;
			mLevel = level;
			mCurrentAccount = money;
			mPaidId = paidId;

			boolean infoNew = false;
			if ((mOldDiamondMemberType != mMemberType) || (mOldLevel != getLevel())
					|| (mExpireDate.compareTo(mOldExpireDate) != 0) || (mOldPaidId != mPaidId)) {
				infoNew = true;
			}

			if (infoNew) {
				if ((mPaymentState == 0) || (1 == mPaymentState)) {
					mPaymentState = 2;
				}
			} else {
				if (mPaymentState == 0) {
					mPaymentState = 1;
				}
			}
			CommonUtil.log("refresh", "refreshUserInfoObserverNotify,infoNew=" + infoNew);
			refreshUserInfoObserverNotify(errCode, infoNew);
		} else {
			if (mPaymentState == 0) {
				mPaymentState = 1;
			}
			refreshUserInfoObserverNotify(errCode, false);
		}
	}

	/**
	 * Only code 200 has an effect: it marks a trial member and sets the query result to 300. After
	 * that getCanDiamondTaste and getShouldShowDiamondMessage both return false.
	 */
	public void onDiamondTasteCompleted(int errCode, final DiamondTasteInfo info) {
		if (200 == errCode) {
			mTrialState = 200;
			mDiamondQueryResult = 300;
			if (info != null) {
				mTrialDay = info.mTrialDay;
				mTrialEndDay = info.mTrialEndDay;
				CommonUtil.log("diamond", "LoginHelper:onDiamondTasteCompleted mTrialEndDay="
						+ mTrialEndDay);
				mIsOldTasteDiamond = info.mIsOldTasteDiamond;
			}
			refreshUserInfoObserverNotify(0, true);
		}
	}

	/**
	 * Only api 7 is handled: -107 logs out without user action, which shows the toast on
	 * completion, and -108 tries a silent login again.
	 */
	public void onPingCompleted(int api, int errCode) {
		CommonUtil.log("ping", "ping in LoginHelper,event=" + api + ",errCode=" + errCode);
		if (7 == api) {
			if (-107 == errCode) {
				logout(false);
			} else if (-108 == errCode) {
				loginWithoutGUI();
			}
		}
	}

	public void onUserLoginCompleted(final int event, final int errCode, final int level, final int paidId, final int memberType,
			final String dse, final String sid, final String portaitPathOrErrMsg, final String userNickName,
			final String mExpireDate, final int accountPoint, final String jumpkey) {
		// The native answers on its own thread and the observers are screens, so the result is
		// handed to the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					onUserLoginCompleted(event, errCode, level, paidId, memberType, dse, sid, portaitPathOrErrMsg,
							userNickName, mExpireDate, accountPoint, jumpkey);
				}
			});
			return;
		}
		CommonUtil.log("login", "onUserLoginCompleted /////event:" + event + " | errCode:" + errCode);

		// Event 5 only ends the logging state; the session and the observers are not touched.
		if (5 == event) {
			mIsLogging = false;
			loggingStateChangedNotify(false);
		} else if (LoginStateManager.LOGIN_EVENT_PORTAIT_UPDATE == event) {
			// A portrait update is applied only to a session whose login answer has been handled
			// and that was not cancelled.
			if (getIsLogged() && errCode == LoginStateManager.LOGIN_ERROR_CODE_SUCCESS
					&& !mLoginCancelFlag && mIsLoginCallbacked) {
				this.mPortaitPath = portaitPathOrErrMsg;
				if (mLoginObservers != null) {
					for (int i = 0; i < mLoginObservers.size(); i++) {
						((LoginCompletedObserver) mLoginObservers.get(i)).OnLoginCompleted(event,
								errCode, mIsAutoLog);
					}
				}
			}
		} else {
			if (errCode != LoginStateManager.LOGIN_ERROR_CODE_SUCCESS) {
				switch (errCode) {
				case 2:
				case 3:
					mAutoLogCount = AUTOLOG_RETRY_TIMES;
					break;

				default:
					// Returns before any state is touched, so the logging flag stays set until the
					// retried login answers.
					if (mAutoLogCount < AUTOLOG_RETRY_TIMES) {
						loginWithoutGUI();
						mAutoLogCount++;
						return;
					}
					break;
				}
			}

			if ((event == LoginStateManager.LOGIN_EVENT_LOGIN_SUCCESS)
					&& (errCode == LoginStateManager.LOGIN_ERROR_CODE_SUCCESS)) {
				mIsLogSuccess = true;
				mAutoLogCount = AUTOLOG_RETRY_TIMES;

				this.mSessionId = sid;
				// dse carries the numeric user id; a non-numeric value throws here.
				mUserId = Long.parseLong(dse);
				mLevel = level;
				mPaidId = paidId;
				mPortaitPath = portaitPathOrErrMsg;
				this.mExpireDate = mExpireDate;
				this.mMemberType = memberType;
				this.mCurrentAccount = accountPoint;

				this.mUserNickName = userNickName;
				this.mJumpkey = jumpkey;

				// These stored values let getLast… methods show the profile before the next login
				// completes.
				storeAutoLogWhenLaunch(true);
				storeLastLevel(mLevel);
				storeCurrentAccount(mCurrentAccount);
				storeLastIsVip(getIsVip());
				storeLastIsDiamondMember(getIsDiamondMember());
				storeLastPortaitPath(mPortaitPath);
				storeLastUserNickName(mUserNickName);
			} else {
				mIsLogSuccess = false;
			}

			if (errCode == 2) {
				onLoginUserNotExist();
			} else if (errCode == 3) {
				storeUserPassword(null);
				storeAutoLogWhenLaunch(false);
			}

			// Restarts the pulse on every successful answer, stopping the previous one first so
			// that only one runs.
			if (errCode == LoginStateManager.LOGIN_ERROR_CODE_SUCCESS) {
				if (mPulseRunnable != null) {
					mPulseRunnable.stopPulseRunnable();
				}
				mPulseRunnable = new PulseRunnable();
				mPulseRunnable.startPulseRunnable();
			}


			setLogStateCompleted();

			// On failure, the diamond fields are set to 1 and the callers are told at once, with
			// no query.
			if (!getIsLogged()) {
				CommonUtil.log("diamond", "diamond query not begin");
				mDiamondQueryResult = 1;
				mTrialState = 1;
				mTrialDay = 0;
				mTrialEndDay = null;
				mIsOldTasteDiamond = false;
				if (mLoginCompletedLsr != null) {
					mLoginCompletedLsr.onLoginCompleted(event, errCode);
				}
				if (mLoginObservers != null) {
					for (int i = 0; i < mLoginObservers.size(); i++) {
						CommonUtil.log("login", "observer--" + i);
						((LoginCompletedObserver) mLoginObservers.get(i)).OnLoginCompleted(event,
								errCode, mIsAutoLog);
					}
				}

				mIsLoginCallbacked = true;
			} else {
				CommonUtil.log("diamond", "diamond query begin");
				mIsQueryDiamond = true;
				// Set before the query returns, so portrait updates are accepted while the diamond
				// query is still running.
				mIsLoginCallbacked = true;
				mDiamondQueryRunnable
						.queryTasteDiamond(new DiamondQueryRunnable.DiamondQueryListener() {
							@Override
							public void OnDiamondQueryCompleted(int errorCode, DiamondTasteInfo info) {
								mIsQueryDiamond = false;
								mDiamondQueryResult = errorCode;
								if (info != null) {
									mDiamondMessage = info.mMessage;
									mTrialState = info.mTrailState;
									mTrialMessage = info.mTrailMessage;
									mTrialDay = info.mTrialDay;
									mTrialEndDay = info.mTrialEndDay;
									mIsOldTasteDiamond = info.mIsOldTasteDiamond;
								}
								// Only a 200 result carries day counts; they feed getTasteDay and
								// getDiamondExpireDate.
								if (200 == errorCode) {
									mTasteDay = info.mMemberDay;
									mActiveDay = info.mActiveDay;
								}
								if (!mLoginCancelFlag) {
									if (mLoginCompletedLsr != null) {
										mLoginCompletedLsr.onLoginCompleted(event, errCode);
									}
									if (mLoginObservers != null) {
										for (int i = 0; i < mLoginObservers.size(); i++) {
											CommonUtil.log("login", "observer--" + i);
											((LoginCompletedObserver) mLoginObservers.get(i))
													.OnLoginCompleted(event, errCode, mIsAutoLog);
										}
									}
								} else {
									cleanUserData();

									storeUserPassword(null);
									storeAutoLogWhenLaunch(false);
								}
							}
						});
			}
		}
	}

	public void onUserLogoutCompleted(final int event, final int errCode) {
		// The native answers on its own thread and the observers are screens, so the result is
		// handed to the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					onUserLogoutCompleted(event, errCode);
				}
			});
			return;
		}
		CommonUtil.log("logout", "onUserLogoutCompleted,event=" + event + ",errCode=" + errCode);
		if (mLogoutObservers != null) {
			CommonUtil.log("logout", "observer--%d--");
			for (int i = 0; i < mLogoutObservers.size(); i++) {
				((LogoutObserver) mLogoutObservers.get(i)).OnLogout(mLogoutByUser);
			}
		}
		// A logout the user did not ask for, such as a -107 ping, shows a long toast after the
		// observers have run.
		if (!mLogoutByUser) {
			CustomToast
					.makeText(XLMarketApplication.getInstance(), "\u60a8\u7684\u661f\u8fb0\u8d26\u53f7\u5df2\u5728\u53e6\u5916\u4e00\u53f0\u624b\u673a\u4e0a\u767b\u5f55\uff01",
							Toast.LENGTH_LONG).show();
		}

	}

	public void postUnionLoginRunner(String sessionId, final long userId) {
		// The pattern removes every whitespace character, so "ab cd\n" becomes "abcd" before it is
		// sent.
		final String strSessionId = sessionId.replaceAll("\\s*", "");
		sLoginThread.postRunnable(new Runnable() {
			public void run() {
				try {
					DownloadEngine.unionLogin(strSessionId, userId);
				} catch (Exception e) {
					CommonUtil.log("login", "unionLogin exception.");
				}
			}
		});

	}

	public void postUserLoginCancelRunner() {
		sLoginThread.postRunnable(new Runnable() {
			public void run() {
				try {
					DownloadEngine.userCancelLogin();
				} catch (Exception e) {
					CommonUtil.log("login", "userLogout exception.");
				}
			}
		});
	}

	public void postUserLoginRunner(final String userName, final String password) {
		sLoginThread.postRunnable(new Runnable() {
			public void run() {
				try {
					DownloadEngine.userLogin(userName, password);
				} catch (Exception e) {
					CommonUtil.log("login", "userLogin exception.");
				}
			}
		});

	}

	public void postUserLogoutRunner() {
		sLoginThread.postRunnable(new Runnable() {
			public void run() {
				try {
					DownloadEngine.userLogout();
				} catch (Exception e) {
					CommonUtil.log("login", "userLogout exception.");
				}
			}
		});
	}

	public void postUserPingRunner() {
		sLoginThread.postRunnable(new Runnable() {
			public void run() {
				try {
					DownloadEngine.userPing();
				} catch (Exception e) {
					CommonUtil.log("login", "userPing exception.");
				}
			}
		});
	}

	public void postUserRefreshRunner(final String userName, final String password) {
		sLoginThread.postRunnable(new Runnable() {
			public void run() {
				try {
					DownloadEngine.userRefresh(userName, password);
				} catch (Exception e) {
					CommonUtil.log("login", "userLogin exception.");
				}
			}
		});
	}

	/**
	 * When no session is active, observers get error 2 at once. Otherwise the current values are
	 * saved so the refresh answer can be compared against them.
	 */
	public void refreshUserInfo() {
		if (!getIsLogged()) {
			refreshUserInfoObserverNotify(2, false);
		} else {
			mOldDiamondMemberType = mMemberType;
			mOldExpireDate = getMemberExpireDate();
			mOldLevel = getLevel();
			mOldPaidId = mPaidId;
			postUserRefreshRunner(getUserName(), getUserPasswordMd5());
		}
	}

	public void refreshUserInfoObserverNotify(int errCode, boolean infoChange) {
		if (mRefreshUserInfoObservers != null) {
			for (int i = 0; i < mRefreshUserInfoObservers.size(); i++) {
				((RefreshUserInfoObserver) mRefreshUserInfoObservers.get(i))
						.OnRefreshUserInfoCompleted(errCode, infoChange);
			}
		}
	}

	public void removeLoginCompletedObserver(LoginCompletedObserver observer) {
		mLoginObservers.remove(observer);
	}

	public void removeLogingStateChangedObserver(LogingStateChangedObserver observer) {
		mLoggingStateChangedObservers.remove(observer);
	}

	public void removeLogoutObserver(LogoutObserver observer) {
		mLogoutObservers.remove(observer);
	}

	public void removeRefreshUserInfoObserver(RefreshUserInfoObserver observer) {
		mRefreshUserInfoObservers.remove(observer);
	}

	public void setDialogIsShowing(boolean dialogIsShowing) {
		mDialogIsShowing = dialogIsShowing;
	}

	public void setHavePaidSuccess(boolean b) {
		mHavePaidSuccess = b;
	}

	public void setLoginWithoutGuiListener(LoginUtil.LoginWithoutGuiListener listener) {
		mLoginWithoutGuiListener = listener;
	}

	public void setPaymentState(int paymentState) {
		mPaymentState = paymentState;
	}

	public void showUserDetails(Activity activity) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.dialog_fade_in,
                R.anim.dialog_fade_out);
	}

	/**
	 * Overwrites the previous count and stamps the current time, so the value counts for today
	 * only.
	 */
	public void storeFakeDownloadAccountByUserid(String userID, int account) {
		sp.edit()
				.putString(userID, System.currentTimeMillis() + ";" + account).commit();
	}

	public void storeUserName(String userName) {
		sp.edit().putString("userName", userName).commit();
	}

	/**
	 * A nickname of "-1" stores an empty user name; any other value is URL-decoded first. Nothing
	 * happens when the session id or the user id is null.
	 */
	public void unionLogin(String sessionId, String userId, int kind, String nickName) {
		CommonUtil.log("going to login", "userId=" + userId);
		if ((sessionId != null) && (userId != null) ) {
			if (nickName.equals("-1")) {
				storeUserName("");
			} else {
				storeUserName(URLDecoder.decode(nickName));
			}
			mLoginCancelFlag = false;
			mIsLoginCallbacked = false;
			postUnionLoginRunner(sessionId, Long.parseLong(userId));
			mIsLogging = true;
			CommonUtil.log("login", "mIsLogging-to-true");
			loggingStateChangedNotify(true);
			mIsUnionLogin = true;
			mUnionLoginKind = kind;
		}
	}

	/**
	 * Names are compared ignoring case. A different user clears the in-memory session before the
	 * new credentials are stored and sent.
	 */
	public void userLogin(String userName, String password) {
		userName = userName.trim();
		if (!userName.equalsIgnoreCase(getUserName())) {
			LoginHelper.getInstance().cleanUserData();
		}

		storeUserName(userName);
		storeUserPassword(password);
		userLoginWithStoredInfo();
	}

	/**
	 * Needs both a stored name and a stored password. It resets the cancel and callback flags,
	 * posts the request, and then announces that logging has started.
	 */
	public void userLoginWithStoredInfo() {
		XLMarketApplication.getInstance();
		String userName = getUserName();
		String password = getUserPasswordMd5();
		CommonUtil.log("going to login", "userName=" + userName);
		if ((userName != null) && (password != null) ) {
			mLoginCancelFlag = false;
			mIsLoginCallbacked = false;

			postUserLoginRunner(userName, password);
			mIsLogging = true;
			CommonUtil.log("login", "mIsLogging-to-true");
			loggingStateChangedNotify(true);
			mIsUnionLogin = false;
			mUnionLoginKind = -1;

		}
	}

	/**
	 * Same flow as userLogin, except that the password is stored without hashing.
	 */
	public void userLoginWithoutMd5(String userName, String password) {
		userName = userName.trim();
		if (!userName.equalsIgnoreCase(getUserName())) {
			LoginHelper.getInstance().cleanUserData();
		}

		storeUserName(userName);
		storeUserPasswordWithoutMd5(password);
		userLoginWithStoredInfo();
	}

	public interface LoginCompletedListener {
		public void onLoginCompleted(int api, int errCode);
	}

	public interface LoginCompletedObserver {
		void OnLoginCompleted(int event, int errCode, boolean auto);
	}

	/**
	 * Event codes, member types and error codes shared by the callbacks. The member type order is
	 * what calPoints and getIsVip rely on.
	 */
	public interface LoginStateManager {
		int LOGIN_EVENT_LOGIN_SUCCESS = 0;
		int LOGIN_EVENT_LOGIN_FAIL = 1;
		int LOGIN_EVENT_PORTAIT_UPDATE = 2;

		int MEMBER_TYPE_NORMAL = 0;
		int MEMBER_TYPE_VIP = 1;
		int MEMBER_TYPE_PLATINUM = 2;
		int MEMBER_TYPE_DIAMOND = 3;

		int LOGIN_ERROR_CODE_SUCCESS = 0;

		int HSC_FLUX_INFO_RESULT_HFIR_IDLE = 0;
		int HSC_FLUX_INFO_RESULT_HFIR_QUERYING = 1;
		int HSC_FLUX_INFO_RESULT_HFIR_OK = 2;
		int HSC_FLUX_INFO_RESULT_HFIR_TIMEOUT = 3;
		int HSC_FLUX_INFO_RESULT_HFIR_FAILED = 4;
	}

	public interface LogingStateChangedObserver
	{
		public void OnLoginStateChanged(boolean logging);
	}

	public interface LogoutObserver {
		void OnLogout(boolean logoutByUser);
	}

	public interface QueryHighSpeedChannelFluxObserver {
		void OnQueryHighSpeedChannelFluxCompleted(int result, long channleNum, long useMB,
				long leftMB);
	}

	public interface RefreshUserInfoObserver {
		void OnRefreshUserInfoCompleted(int errCode, boolean infoNew);
	}
}
