/*
 * Numeric codes for optimization categories, plus names for the first two.
 */
package com.cyvolio.appmarket.app.optimize;

public class OptimizeDefine {
	public final static int PROCESS = 0;
	public final static int CACHE = 1;
	public final static int RESIDUE = 2;

	public final static int BIGFILE = 3;
	public final static int APKFILE = 4;
	
	/**
	 * Entries line up only with PROCESS and CACHE; codes 2 to 4 have none.
	 */
	public final static String OptimizeType[] = {"process", "cache"};
}
