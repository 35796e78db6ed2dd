package com.cyvolio.appmarket.query;

import com.cyvolio.appmarket.util.CommonUtil;

public class ClassifyRequest {
	public int appVersionCode = 0;
	public int screenHeight = 0;
	public int screenWidth = 0;
	public int density = 0;
	public int sdkVersion = 0;
	public String channel = null;
	
	/**
	 * Device fields are read once, when the object is constructed, not at send time.
	 */
	public String platform = "mobile";
	public String deviceModel = CommonUtil.getDeviceModel();
	public String deviceId = CommonUtil.getDeviceId();
	public String networkType = CommonUtil.getNetworkType();
	public String sessionId = null;
}
