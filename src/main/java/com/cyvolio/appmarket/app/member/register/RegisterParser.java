/*
 * Reads the JSON bodies of registration replies, returning either the bare integer "result" or,
 * for account creation, that code together with the new user number.
 */
package com.cyvolio.appmarket.app.member.register;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterParser {

	// parse http response code
	public static int parseResult(String httpResponse) throws JSONException {
		JSONObject objResult = new JSONObject(httpResponse);
		// Throws JSONException when "result" is missing or not numeric; RegisterManager turns that
		// into JSON_PARSE_EXCEPTION.
		int result = objResult.getInt("result");
		return result;
	}

	// result equal 0, usernewno have value
	public static RegisterResult parseRegisterResult(String httpResponse) throws JSONException {
		JSONObject objResult = new JSONObject(httpResponse);
		int result = objResult.getInt("result");
		String userNewNo = "";
		// "usernewno" is read only on success (code 0), so failure replies may omit it, while a
		// success reply without it throws.
		if (result == 0) {
			userNewNo = objResult.getString("usernewno");
		}
		RegisterResult register = new RegisterResult();
		register.result = result;
		register.userNewNo = userNewNo;
		return register;
	}

	// 返回结果
	public static class RegisterResult {
		public int result;
		public String userNewNo;
	}
}
