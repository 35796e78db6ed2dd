/*
 * Drives registration as a chain of RegisterManager calls whose results return as messages to
 * handleMessage, which starts the next call on each success. mRegistering is set when the chain
 * begins and cleared on the final answer or any failure. It blocks a second submit and switches
 * the button text. mVerifyKey holds the key of the last loaded picture code and is sent with
 * register.
 */
package com.cyvolio.appmarket.app.member.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.MessageCallback;
import com.cyvolio.appmarket.util.WeakMessageHandler;

/**
 * Registration form, opened by the login screen's register button. The account is an e-mail
 * address (with the picture verify code) or a phone number (with the SMS code). Each step goes to
 * RegisterManager and the next one starts on its answer: account bind check, password check,
 * register. Every refusal shows RegisterManager.getErrorMessage of its result.
 */
public class RegisterActivity extends BaseActivity implements MessageCallback, View.OnClickListener {

	/**
	 * Handed to RegisterManager.createInstance, so every manager and loader answer arrives in
	 * handleMessage.
	 */
	private WeakMessageHandler mHandler = new WeakMessageHandler(this);

	private EditText mAccountEdit;

	private EditText mPasswordEdit;

	private EditText mNicknameEdit;

	private EditText mVerifyCodeEdit;

	private ImageView mVerifyCodeImage;

	private Button mSendSmsBtn;

	private Button mRegisterBtn;

	private TextView mTipText;

	/**
	 * Stays "" until a picture code loads, and is replaced on each GET_VERIFY_CODE.
	 */
	private String mVerifyKey = "";

	private boolean mRegistering;

