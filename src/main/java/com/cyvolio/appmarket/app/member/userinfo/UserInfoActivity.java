/*
 * Shows the signed-in member's profile: portrait, nickname, membership badge, experience level
 * with a progress bar and two daily point tips, plus logout and a link to the experience
 * explanation page. onCreate finds the views, paints them from LoginHelper's current data, asks
 * LoginHelper to refresh, and registers a refresh observer and a logout observer. A finished
 * refresh posts MSG_UPDATE_USER_INFO to mHandler, whose callback mListener repaints through
 * onUserInfoUpdated; onResume repaints too. Both observers are removed in onDestroy, and the
 * static flag is true only between onStart and onStop.
 */
package com.cyvolio.appmarket.app.member.userinfo;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.member.login.LoginHelper;
import com.cyvolio.appmarket.app.member.login.LoginHelper.LogoutObserver;
import com.cyvolio.appmarket.app.member.login.LoginHelper.RefreshUserInfoObserver;
import com.cyvolio.appmarket.app.member.login.LoginStaticUtil;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.app.webview.SimpleWebView;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;
import com.cyvolio.appmarket.util.stat.StatEvents;

/**
 * 个人中心界面
 * 
 */
public class UserInfoActivity extends BaseActivity implements OnClickListener {
	/** 是否在个人中心界面的标记 */
	public static boolean mInUserInfoActivity = false;
	private static final String TAG = "UserInfoActivity";
	private View mTitle;// 界面的标题部分
	private ImageView mVipLevelIcon;// vip等级标志
	private ImageView mUserIcon;// 用户头像

	private TextView mNickName;// 用户昵称
	// 升级经验部分
	private TextView mUser_lev;
	private TextView mUser_exps;
	private ProgressBar mBar_exps;
	private ImageView mBtn_quest_exps;

	private TextView middle_tip_text;// 提示内容
	private View bottom_separator;// 底部分隔线
	private View bottom_tip;// 底部提示部分
	private TextView top_tip_text;// 提示内容
	private TextView mOpenHighSpeedBtn;// 开通高速通道按钮
	private TextView mExitBtn;// 注销按钮

