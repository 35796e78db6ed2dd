/*
 * Update query outcome: server return code plus a list of apps.
 */
package com.cyvolio.appmarket.query;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>查询版本结果</b>
 */
public class UpdateAppResult {

	public int returnCode;

	public List apps = new ArrayList();

}