	public static void showRegisterView(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_register);
		View title = findViewById(R.id.common_title_id);
		((TextView) title.findViewById(R.id.common_title_text_id)).setText(R.string.register_title);
		((Button) title.findViewById(R.id.common_title_left_text_id)).setOnClickListener(this);
		mAccountEdit = (EditText) findViewById(R.id.register_account_edit);
		mPasswordEdit = (EditText) findViewById(R.id.register_password_edit);
		mNicknameEdit = (EditText) findViewById(R.id.register_nickname_edit);
		mVerifyCodeEdit = (EditText) findViewById(R.id.register_verify_code_edit);
		mVerifyCodeImage = (ImageView) findViewById(R.id.register_verify_code_image);
		mSendSmsBtn = (Button) findViewById(R.id.register_send_sms_btn);
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mTipText = (TextView) findViewById(R.id.register_tip_text);
		mVerifyCodeImage.setOnClickListener(this);
		mSendSmsBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);

		// The manager gets this screen's handler before the IP check and the first picture code
		// are requested, so their answers reach handleMessage.
		RegisterManager.createInstance(mHandler);
		RegisterManager.getInstance().checkIpIsException();
		RegisterManager.getInstance().getVerifyCode();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_left_text_id) {
			finish();
		} else if (id == R.id.register_verify_code_image) {
			RegisterManager.getInstance().getVerifyCode();
		} else if (id == R.id.register_send_sms_btn) {
			String account = mAccountEdit.getText().toString().trim();
			// An account containing '@' counts as e-mail, and SMS is refused for it here.
			if (TextUtils.isEmpty(account) || account.indexOf('@') != -1) {
				showTip("请先输入手机号码");
			} else {
				showTip("");
				RegisterManager.getInstance().sendSms(account);
			}
		} else if (id == R.id.register_btn) {
			register();
		}
	}

	private void register() {
		// Ignores taps while a chain is in flight; the disabled button also covers this.
		if (mRegistering) {
			return;
		}
		// Fields are checked in form order and only the first empty one's tip shows. The password
		// is not trimmed, so it is checked and sent exactly as typed.
		if (TextUtils.isEmpty(mAccountEdit.getText().toString().trim())) {
			showTip("请输入邮箱地址或手机号码");
		} else if (TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
			showTip("请输入密码");
		} else if (TextUtils.isEmpty(mNicknameEdit.getText().toString().trim())) {
			showTip("请输入昵称");
		} else if (TextUtils.isEmpty(mVerifyCodeEdit.getText().toString().trim())) {
			showTip("请输入验证码");
		} else {
			setRegistering(true);
			showTip("");
			// Only the bind check is sent here; the later steps start from handleMessage.
			RegisterManager.getInstance().checkEmailOrPhoneBind(mAccountEdit.getText().toString().trim());
		}
	}

	public void handleMessage(Message msg) {
		// Answers arriving after finish are dropped, so no views of a closing screen are touched.
		if (isFinishing()) {
			return;
		}
		switch (msg.what) {
		case RegisterManager.GET_VERIFY_CODE:
			mVerifyCodeImage.setImageBitmap((Bitmap) msg.obj);
			mVerifyKey = msg.getData().getString(RegisterVerifyCodeLoader.KEY_VERIFY_KEY);
			break;
		case RegisterManager.GET_VERIFY_FAILURE:
			mVerifyCodeImage.setImageResource(R.drawable.register_verify_code_failed);
			break;
		case RegisterManager.CHECK_IP_EXCEPTION:
			// A refused IP check only shows a tip; the form stays usable.
			if (msg.arg1 != RegisterManager.GLOBAL_OPERATE_SUCCESS) {
				showTip(RegisterManager.getErrorMessage(msg.arg1));
			}
			break;
		case RegisterManager.SEND_SMS:
			showTip(msg.arg1 == RegisterManager.GLOBAL_OPERATE_SUCCESS ? "短信验证码已发送，请注意查收"
					: RegisterManager.getErrorMessage(msg.arg1));
			break;
		case RegisterManager.CHECK_EMAIL_PHONE_BIND:
			if (msg.arg1 == RegisterManager.GLOBAL_OPERATE_SUCCESS) {
				// Each step rereads the edit fields, so edits made during the chain change what
				// later steps send.
				RegisterManager.getInstance().checkPasswordIsValid(mPasswordEdit.getText().toString());
			} else {
				registerFailed(RegisterManager.getErrorMessage(msg.arg1));
			}
			break;
		case RegisterManager.CHECK_PWD_VALID:
			if (msg.arg1 == RegisterManager.GLOBAL_OPERATE_SUCCESS) {
				RegisterManager.getInstance().register(mAccountEdit.getText().toString().trim(),
						mPasswordEdit.getText().toString(), mNicknameEdit.getText().toString().trim(),
						mVerifyCodeEdit.getText().toString().trim(), mVerifyKey);
			} else {
				registerFailed(RegisterManager.getErrorMessage(msg.arg1));
			}
			break;
		case RegisterManager.REGISTER:
			// REGISTER_SUCCESS_EMAIL_FAILURE still counts as registered: the screen closes and the
			// toast shows that result's message instead of the plain success text.
			if (msg.arg1 == RegisterManager.GLOBAL_OPERATE_SUCCESS
					|| msg.arg1 == RegisterManager.REGISTER_SUCCESS_EMAIL_FAILURE) {
				setRegistering(false);
				Toast.makeText(this, msg.arg1 == RegisterManager.GLOBAL_OPERATE_SUCCESS ? "注册成功"
						: RegisterManager.getErrorMessage(msg.arg1), Toast.LENGTH_LONG).show();
				finish();
			} else {
				registerFailed(RegisterManager.getErrorMessage(msg.arg1));
				// A refused register loads a new picture code, which also replaces mVerifyKey for
				// the next attempt.
				RegisterManager.getInstance().getVerifyCode();
			}
			break;
		case RegisterManager.CONNECT_FAILURE:
			// arg1 is the HTTP status; a refusal (e.g. 403) is named by getErrorMessage.
			registerFailed("注册服务请求失败：" + RegisterManager.getErrorMessage(msg.arg1));
			break;
		// Both kinds of malformed answer get the same tip.
		case RegisterManager.JSON_INVAILD:
		case RegisterManager.JSON_PARSE_EXCEPTION:
			registerFailed("服务器返回数据异常");
			break;
		default:
			break;
		}
	}

	private void registerFailed(String tip) {
		setRegistering(false);
		showTip(tip);
	}

	private void setRegistering(boolean registering) {
		mRegistering = registering;
		// The button stays disabled for the whole chain and is enabled again by registerFailed or
		// the final success.
		mRegisterBtn.setEnabled(!registering);
		mRegisterBtn.setText(registering ? R.string.register_doing : R.string.register_submit);
	}

	private void showTip(String tip) {
		mTipText.setText(tip);
	}
}
