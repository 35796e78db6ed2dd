package com.cyvolio.appmarket.app.optimize.clean;

/**
 * scan file class;
 */
public class ScanSystemGarbageThread$ScanSystemGarbageTarget {
	/**扫描的目标文件名称
	 */
	public String mScanTarget;
}