	private XLDialog mLogoutDialog;// 注销
	/**
	 * Message code sent by mUserInfoObserver and matched in mListener to trigger a repaint.
	 */
	private final int MSG_UPDATE_USER_INFO = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because onUserInfoUpdated writes into the views that
		// initView looks up.
		initView();
		initData();
		initObservers();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// The layout has to be set before any findViewById call below, or the lookups find
		// nothing.
		setContentView(2130903112);
		mTitle = findViewById(R.id.userinfo_title_layout);
		TextView title_text = (TextView) mTitle
				.findViewById(R.id.title_text_view);
		title_text.setText("个人中心");
		Button btn = (Button) mTitle.findViewById(R.id.title_back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title back button and the back key both go through doFinish, so both exits
				// use the same transition.
				doFinish();
			}
		});

		mVipLevelIcon = (ImageView) findViewById(R.id.user_level_icon);

		mUserIcon = (ImageView) findViewById(R.id.user_icon);
		mNickName = (TextView) findViewById(R.id.user_name);
		mExitBtn = (TextView) findViewById(R.id.logout_btn);
		mExitBtn.setOnClickListener(this);

		// 经验部分
		mUser_exps = (TextView) findViewById(R.id.acc_text);
		mUser_lev = (TextView) findViewById(R.id.lev_text);
		mBtn_quest_exps = (ImageView) findViewById(R.id.btn_quest_exps);
		mBar_exps = (ProgressBar) findViewById(R.id.exps_bar);
		mBtn_quest_exps.setOnClickListener(this);

		// 提示信息部分
		top_tip_text = (TextView) findViewById(R.id.top_tip_text);
		middle_tip_text = (TextView) findViewById(R.id.middle_text);
		bottom_tip = (View) findViewById(R.id.bottom_tip);
		bottom_separator = findViewById(R.id.bottom_divider_line);

		mOpenHighSpeedBtn = (TextView) findViewById(R.id.btn_open_high_speed);
		mOpenHighSpeedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 添加开通高速通道动作的上报
				StatEvents.reportClickOpenHighSpeed(UserInfoActivity.this);
				// 开通高速通道的提示dialog
				XLDialog notice = new XLDialog(UserInfoActivity.this);
				// A new dialog is built on every click; it only shows a message with one button
				// and performs no action of its own.
				notice.setMessage(CommonUtil.getString(2131165518));
				notice.setSingleBtn(true);
				notice.setLeftBtnText(CommonUtil.getString(2131165203));
				notice.show();
			}

		});

	}

	private void initData() {
		// Paints the values LoginHelper already holds at once, then requests fresh ones; the
		// result comes back through mUserInfoObserver.
		onUserInfoUpdated();
		LoginHelper.getInstance().refreshUserInfo();
	}

	private void initObservers() {
		LoginHelper helper = LoginHelper.getInstance();
		helper.addRefreshUserInfoObserver(mUserInfoObserver);
		mLogoutObserver = new LoginHelper.LogoutObserver() {

			@Override
			public void OnLogout(boolean bResult) {
				// Only a false result closes the screen here; the confirm button of the logout
				// dialog already calls finish itself before logging out.
				if (!bResult) {
					finish();
				}
			}
		};
		helper.addLogoutObserver(mLogoutObserver);
	}

	/** Kept so onDestroy can remove it with the user-info observer. */
	private LogoutObserver mLogoutObserver;

	/**
	 * Must remove exactly what initObservers added, so LoginHelper stops calling into this
	 * activity once it is destroyed.
	 */
	private void unInitObservers() {
		LoginHelper helper = LoginHelper.getInstance();
		helper.removeRefreshUserInfoObserver(mUserInfoObserver);
		helper.removeLogoutObserver(mLogoutObserver);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.logout_btn:// 退出登陆
			// The dialog is shown and the click reported before the user confirms; the logout
			// itself happens only in the dialog's right button.
			showLogoutDialog();// 显示注销确认框
			// 用户注销动作的上报
			StatEvents.reportClickLogoff(this);
			break;
		case R.id.btn_quest_exps:
			// 打开会员经验说明页面
			String url = LoginStaticUtil.getMemberExperienceExplainUrl();
			SimpleWebView.startActvity(this, url, CommonUtil.getString(2131165541));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doFinish();
			// Returning true consumes the back key, so the default back handling never runs and
			// doFinish supplies the exit animation instead.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads every value from the LoginHelper singleton and overwrites each view, so it can run any
	 * number of times (initData, onResume, refresh message) with the same result for the same
	 * data.
	 */
	final void onUserInfoUpdated() {
		final LoginHelper mLoginHelper = LoginHelper.getInstance();
		Bitmap bitmap = BitmapFactory.decodeFile(mLoginHelper.getPortaitPath());
		// BitmapFactory returns null when the file cannot be decoded, so a missing or unreadable
		// portrait falls back to a bundled image.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					2130837649);
		}
		mUserIcon.setImageBitmap(bitmap);

		mNickName.setText(mLoginHelper.getUserNickName());
		// Badge priority is diamond, then platinum, then plain VIP, then none. Trial users get
		// EXPERIENCE with level 0, which getVipLevelIcon answers with its default icon because the
		// level is below 1.
		if (mLoginHelper.getIsDiamondMember()) {// 是否是钻石会员
			final int level = mLoginHelper.getLevel();// 获得用户的vip等级
			CommonUtil.log(TAG, "level=" + level);
			mVipLevelIcon.setImageResource(UserInfoHelper.getVipLevelIcon(
					level, UserInfoHelper.DIAMOND));
		}
		else if (mLoginHelper.getIsPlatinumMember()) {
			final int level = mLoginHelper.getLevel();// 获得用户的vip等级
			// 如果白金会员是试用用户,则显示试用用户vip
			if (mLoginHelper.getIsTrialMemberOrPlatinumTrialMember()) {// 是试用白金或者普通试用
				mVipLevelIcon
						.setImageResource(UserInfoHelper.getVipLevelIcon(0,
								UserInfoHelper.EXPERIENCE));
			} else {
				mVipLevelIcon.setImageResource(UserInfoHelper.getVipLevelIcon(
						level, UserInfoHelper.PLATINUM));
			}
		}  else if (mLoginHelper.getIsVip()) {// 是否是普通会员
			boolean isTrialDiamond = mLoginHelper.isTrialDiamondMember();// 试用钻石

			// 获得用户的vip等级
			final int level = mLoginHelper.getLevel();
			if (mLoginHelper.getIsTrialMemberOrPlatinumTrialMember()) {
					// 显示成体验用户
					mVipLevelIcon
							.setImageResource(UserInfoHelper.getVipLevelIcon(0,
									UserInfoHelper.EXPERIENCE));
                
			} else if (isTrialDiamond) {
				mVipLevelIcon.setImageResource(UserInfoHelper
						.getVipLevelIcon(level, UserInfoHelper.DIAMOND));
                
			}
			 else {
				mVipLevelIcon.setImageResource(UserInfoHelper.getVipLevelIcon(
						level, UserInfoHelper.VIP));
				
			}
		} else {
			// Level 4 only needs to be at least 1 so the NORMAL case is reached; the NORMAL icon
			// does not depend on the level.
			mVipLevelIcon.setImageResource(UserInfoHelper.getVipLevelIcon(4,
					UserInfoHelper.NORMAL));
		}

		int allScore = mLoginHelper.getCurrentAccount();// 获得用户当前的经验值
		// Example: 600 points gives level 2, prevScore levelToScore(1) = 500, nextScore
		// levelToScore(2) = 900, so gapScore = 100 of diff = 400.
		int level = UserInfoHelper.scoreToLevel(allScore);
		int prevScore = UserInfoHelper.levelToScore(level - 1);
		int nextScore = UserInfoHelper.levelToScore(level);
		int gapScore = allScore - prevScore;// 当前等级内已获得的经验
		int diff = nextScore - prevScore;// 升至下一级要获得的经验

		// 根据当前等级设置经验的信息
		if (level == 1) {// 当前的等级为1，直接显示用户的等级和经验
			mUser_exps.setText("经验：" + allScore + " / " + nextScore);
			mUser_lev.setText("等级：" + level);
			mBar_exps.setMax(nextScore);
			mBar_exps.setSecondaryProgress(allScore);
			mBar_exps.setProgress(allScore);
		} else {// 显示当前等级内的经验进度
			// The text always shows the total score against the next threshold, even when the bar
			// shows progress inside the level.
			mUser_exps.setText("经验：" + allScore + " / " + nextScore);
			mUser_lev.setText("等级：" + level);
			mBar_exps.setMax(diff);
			mBar_exps.setSecondaryProgress(gapScore);
			mBar_exps.setProgress(gapScore);
		}

		// 提示文本信息
		int Daesy = mLoginHelper.getLoginAccount();
		String top = "今日已获得" + Daesy + "点，每日上限" + Daesy + "点";
		SpannableString top_tip_span = new SpannableString(top);
		// Index 5 is the length of the five-character prefix "今日已获得", so the colored span covers
		// just the digits of the number; for 12 it spans characters 5 to 7.
		top_tip_span.setSpan(new ForegroundColorSpan(0xFFFA784A), 5, 5
				+ ("" + Daesy).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		top_tip_text.setText(top_tip_span);
		String middle = "今日已获得" + mLoginHelper.getFakeDownloadAccount() + "点，每日上限50点";
		Log.d(TAG, "fake:" + mLoginHelper.getFakeDownloadAccount());
		SpannableString middle_tip_span = new SpannableString(middle);
		// Same span rule as the top tip, sized by the digits of the download point count.
		middle_tip_span.setSpan(
				new ForegroundColorSpan(0xFFFA784A),
				5,
				5 + ("" + mLoginHelper.getFakeDownloadAccount()).length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		middle_tip_text.setText(middle_tip_span);
	}

	final void doFinish() {
		// overridePendingTransition must follow finish directly so the given animations replace
		// the default exit transition.
		finish();
		overridePendingTransition(2130968587,
				2130968590);
	}

	RefreshUserInfoObserver mUserInfoObserver = new RefreshUserInfoObserver() {

		@Override
		public void OnRefreshUserInfoCompleted(int errorcode, boolean bResult) {
			// The observer does not touch views; it sends a message and lets mListener repaint.
			mHandler.obtainMessage(MSG_UPDATE_USER_INFO).sendToTarget();
		}
	};

	private MessageCallback mListener = new MessageCallback() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_USER_INFO:
				onUserInfoUpdated();
				break;
			}
		}
	};

	/**
	 * mListener is declared above, so it is already set when this field initializer runs; moving
	 * this line above it would pass null.
	 */
	Handler mHandler = new WeakMessageHandler(mListener);

	@Override
	protected void onDestroy() {
		// Observers are removed first, while this activity is still a valid target.
		unInitObservers();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// The flag marks the screen as visible from onStart until onStop.
		mInUserInfoActivity = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		mInUserInfoActivity = false;
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repaints on every resume so changes made while the screen was hidden show up.
		onUserInfoUpdated();
	}

	final void dismissLogoutDialog() {
		if (mLogoutDialog != null) {
			try {
				if (mLogoutDialog.isShowing()) {
					mLogoutDialog.dismiss();
				}
				// Clearing the field makes the next showLogoutDialog build a fresh dialog; if
				// dismiss throws, the field stays set and the exception is only printed.
				mLogoutDialog = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void showLogoutDialog() {
		// The dialog is built lazily and reused while the field holds it; the isShowing check
		// keeps repeated clicks from showing it twice.
		if (mLogoutDialog == null) {
			mLogoutDialog = new XLDialog(this);
			mLogoutDialog.setMessage(CommonUtil.getString(2131165538));
			mLogoutDialog.setLeftBtnText(CommonUtil.getString(2131165286));
			mLogoutDialog.setLeftBtnListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					dismissLogoutDialog();
				}
			});
			mLogoutDialog.setRightBtnText(CommonUtil.getString(2131165539));
			mLogoutDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					// Confirming dismisses the dialog, closes the screen and then logs out; the
					// left button only dismisses.
					dismissLogoutDialog();
					finish();
					LoginHelper.getInstance().logout(true);
				}
			});
		}
		if (!mLogoutDialog.isShowing()) {
			mLogoutDialog.show();
		}
	}
}
