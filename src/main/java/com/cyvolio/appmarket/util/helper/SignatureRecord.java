/*
 * One appSignature row as read by SignatureDbHelper.querySignature.
 */
package com.cyvolio.appmarket.util.helper;

public class SignatureRecord {
	final SignatureDbHelper db;

	public int id;

	public String appPath;

	public String signature;

	public SignatureRecord(SignatureDbHelper db) {
		this.db = db;
	}
}
