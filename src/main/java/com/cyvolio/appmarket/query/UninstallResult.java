/*
 * Uninstall query outcome: server return code plus a list of apps.
 */
package com.cyvolio.appmarket.query;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>卸载返回结果</b>
 */
public class UninstallResult {

	public int returnCode;

	public List apps = new ArrayList();

}
