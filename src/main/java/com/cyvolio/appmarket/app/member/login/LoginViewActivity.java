/*
 * Runs the account login screen. It inflates the form into a LoginScrollLayout, checks the typed
 * name and password, starts a login through the LoginHelper singleton and handles the result that
 * comes back through OnLoginCompleted. The name, password and last error code of a login are kept
 * in the LoginUtil singleton, so onResume and showSavedInfo can refill the fields and show an
 * earlier error again when the screen returns. Two flags, usePassWordStored and
 * useUtilMd5PwdStored, mark that the password field holds a masked placeholder for a stored
 * password. Any edit to that field clears both flags, and the flags decide which of three login
 * calls login() makes. Delayed work (auto login, tip blinking, deferred error pops) runs through
 * mHandler, whose queue onDestroy empties.
 */
package com.cyvolio.appmarket.app.member.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.member.register.RegisterActivity;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.NetworkUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

public class LoginViewActivity extends BaseActivity implements
		LoginHelper.LoginCompletedObserver {

	/**
	 * Its visibility follows the name text through LoginTextWatcher and the focus listener;
	 * tapping it empties the name field and refocuses it.
	 */
	Button mClearNameBtn;

	/**
	 * Toggles password masking; its Integer tag holds 0 while the password is masked and 1 while
	 * it is shown in plain text.
	 */
	Button mClearPwdBtn;

	EditText mNameEditText;

	EditText mPwdEditText;

	/**
	 * Tapping either frame focuses its field, and the frame's selected state follows that field's
	 * focus.
	 */
	FrameLayout mNameFrameLayout;

	FrameLayout mPwdFrameLayout;

	/**
	 * Both singletons are fetched in initData, which onCreate calls before initUI.
	 */
	LoginHelper mLoginHelper;

	LoginUtil mLoginUtil;

	protected static final String TAG = "LoginViewController";

	private View mCustomLoginView;

	private View mLoginLL;

	private View mUnionLoginView;

	/**
	 * Message codes: 0 (PASSWORD_APPEAR) toggles the soft keyboard, 1 (PASSWORD_DISAPPEAR) writes
	 * the no-network tip, and 2 and 3 show the account and password error pops that showSavedInfo
	 * defers by 200 ms.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case PASSWORD_APPEAR:
				showSoftInput();
				break;

			case PASSWORD_DISAPPEAR:
				showNoNetworkTip();
				break;
			case 2:
				showAccountNotExistPop();
				Editable mEditable = mNameEditText.getText();
				String accountStr = mEditable.toString();
				if (accountStr != null) {
					// 将光标移至末尾
					mNameEditText.setSelection(accountStr.length());
				}
				break;
			case 3:
				showPasswordErrorPop();
				Editable mEditableName = mPwdEditText.getText();
				String accountStr2 = mEditableName.toString();
				if (accountStr2 != null) {
					// 将光标移至末尾
					mPwdEditText.setSelection(accountStr2.length());
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener mCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mLoginHelper.cancelLogin();
			mLoginUtil.clearData();
		}
	};

	private TextView mTipTextView;

	private TextView mLoginBtn;

	private Button mRegisterBtn;

	/**
	 * Root content view set in onCreate; initUI adds the whole inflated form to it.
	 */
	private LoginScrollLayout mScrollLayout;

	private ImageView mLoadingImg;

	private View mTitle;

	/**
	 * Shown by setLogining(true, ...) and hidden at the start of OnLoginCompleted.
	 */
	private AnimationDot mAnidot;

	private AnimationDrawable mAnimaition;

	private String mPeerId;

	private RelativeLayout mErrorLayout;

	private PopupWindow mPopupWindow;

	/**
	 * True while the password field shows the placeholder for the password kept in mLoginUtil with
	 * mIsMd5 set; login() then sends mLoginUtil's name and password to userLoginWithoutMd5.
	 */
	boolean useUtilMd5PwdStored;

	/**
	 * True while the password field shows the placeholder for the MD5 password kept by
	 * mLoginHelper; login() then calls userLoginWithStoredInfo.
	 */
	boolean usePassWordStored;

	private boolean mDismissed;

	private static final int PASSWORD_APPEAR = 0;

	private static final int PASSWORD_DISAPPEAR = 1;

	private boolean mPwdTipShown;

	private boolean mNameTipShown;

	/**
	 * Set by both network tips; login() uses it to choose between showing the tip and blinking it,
	 * and cleanErrorTips uses it to clear the tip once the network is back.
	 */
	private boolean mNetworkTipShown;

	boolean auto = false;

	/**
	 * When the intent carries auto, login() is posted 1000 ms ahead. It runs on the main thread
	 * after onCreate returns, so the views that initUI creates below already exist when it fires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		auto = getIntent().getBooleanExtra("auto", false);

		if (auto) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					login();
				}

			}, 1000);
		}
		initData();

		initUI();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		setContentView(mScrollLayout, lp);
		// Paired with setDialogIsShowing(false) and the observer removal in onDestroy.
		mLoginHelper.setDialogIsShowing(true);
		mDismissed = false;
		mLoginHelper.addLoginCompletedObserver(this);
	}

	/**
	 * Closes any popup and restores both fields' grey hints and 35 dp right padding, undoing the
	 * 40 dp padding the error pops and setLogining apply. The network tip is cleared only when one
	 * was shown and the network is available again; otherwise it stays.
	 */
	final void cleanErrorTips() {
		dismissPopupWindow();
		mNameTipShown = false;
		mNameEditText.setHintTextColor(Color.parseColor("#ffcccccc"));
		mNameEditText.setHint("迅雷帐号");
		mNameEditText.setPadding(0, 0, CommonUtil.dipToPx(this, 35.0F), 0);
		mPwdTipShown = false;
		mPwdEditText.setHintTextColor(Color.parseColor("#ffcccccc"));
		mPwdEditText.setHint("密码");
		mPwdEditText.setPadding(0, 0, CommonUtil.dipToPx(this, 35.0F), 0);
		if (mNetworkTipShown && NetworkUtil.isNetworkAvailable(this)){
			mNetworkTipShown = false;
			showNetworkNormalTip();
		}
	}

	/**
	 * mPopupWindow is nulled after dismissal so repeated calls do nothing; if isShowing or dismiss
	 * throws, the trace is printed and the reference is left as it was.
	 */
	private void dismissPopupWindow() {
		if (mPopupWindow != null) {
			try {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				mPopupWindow = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used by the title cancel button and the back key. LoginUtil data is cleared only when no
	 * login is running, so a pending request's name and password are left in place.
	 */
	final void doFinish(boolean animation) {
		if (!mLoginHelper.getIsLogging())
			mLoginUtil.clearData();
		finish();
		if (animation) {
			overridePendingTransition(R.anim.common_act_push_right_in,
					R.anim.common_act_push_left_out);
		}
	}

	@Override
	protected void onDestroy() {
		mLoginHelper.removeLoginCompletedObserver(this);
		mLoginHelper.setDialogIsShowing(false);
		// mDismissed and the handler purge keep delayed auto-login, tip and keyboard messages from
		// acting on this destroyed screen.
		mDismissed = true;
		mHandler.removeCallbacksAndMessages(null);
		dismissPopupWindow();
		super.onDestroy();
	}

	/**
	 * Hides with both fields' window tokens, whichever of them holds the keyboard.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.mNameEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(this.mPwdEditText.getWindowToken(), 0);
	}

	private void initData() {
		mLoginHelper = LoginHelper.getInstance();
		mLoginUtil = LoginUtil.getInstance();
		mPeerId = CommonUtil.getPeerId();
	}

	/**
	 * Finds and wires every control of the login_audit layout, then places the form inside the
	 * LoginScrollLayout. The fields must be assigned here before onResume or any listener reads
	 * them.
	 */
	private void initUI() {
		mCustomLoginView = getLayoutInflater().inflate(R.layout.login_audit,
				null);

		mTitle = (View) mCustomLoginView.findViewById(R.id.common_title_id);
		((TextView) mTitle.findViewById(R.id.common_title_text_id))
				.setText("登录");

		Button mCancelBtn = (Button) mTitle
				.findViewById(R.id.common_title_left_text_id);

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				doFinish(true);
			}
		});
		mNameFrameLayout = ((FrameLayout) this.mCustomLoginView
				.findViewById(R.id.acc_name_frame_layout_id));
		mNameFrameLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				 mNameEditText.requestFocus();
			}
		});
		mPwdFrameLayout = ((FrameLayout) this.mCustomLoginView
				.findViewById(R.id.account_pwd_frame_layout_id));
		mPwdFrameLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mPwdEditText.requestFocus();
			}
		});
		mNameEditText = ((EditText) this.mCustomLoginView
				.findViewById(R.id.acc_name_edit_text_id));
		mPwdEditText = ((EditText) this.mCustomLoginView
				.findViewById(R.id.account_pwd_edit_text_id));
		mClearNameBtn = ((Button) this.mCustomLoginView
				.findViewById(R.id.clean_name_text_id));
		mClearPwdBtn = ((Button) this.mCustomLoginView
				.findViewById(R.id.clean_pwd_text_id));
		// Starts at 1, so the first tap takes the masking branch and stores 0; a second tap
		// switches to plain text and stores 1.
		mClearPwdBtn.setTag(Integer.valueOf(1));
		mLoginLL = (LinearLayout) this.mCustomLoginView
				.findViewById(R.id.user_login_text_id);

		mLoginBtn = (TextView) this.mCustomLoginView
				.findViewById(R.id.user_login_btn_id);
		mTipTextView = (TextView) this.mCustomLoginView
				.findViewById(R.id.tip_view_id);
		mClearNameBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mNameEditText.setText("");
				mNameEditText.requestFocus();
			}
		});
		// 切换密码明文/密文显示
		mClearPwdBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int flag;
				int draw;
				// Tag 0 means masked, so this branch shows plain text. In both branches the caret
				// is put back at the end after the transformation changes.
				if ((Integer) mClearPwdBtn.getTag() == 0) {
					flag = 1;
					draw = R.drawable.account_show_password;
					mPwdEditText
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					mPwdEditText.setSelection(mPwdEditText.getText().length());
				} else {
					flag = 0;
					draw = R.drawable.account_hide_password;
					mPwdEditText
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					mPwdEditText.setSelection(mPwdEditText.getText().length());
				}
				mClearPwdBtn.setTag(flag);
				mClearPwdBtn.setBackgroundResource(draw);
				mPwdEditText.requestFocus();
			}
		});

		mNameEditText
				.addTextChangedListener(new LoginTextWatcher(this, mClearNameBtn));
		mNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(android.view.View v,
					boolean hasFocus) {
				if (hasFocus) {
					mClearNameBtn
							.setVisibility(mNameEditText.length() > 0 ? View.VISIBLE
									: View.INVISIBLE);
					mNameFrameLayout.setSelected(true);

				} else {
					mClearNameBtn.setVisibility(View.INVISIBLE);
					mNameFrameLayout.setSelected(false);
				}
			}
		});

		mNameEditText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cleanErrorTips();
				mNameEditText.requestFocus();
			}
		});

		// This watcher was built with mClearPwdBtn, so it only resets the stored-password flags.
		mPwdEditText
				.addTextChangedListener(new LoginTextWatcher(this, mClearPwdBtn));
		mPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(android.view.View v,
					boolean hasFocus) {
				if (hasFocus) {
					mPwdFrameLayout.setSelected(true);
				} else {
					mPwdFrameLayout.setSelected(false);
				}
			}
		});

		mNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 5 is EditorInfo.IME_ACTION_NEXT, and 0 matches IME_NULL, reported for the enter
				// key; both move focus to the password field.
				if ((actionId == 5) || (actionId == 0)) {
					mPwdEditText.requestFocus();
					return true;
				}

				return false;
			}
		});

		mPwdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 6 is EditorInfo.IME_ACTION_DONE; like the enter key (0), it submits the form.
				if ((actionId == 6) || (actionId == 0)) {
					login();
					return true;
				}

				return false;
			}
		});

		// Tapping a field that holds a stored-password placeholder empties it so a new password is
		// typed; the emptying also fires the watcher, which clears both flags.
		mPwdEditText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cleanErrorTips();
				if (usePassWordStored) {
					mPwdEditText.setText("");
					usePassWordStored = false;
				}

				if (useUtilMd5PwdStored) {
					mPwdEditText.setText("");
					useUtilMd5PwdStored = false;
				}
				mPwdEditText.requestFocus();

			}
		});

		mLoginLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				login();
			}
		});

		mAnidot = (AnimationDot) mCustomLoginView
				.findViewById(R.id.login_animation_dot_id);
		mRegisterBtn = ((Button) this.mCustomLoginView
				.findViewById(R.id.register_btn_id));
		this.mRegisterBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RegisterActivity.showRegisterView(v.getContext());
				StatEvents.reportClickRegister(LoginViewActivity.this);
			}
		});

		mScrollLayout = (LoginScrollLayout) LayoutInflater.from(this).inflate(
				R.layout.login_scroll_layout, null);
		mScrollLayout.addView(mCustomLoginView);
	}

	/**
	 * isActive is true for the view that the input method is currently serving.
	 */
	private boolean isSoftInputShow() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return (inputMethodManager.isActive(this.mNameEditText) || inputMethodManager
				.isActive(this.mPwdEditText));
	}

	/**
	 * Because login() trims, a name of only spaces lands here; emptying the field removes those
	 * spaces before the focus moves to it.
	 */
	private void showAccountEmptyTip() {
		mNameEditText.setText("");
		mTipTextView.setText("用户名不能为空");
		mNameEditText.requestFocus();
		mNameTipShown = true;
	}

	/**
	 * Widens the right padding to 40 dp and forces the clear button visible; cleanErrorTips later
	 * restores 35 dp and removes the tip.
	 */
	final void showAccountNotExistPop() {
		dismissPopupWindow();
		mTipTextView.setText("该帐号不存在");
		mNameEditText.setPadding(0, 0, CommonUtil.dipToPx(this, 40.0F), 0);
		mNameTipShown = true;
		mClearNameBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * First half of a blink: login() sends message 1 500 ms later to write the no-network text
	 * again.
	 */
	private void showNetworkEmptyTip() {
		mTipTextView.setText("");
		mTipTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	private void showNetworkFailedTip() {
		mNetworkTipShown = true;
		mTipTextView.setText("当前网络不给力，请稍后重试...");
	}

	private void showNetworkNormalTip() {
		mTipTextView.setText("");
		mTipTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	final void showNoNetworkTip() {
		mNetworkTipShown = true;
		mTipTextView.setText("当前网络不可用，请稍后登录。");
	}

	private void showPasswordEmptyTip() {
		mPwdEditText.setText("");
		mTipTextView.setText("密码不能为空");
		mPwdTipShown = true;
		mPwdEditText.requestFocus();
	}

	/**
	 * Nulling mLoginUtil.mUserPwd makes a later showSavedInfo skip its refill branch, which needs
	 * both a name and a password.
	 */
	final void showPasswordErrorPop() {

		dismissPopupWindow();
		mTipTextView.setText("帐号和密码不匹配");
		mLoginUtil.mUserPwd = null;
		mPwdEditText.setPadding(0, 0, CommonUtil.dipToPx(this, 40.0F), 0);
		mPwdTipShown = true;
		mPwdEditText.requestFocus();
	}

	/**
	 * Called from onResume when the user is not logged in. A login still running puts the form
	 * back into its busy state. Otherwise a name and password pair kept in mLoginUtil refills the
	 * fields (the name only if that field is blank), and any stored error code other than 0 and -1
	 * is shown again. Example: mErrCode 3 re-enables the form, and 200 ms later mHandler shows the
	 * password mismatch tip with the caret at the end.
	 */
	private void showSavedInfo() {
		if (mLoginHelper.getIsLogging())
			setLogining(true, false);
		else if (!mLoginHelper.getIsLogged()) {
			String userName = mLoginUtil.mUserName;
			String userPassWord = mLoginUtil.mUserPwd;
			if ((userName != null) && (userPassWord != null)) {
				if (TextUtils
						.isEmpty(mNameEditText.getText().toString().trim()))
					mNameEditText.setText(userName);

				if (mLoginUtil.mIsMd5) {
					// The flag is set after setText because the password watcher clears both flags
					// on every text change.
					mPwdEditText.setText("**********");
					useUtilMd5PwdStored = true;
				} else {
					useUtilMd5PwdStored = false;
					mPwdEditText.setText(userPassWord);
				}

				if ((mLoginUtil.mErrCode != 0) && (mLoginUtil.mErrCode != -1))
					switch (mLoginUtil.mErrCode) {
					case 2:
						setLogining(false, false);
						mHandler.sendEmptyMessageDelayed(2, 200);
						break;

					case 3:
						setLogining(false, false);
						mHandler.sendEmptyMessageDelayed(3, 200);
						break;
					default:
						setLogining(false, false);
						showNetworkFailedTip();
						mPwdEditText.requestFocus();
						break;
					}
			} else if (LoginHelper.getInstance().isUnionLogin()) {
				if ((mLoginUtil.mErrCode != 0) && (mLoginUtil.mErrCode != -1))
					switch (mLoginUtil.mErrCode) {
					case 2:
						setLogining(false, false);
						mHandler.sendEmptyMessageDelayed(2, 200);
						break;

					case 3:
						setLogining(false, false);
						mHandler.sendEmptyMessageDelayed(3, 200);
						break;
					default:
						setLogining(false, false);
						showNetworkFailedTip();
						mPwdEditText.requestFocus();
						break;
					}
			}

		}
	}

	/**
	 * Skipped once onDestroy has run. onDestroy also drops mHandler's pending messages, so this
	 * is only a second guard.
	 */
	final void showSoftInput() {
		if (!mDismissed) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Result callback from LoginHelper; tick types other than 0 and 1 return at once, before the
	 * keyboard or animation is touched.
	 */
	@Override
	public void OnLoginCompleted(int loginTickType, int errorCode, boolean auto) {
		if (loginTickType != 0) {
			if (1 != loginTickType) {
				return;
			}
		}
		if (isSoftInputShow()) {
			hideSoftInput();
		}
		mAnidot.hide();
		switch (errorCode) {
		// On success setLogining is called with fast set, so the fields stay locked. The user
		// details open and this screen finishes only if this activity is on top.
		case 0:
			setLogining(false, true);
			if (BaseActivity.getTopActivity().getClass().equals(LoginViewActivity.class)) {
				LoginHelper.getInstance().showUserDetails(this);
				finish();
			}

			break;
		case 2:
			setLogining(false, false);
			showAccountNotExistPop();
			break;
		case 3:
			setLogining(false, false);
			showPasswordErrorPop();
			break;
		// Any error code besides 0, 2 and 3 is treated as a network failure.
		default:
			setLogining(false, false);
			showNetworkFailedTip();
			mPwdEditText.requestFocus();
		}

	}

	/**
	 * Called from the login row, the Done key and the delayed auto-login. Without network, a first
	 * call writes the no-network tip; a repeated call blanks it and rewrites it 500 ms later
	 * through message 1. With network, the trimmed name is checked first, then the password, and
	 * only then is a request sent.
	 */
	public void login() {
		cleanErrorTips();
		if (!NetworkUtil.isNetworkAvailable(this)) {
			if (mNetworkTipShown) {
				showNetworkEmptyTip();
				mHandler.sendEmptyMessageDelayed(1, 500);
			} else {
				showNoNetworkTip();
			}
		} else {
			showNetworkNormalTip();
			String userName = mNameEditText.getText().toString().trim();
			String userPassword = mPwdEditText.getText().toString().trim();
			if (TextUtils.isEmpty(userName)) {
				showAccountEmptyTip();
			} else {
				if (TextUtils.isEmpty(userPassword)) {
					showPasswordEmptyTip();
				} else {
					// The three paths: the MD5 pair already in LoginUtil; LoginHelper's stored
					// name and MD5 password, copied into LoginUtil with mIsMd5 set; or the typed
					// pair, kept in LoginUtil as plain text. The busy state follows any of them.
					if (useUtilMd5PwdStored) {
						mLoginHelper.userLoginWithoutMd5(mLoginUtil.mUserName,
								mLoginUtil.mUserPwd);
					} else if (usePassWordStored) {
						mLoginUtil.mUserName = mLoginHelper.getUserName();
						mLoginUtil.mUserPwd = mLoginHelper
								.getUserPasswordMd5();
						mLoginUtil.mIsMd5 = true;
						mLoginHelper.userLoginWithStoredInfo();
					} else {
						mLoginUtil.mUserName = userName;
						mLoginUtil.mUserPwd = userPassword;
						mLoginUtil.mIsMd5 = false;
						mLoginHelper.userLogin(userName, userPassword);
					}
					setLogining(true, false);
				}
			}
			hideSoftInput();
		}
	}

	/**
	 * Same delayed auto-login as onCreate, for an existing instance that receives a new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		auto = intent.getBooleanExtra("auto", false);
		if (auto) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					login();
				}

			}, 1000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK and 0 is ACTION_DOWN. Returning true consumes the key, so the
		// default back handling does not also run.
		if ((keyCode == 4) && (event.getAction() == 0)) {
			doFinish(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * If the user is already logged in, this hands over to the user details screen and closes.
	 * Otherwise it prefills from LoginHelper's stored name and MD5 password, then showSavedInfo
	 * applies LoginUtil's data on top, which can replace the password text and flags.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (LoginHelper.getInstance().getIsLogged()) {
			LoginHelper.getInstance().showUserDetails(this);
			finish();
		} else {
			String userName = mLoginHelper.getUserName();
			if (userName != null && !"".equals(userName)) {
				mNameEditText.setText(userName);
				// The setText above fired the name watcher, which showed the clear button; hiding
				// it here keeps it hidden until the name is edited.
				mClearNameBtn.setVisibility(View.INVISIBLE);
				mPwdEditText.requestFocus();
			} else {
				mNameEditText.requestFocus();
			}
			String userPasswrod = mLoginHelper.getUserPasswordMd5();
			if (userPasswrod != null && !"".equals(userPasswrod)) {
				mPwdEditText.setText("**********");
				// Flag set after setText, for the same watcher reason as in showSavedInfo.
				usePassWordStored = true;
			} else {
				usePassWordStored = false;
			}
			showSavedInfo();
		}
	}

	/**
	 * With isLogining true, the fields and login row are disabled, the text turns grey and the dot
	 * animation shows. With false and fast unset, the editable form returns with 40 dp padding.
	 * OnLoginCompleted passes fast only on success, which leaves the form locked.
	 */
	public void setLogining(boolean isLogining, boolean fast) {
		if (isLogining) {
			mClearNameBtn.setVisibility(View.INVISIBLE);
			mLoginLL.setClickable(false);
			mLoginBtn.setText("登录中");
			mAnidot.show();
			mNameEditText.setTextColor(Color.GRAY);
			mNameEditText.setFocusable(false);
			mNameEditText.setEnabled(false);
			mPwdEditText.setTextColor(Color.GRAY);
			mPwdEditText.setFocusable(false);
			mPwdEditText.setEnabled(false);
			RotateAnimation rotateanimation = new RotateAnimation(0F, 360F, 1,
					0.5F, 1, 0.5F);
			rotateanimation.setRepeatCount(-1);
			rotateanimation.setDuration(500L);
			rotateanimation.setInterpolator(new LinearInterpolator());
		} else {
			if (!fast) {
				mLoginLL.setClickable(true);
				mLoginBtn.setText("登录");
				mNameEditText.setTextColor(Color.BLACK);
				mNameEditText.setEnabled(true);
				mNameEditText.setFocusableInTouchMode(true);
				mNameEditText.setPadding(0, 0, CommonUtil.dipToPx(this, 40.0F), 0);
				mPwdEditText.setTextColor(Color.BLACK);
				mPwdEditText.setEnabled(true);
				mPwdEditText.setFocusableInTouchMode(true);
				mPwdEditText.setPadding(0, 0, CommonUtil.dipToPx(this, 40.0F), 0);
			}
			mAnidot = (AnimationDot) mCustomLoginView
					.findViewById(R.id.login_animation_dot_id);

		}
	}

	/**
	 * One instance per field; the button it holds, compared by reference with the activity's
	 * buttons, tells which field it watches.
	 */
	class LoginTextWatcher implements TextWatcher {
		Button mClearBtn;

		final LoginViewActivity activity;

		LoginTextWatcher(LoginViewActivity activitys, Button button) {

			activity = activitys;
			mClearBtn = button;
		}

		public void afterTextChanged(Editable editable) {
			// Name edits show or hide the clear button by text length and remove any error tip.
			if (mClearBtn == activity.mClearNameBtn) {
				mClearBtn.setVisibility(editable.length() > 0 ? View.VISIBLE
						: View.INVISIBLE);
				cleanErrorTips();
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any password change, including writing a placeholder, drops both stored flags, so
			// code that sets a placeholder sets its flag afterwards.
			if (mClearBtn == activity.mClearPwdBtn) {
				usePassWordStored = false;
				useUtilMd5PwdStored = false;
			}
		}
	}
}
