/*
 * Sends the registration requests (bind check, IP check, password check, SMS, account creation)
 * over HTTP and turns each reply into a message on one shared handler. Each request method starts
 * an HttpRequest2 with its own ResponseCallback field. Each callback checks for HTTP 200 and then
 * for valid JSON, and only then parses the "result" code through RegisterParser. It posts a
 * message whose what names the request kind and whose arg1 carries the server code; on failure it
 * posts CONNECT_FAILURE, JSON_INVAILD or JSON_PARSE_EXCEPTION with the HTTP status instead.
 * createInstance must run before getInstance or any callback is used, and getErrorMessage turns
 * the codes into user-facing text.
 */
package com.cyvolio.appmarket.app.member.register;

import com.cyvolio.appmarket.query.HttpRequest2;
import com.cyvolio.appmarket.query.ResponseCallback;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.WeakMessageHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterManager {
	private final static String TAG = "RegisterManager";

	public static final String INTENT_ACCOUNT = "account", INTENT_PASSWORD = "password", INTENT_NICKNAME = "nickName";

	private final static String HOST = "http://api2.i.cyvolio.com/";

	/**
	 * Single shared instance; stays null until createInstance is first called.
	 */
	private static RegisterManager mRegManagerInstance = null;
	private RegisterVerifyCodeLoader mLoadVerifyCodeThread = null;
	/**
	 * Target of every message from the callbacks and from the verify-code loader; set only through
	 * createInstance.
	 */
	private WeakMessageHandler mRegisterHandler = null;

	/**
	 * Message "what" values for successful parses; the accompanying arg1 is the server's result
	 * code.
	 */
	public final static int GET_VERIFY_CODE = 1, REGISTER = 3, SEND_SMS = 0, CHECK_PWD_VALID = 2, CHECK_EMAIL_PHONE_BIND = 4;
	public final static int CHECK_IP_EXCEPTION = 8;
	public final static int SEND_SMS_AGAIN_TIMER = 10;

    // 公用错误提示
    public final static int GLOBAL_OPERATE_SUCCESS = 0;
    public final static int GLOBAL_PARAM_LESS = 1;
    public final static int GLOBAL_SERVER_NO_SERVICE = 2;
    public final static int GLOBAL_MORE_THAN_IP = 3;
    public final static int GLOBAL_SERVER_EXCEPTION = 9;

	// 非接口返回结果代码
	public final static int CONNECT_FAILURE = 5, JSON_INVAILD = 6, JSON_PARSE_EXCEPTION = 7, GET_VERIFY_FAILURE = 9;

    public final static int ALEARDY_BINED = 1001, EMAIL_PHONENO_ERROR = 1002, EMAIL_PARAM_ERROR = 1003;
    public final static int PHONE_NO_ERROR = 3002, SEND_SMS_FAILURE = 3001, PHONE_PARAM_ERROR = 3003, PHONE_SEND_FREQUENCY = 3004;
    public final static int EMAIL_PHONENO_OLDACCOUNT_ERROR = 6001, EMAIL_PHONENO_OLDACCOUNT_BINDED = 6002, REGISTER_PWD_TOO_SIMPLE = 6003, REGISTER_PWD_LENGTH_ERROR = 6004;
    public final static int NICKNAME_ERROR = 6005;
    public final static int VERIFY_CODE_NO_PASS = 6006, PHONE_VERIFYCODE_INVAILD = 6007, PHONE_VERIFYCODE_NO_PASS = 6008, PARAM_ERROR_OR_DATA_NULL = 6009 ;
    public final static int REGISTER_SUCCESS_EMAIL_FAILURE = 6010, REGISTER_IP_EXCEPTION_NO_CODE = 6011;

    // password judge
	public static final int PWD_TOO_SIMPLE = 2001, PWD_LENGTH_ERROE =2002;

	/**
	 * Sent as the "f" parameter by both sendSms and register.
	 */
	private static final int REG_FROM_MOBILEHELPER = 1007;

    // http code
	public static final int HTTP_BAD_REQUEST = 400, HTTP_UNAUTHRIZED = 401, HTTP_NOT_FOUND = 404, HTTP_NOT_MODIFIED = 304;
    public static final int HTTP_FORBIDDEN = 403, HTTP_INTERNAL_SERVER_ERROR = 500;

	private RegisterManager() {
	}

	/**
	 * Builds the instance only once, but replaces the handler on every call, so later replies go
	 * to the newest handler.
	 */
	public static void createInstance(WeakMessageHandler handler) {
		if (mRegManagerInstance == null) {
			mRegManagerInstance = new RegisterManager();
		}
		mRegManagerInstance.setRegisterHandler(handler);
	}

	/**
	 * Returns null until createInstance has been called.
	 */
	public static RegisterManager getInstance() {
		return mRegManagerInstance;
	}

	/**
	 * Synchronized on the instance so that callbacks on request threads post one at a time;
	 * requires the handler to have been set.
	 */
	final synchronized void sendHandleMsg(int msg, int arg1, int arg2, Object obj) {
		mRegisterHandler.obtainMessage(msg, arg1, arg2, obj).sendToTarget();
	}

	private void setRegisterHandler(WeakMessageHandler handler) {
		mRegisterHandler = handler;
	}

	/**
	 * Reply handler for sendSms; posts SEND_SMS with the server code in arg1.
	 */
	private ResponseCallback mSendSmsResponseListener = new ResponseCallback() {
		@Override
		public void OnResponse(int nSessionID, int nStateCode, String strResponse) {
			CommonUtil.log(TAG, "sendSms OnResponse " + nStateCode + "==" + strResponse);
			// Any non-200 status stops here, with the status passed on so it can later be mapped
			// by getErrInfo.
			if (nStateCode != 200) {
				CommonUtil.log(TAG, "OnResponse, responseCode is not 200!");
				// 请求失败
				sendHandleMsg(CONNECT_FAILURE, nStateCode, 0, null);
				return;
			}

			// Checking for a JSON object first separates a malformed body (JSON_INVAILD) from a
			// valid object that lacks a numeric "result" (JSON_PARSE_EXCEPTION).
			boolean isJson = checkJson(strResponse);
			if (!isJson) {
				sendHandleMsg(JSON_INVAILD, nStateCode, 0, null);
				return;
			}

			try {
				int result = RegisterParser.parseResult(strResponse);
				sendHandleMsg(SEND_SMS, result, 0, null);
			} catch (JSONException e) {
				e.printStackTrace();
				sendHandleMsg(JSON_PARSE_EXCEPTION, nStateCode, 0, null);
			}
		}
	};

	// 检查手机或者邮箱是否已经绑定
	public void checkEmailOrPhoneBind(String account) {
		// If encoding fails, the raw account is sent unchanged.
		String encodedAccount = account;
		try {
			encodedAccount = URLEncoder.encode(account, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sbUrl = new StringBuilder(HOST);
		sbUrl.append("register?m=checkBind&account=").append(encodedAccount);
		if (account.indexOf('@') != -1) {
			sbUrl.append("&type=1");
		} else {
			sbUrl.append("&type=2");
		}
		CommonUtil.log(TAG, "checkEmailOrPhoneBind() .." + sbUrl);
		new HttpRequest2(sbUrl.toString(), mcheckBindListener).start();
	}
	
	// 检验ip地址是否异常
	public void checkIpIsException() {
		String checkUrl = "http://api2.i.cyvolio.com/register?m=checkIp&ip=*";
		CommonUtil.log(TAG, "check ip url = " + checkUrl);
		new HttpRequest2(checkUrl, mCheckIpListener).start();
	}

	/**
	 * 判断密码是否可用
	 */
	public void checkPasswordIsValid(String password) {
		StringBuilder sbUrl = new StringBuilder(HOST);
		// The password is passed through CommonUtil.hashString twice, so only the double hash
		// appears in the URL, matching the "psw" value that register sends.
		sbUrl.append("register?m=checkPassword&psw=").append(CommonUtil.hashString(CommonUtil.hashString(password)));
		CommonUtil.log(TAG, "checkPasswordIsValid()...");
		new HttpRequest2(sbUrl.toString(), mCheckPwdListener).start();
	}

	// 检查是否是合法的json
	public boolean checkJson(String strResponse) {
		boolean isJson = true;
		try {
			new JSONObject(strResponse);
		} catch (JSONException e) {
			e.printStackTrace();
			isJson = false;
		}
		return isJson;
	}

	public void getVerifyCode() {
		CommonUtil.log(TAG, "getVerifyCode()...");
		// Each call starts a new loader thread bound to the current handler; the loader reports
		// through that handler directly, not through the callbacks below.
		mLoadVerifyCodeThread = new RegisterVerifyCodeLoader(mRegisterHandler);
		mLoadVerifyCodeThread.start();
	}

	public void register(String account, String pwd, String nickname, String verifyCode, String verifyKey) {
		// Stays empty for phone accounts; for email accounts it becomes "VERIFY_KEY=" plus the key
		// and rides on the request as its tag.
		String verify_key = "";
		StringBuilder sbCont = new StringBuilder("m=new2");
		if (account.indexOf('@') != -1) {
			// 邮箱验证
			sbCont.append("&type=1");
			sbCont.append("&verifytype=MEA");
			verify_key = "VERIFY_KEY=" + verifyKey;
		} else {
			// 手机号提交
			sbCont.append("&type=2");
		}

		String mAccount = "";
		String mNickname = "";
		// Both values are encoded in one try block, so if the first call throws, both stay empty.
		try {
			mAccount = URLEncoder.encode(account, "UTF-8");
			mNickname = URLEncoder.encode(nickname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		sbCont.append("&account=").append(mAccount);
		// "psw" carries the double hash and "psw2" carries a strength score computed from the raw
		// password; the raw password itself is never appended.
		sbCont.append("&psw=").append(CommonUtil.hashString(CommonUtil.hashString(pwd)));
		sbCont.append("&psw2=").append(generatePwdScore(pwd));
		sbCont.append("&nickname=").append(mNickname);
		sbCont.append("&verifycode=").append(verifyCode);
		sbCont.append("&f=").append(REG_FROM_MOBILEHELPER);
		sbCont.append("&ip=*");

		CommonUtil.log(TAG, "register content built");
		String content = sbCont.toString();
		try {
			// Encodes the body with the platform default charset and decodes it as UTF-8; if that
			// throws, an empty body is sent.
			content = new String(content.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			content = "";
		}
		CommonUtil.log(TAG, "register() ..");
		HttpRequest2 httpReq = new HttpRequest2(HOST + "register2", content, mRegisterListener);
		httpReq.setPost(false);
		// 将邮箱验证码添加到tag
		httpReq.setTag(verify_key);
		httpReq.start();
	}

	public void sendSms(String phoneNo) {
		StringBuilder sbUrl = new StringBuilder(HOST);
		sbUrl.append("register?m=sendSms&to=").append(phoneNo).append("&f=").append(REG_FROM_MOBILEHELPER);
		CommonUtil.log(TAG, "sendSms()..." + sbUrl);
		new HttpRequest2(sbUrl.toString(), mSendSmsResponseListener).start();
	}

	/**
	 * 安全性-判断密码强度
	 */
	private int generatePwdScore(String userPwd) {
		// 密码长度判断
		int score = 0;
		// Sums points across bands, giving a range of 5 to 100. Length: 5 below 8 characters, 10
		// for 8–10, and 25 above 10. For example, "Abc12345!" scores 10 (length 9), 20 (mixed
		// case), 20 (five digits), 10 (one symbol), and bonuses of 2, 3 and 5, for a total of 70.
		if (userPwd.length() < 8) {
			score += 5;
		} else if (userPwd.length() > 10) {
			score += 25;
		} else {
			score += 10;
		}

		boolean isEnglish = false, isUpCase = false;
		int num = 0, symbol = 0;
		// Only ASCII a–z, A–Z and 0–9 count as letters or digits; every other character, including
		// spaces and non-ASCII letters, counts as a symbol. The case flags only record presence,
		// while digits and symbols are counted.
		for (int i = 0; i < userPwd.length(); i++) {
			if (userPwd.charAt(i) >= 'a' && userPwd.charAt(i) <= 'z') {
				isEnglish = true;
			} else if (userPwd.charAt(i) >= 'A' && userPwd.charAt(i) <= 'Z') {
				isUpCase = true;
			} else if (userPwd.charAt(i) >= '0' && userPwd.charAt(i) <= '9') {
				num++;
			} else {
				symbol++;
			}
		}
		// 字母
		if (!isEnglish && !isUpCase) {
			CommonUtil.log(TAG, "没有字母");
		} else if (isEnglish && isUpCase) {
			CommonUtil.log(TAG, "大小写混合");
			score += 20;
		} else {
			CommonUtil.log(TAG, "全大（小）写");
			score += 10;
		}

		// 数字
		if (num == 0) {
			CommonUtil.log(TAG, "没有数字");
		} else if (num > 2) {
			CommonUtil.log(TAG, "大于2个数字");
			score += 20;
		} else {
			CommonUtil.log(TAG, "1或2个数字");
			score += 10;
		}

		// 符号
		if (symbol == 0) {
			CommonUtil.log(TAG, "没有符号");
		} else if (symbol > 1) {
			CommonUtil.log(TAG, "大于1个符号");
			score += 25;
		} else {
			CommonUtil.log(TAG, "1个符号");
			score += 10;
		}

		// 字母和数字
		if ((isEnglish || isUpCase) && num > 0) {
			CommonUtil.log(TAG, "字母和数字");
			score += 2;
		}

		// 字母、数字和符号
		if ((isEnglish || isUpCase) && num > 0 && symbol > 0) {
			CommonUtil.log(TAG, "字母、数字和符号");
			score += 3;
		}

		// 大小写字母、数字和符号
		if (isEnglish && isUpCase && num > 0 && symbol > 0) {
			CommonUtil.log(TAG, "大小写字母、数字和符号");
			score += 5;
		}
		CommonUtil.log(TAG, "密码强度: " + score);
		return score;
	}

	/**
	 * Reply handler for checkPasswordIsValid; posts CHECK_PWD_VALID with the server code, such as
	 * PWD_TOO_SIMPLE or PWD_LENGTH_ERROE.
	 */
	private ResponseCallback mCheckPwdListener = new ResponseCallback() {
		@Override
		public void OnResponse(int nSessionID, int nStateCode, String strResponse) {
			CommonUtil.log(TAG, "check pwd OnResponse" + nStateCode + "==" + strResponse);
			if (nStateCode != 200) {
				CommonUtil.log(TAG, "OnResponse, responseCode is not 200!");
				// 请求失败
				sendHandleMsg(CONNECT_FAILURE, nStateCode, 0, null);
				return;
			}

			boolean isJson = checkJson(strResponse);
			if (!isJson) {
				sendHandleMsg(JSON_INVAILD, nStateCode, 0, null);
				return;
			}

			try {
				int result = RegisterParser.parseResult(strResponse);
				sendHandleMsg(CHECK_PWD_VALID, result, 0, null);
			} catch (JSONException e) {
				e.printStackTrace();
				sendHandleMsg(JSON_PARSE_EXCEPTION, nStateCode, 0, null);
			}
		}
	};

	/**
	 * Reply handler for register; posts REGISTER with the code in arg1 and the new user number as
	 * obj, which is empty unless the code is 0.
	 */
	private ResponseCallback mRegisterListener = new ResponseCallback() {
		@Override
		public void OnResponse(int nSessionID, int nStateCode, String strResponse) {
			CommonUtil.log(TAG, "Register OnResponse" + nStateCode + "==" + strResponse);
			if (nStateCode != 200) {
				CommonUtil.log(TAG, "OnResponse, responseCode is not 200!");
				// 请求失败
				sendHandleMsg(CONNECT_FAILURE, nStateCode, 0, null);
				return;
			}

			boolean isJson = checkJson(strResponse);
			CommonUtil.log(TAG, "Register OnResponse" + strResponse);
			if (!isJson) {
				sendHandleMsg(JSON_INVAILD, nStateCode, 0, null);
				return;
			}

			try {
				RegisterParser.RegisterResult result = RegisterParser.parseRegisterResult(strResponse);
				int code = result.result;
				String userNewNo = result.userNewNo;
				sendHandleMsg(REGISTER, code, 0, userNewNo);
			} catch (JSONException e) {
				e.printStackTrace();
				sendHandleMsg(JSON_PARSE_EXCEPTION, nStateCode, 0, null);
			}
		}
	};


	/**
	 * Reply handler for checkEmailOrPhoneBind; posts CHECK_EMAIL_PHONE_BIND, e.g. with
	 * ALEARDY_BINED when the account is already bound.
	 */
	private ResponseCallback mcheckBindListener = new ResponseCallback() {
		@Override
		public void OnResponse(int nSessionID, int nStateCode, String strResponse) {
			CommonUtil.log(TAG, "checkBind OnResponse" + nStateCode + "==" + strResponse);
			if (nStateCode != 200) {
				CommonUtil.log(TAG, "OnResponse, responseCode is not 200!");
				// 请求失败
				sendHandleMsg(CONNECT_FAILURE, nStateCode, 0, null);
				return;
			}

			boolean isJson = checkJson(strResponse);
			if (!isJson) {
				sendHandleMsg(JSON_INVAILD, nStateCode, 0, null);
				return;
			}

			try {
				int result = RegisterParser.parseResult(strResponse);
				sendHandleMsg(CHECK_EMAIL_PHONE_BIND, result, 0, null);
			} catch (JSONException e) {
				e.printStackTrace();
				sendHandleMsg(JSON_PARSE_EXCEPTION, nStateCode, 0, null);
			}
		}
	};
	
	/**
	 * Reply handler for checkIpIsException; posts CHECK_IP_EXCEPTION with the server code.
	 */
	public ResponseCallback mCheckIpListener = new ResponseCallback() {

		@Override
		public void OnResponse(int nSessionID, int nStateCode, String strResponse) {
			CommonUtil.log(TAG, "checkIP OnResponse" + nStateCode + "==" + strResponse);
			if (nStateCode != 200) {
				CommonUtil.log(TAG, "OnResponse, responseCode is not 200!");
				// 请求失败
				sendHandleMsg(CONNECT_FAILURE, nStateCode, 0, null);
				return;
			}
			CommonUtil.log(TAG, "OnResponse" + strResponse);
			boolean isJson = checkJson(strResponse);
			if (!isJson) {
				sendHandleMsg(JSON_INVAILD, nStateCode, 0, null);
				return;
			}

			try {
				int result = RegisterParser.parseResult(strResponse);
				sendHandleMsg(CHECK_IP_EXCEPTION, result, 0, null);
			} catch (JSONException e) {
				e.printStackTrace();
				sendHandleMsg(JSON_PARSE_EXCEPTION, nStateCode, 0, null);
			}
		}
	};

    // 获取合适的错误信息返回值
	public static String getErrorMessage(int result) {
		String errMsg = null;
		switch (result) {
			// gobal operate message
			case GLOBAL_OPERATE_SUCCESS:	// 0
				errMsg = "操作成功";
				break;
			case GLOBAL_PARAM_LESS:			// 1
				errMsg = "参数缺失";
				break;
			case GLOBAL_SERVER_NO_SERVICE:  // 2
				errMsg = "服务器异常, 无法查询对应服务";
				break;
			case GLOBAL_MORE_THAN_IP:		// 3
				errMsg = "操作已超过IP次数限制";
				break;
			case GLOBAL_SERVER_EXCEPTION:   // 9
				errMsg = "服务器异常";
				break;
			case ALEARDY_BINED:             // 1001
				errMsg = "邮箱地址或手机号码已绑定";
				break;
			case EMAIL_PHONENO_ERROR: 		// 1002
				errMsg = "邮箱地址或手机号码不正确";
				break;
			case EMAIL_PARAM_ERROR:			// 1003
				errMsg = "参数错误";
				break;
			case SEND_SMS_FAILURE:			// 3001
				errMsg = "激活短信发送失败";
				break;
			case PHONE_NO_ERROR: 			// 3002
				errMsg = "手机号码不正确";
				break;
			case PHONE_PARAM_ERROR:			// 3003
				errMsg = "参数错误";
				break;
			case PHONE_SEND_FREQUENCY: 		// 3004
				errMsg = "你的操作过于频繁，请稍候重试";
				break;
			// 检验密码返回信息
			case PWD_TOO_SIMPLE:			// 2001
				errMsg = "密码过于简单";
				break;
			case PWD_LENGTH_ERROE:			// 2002
				errMsg = "密码长度错误";
				break;
			case EMAIL_PHONENO_OLDACCOUNT_ERROR: // 6001
				errMsg = "邮箱地址或手机号码不正确";
				break;
			case EMAIL_PHONENO_OLDACCOUNT_BINDED: // 6002
				errMsg = "邮箱地址或手机号码已绑定";
				break;
			case REGISTER_PWD_TOO_SIMPLE:   // 6003
				errMsg = "密码过于简单";
				break;
			case REGISTER_PWD_LENGTH_ERROR: // 6004
				errMsg = "密码长度错误";
				break;
			case NICKNAME_ERROR:			// 6005
				errMsg = "用户昵称不符合规范";
				break;
			case VERIFY_CODE_NO_PASS:		// 6006
				errMsg = "图片验证码错误，请重新输入";
				break;
			case PHONE_VERIFYCODE_INVAILD:	// 6007
				errMsg = "手机验证码已失效";
				break;
			case PHONE_VERIFYCODE_NO_PASS:	// 6008
				errMsg = "手机验证码错误，请重新输入";
				break;
			case PARAM_ERROR_OR_DATA_NULL:  // 6009
				errMsg = "参数错误或数据为空";
				break;
			case REGISTER_SUCCESS_EMAIL_FAILURE: //6010
				errMsg = "注册成功, 发送激活邮件失败";
				break;
			case REGISTER_IP_EXCEPTION_NO_CODE:  // 6011
				errMsg = "注册IP异常并且又没有输入验证码";
				break;
			default:
                // An HTTP status passed in arg1, such as 404, ends up here and becomes
                // "not_found".
                errMsg = getErrInfo(result);
				break;
		}
		return errMsg;
	}

    // 根据错误返回码, 获取对应错误信息
    private static String getErrInfo(int result) {
        CommonUtil.log(TAG, "getErrInfo: " + result);
        // Any value with no case below, including 403, keeps this "unknown error" text.
        String errMsg = "未知错误";
        switch (result) {
            case HTTP_BAD_REQUEST:
                errMsg = "bad_request";
                break;
            case HTTP_UNAUTHRIZED:
                errMsg = "unAuthrized";
                break;
            case HTTP_NOT_FOUND:
                errMsg = "not_found";
                break;
            case HTTP_INTERNAL_SERVER_ERROR:
                errMsg = "internal_server_error";
                break;
            case HTTP_NOT_MODIFIED:
                errMsg = "not modified";
                break;
        }
        return errMsg;
    }
}
