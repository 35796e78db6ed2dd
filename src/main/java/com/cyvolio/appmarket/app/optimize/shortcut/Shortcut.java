/*
 * Creates and removes a launcher home-screen shortcut that opens ShortcutActivity, and decides
 * whether creation is needed. simpleCreateShortCut combines device-model black and white lists
 * with a query of the launcher's favorites table. The table's authority is found by scanning
 * installed packages for a provider guarded by one of the known launcher READ_SETTINGS
 * permissions. One instance is kept per process, built from the application object on the first
 * getInstance call, and a first-launch flag is kept in shared preferences.
 */
package com.cyvolio.appmarket.app.optimize.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;

import java.util.List;

public class Shortcut {

	/**
	 * Three-way answer of isShortcutCreated; UNSPECIFIED means the launcher's favorites could not
	 * be found or queried.
	 */
	public enum SHORTCUTCREATETYPE {
		YES, NO, UNSPECIFIED
	}

	public static final boolean SHORTCUT_ENABLED = false;//快捷方式开关
	
	private static final String SHORTCUT_SETTING = "shortcutSetting";
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private String TAG = "Shortcut";
	private static Shortcut sInstance = null;
	Context context = null;

	/**
	 * Compared against each provider's read and write permission to locate the launcher's settings
	 * provider.
	 */
	private String permissions[] = { "com.android.launcher.permission.READ_SETTINGS",
			"com.android.launcher2.permission.READ_SETTINGS",
			"com.android.launcher3.permission.READ_SETTINGS"
	};

	// 白名单
	private String whiteList[] = {
		"GT-I9500",
	};
	
	// 黑名单
	private String blackList[] = {
		"TCL S810",
	};
	
	private Shortcut(Context c) {
		context = c;
	}

	/**
	 * 
	 * @功能描述: 获取单例对象, 第一次调用时以应用的Context初始化
	 * @return Shortcut对象
	 */
	public synchronized static Shortcut getInstance() {
		if (sInstance == null) {
			// The application object is used, so the held context is not tied to any activity's
			// lifetime.
			sInstance = new Shortcut(XLMarketApplication.getInstance());
		}
		return sInstance;
	}

	public void createShortcut() {
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);

		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,"一键加速");
		 // Asks the launcher not to add a second shortcut with the same name and target.
		 shortcut.putExtra("duplicate", false); // 不允许重复创建

		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		// An explicit component puts the package name into the stored intent, which the LIKE
		// pattern in isShortcutCreated relies on.
		shortcutIntent.setClass(context, ShortcutActivity.class);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(context, R.drawable.toolbar_onekey_clear);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		context.sendBroadcast(shortcut);
	}

	private void delShortcut() {
		// The launcher identifies the shortcut to remove by the same name and target intent used
		// in createShortcut.
		Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "一键加速");
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN).setClass(context, ShortcutActivity.class);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		context.sendBroadcast(intent);
	}

	public boolean isInWhiteList(){
		boolean is = false;
		Log.d(TAG, "model:" + Build.MODEL );
    	for(int i = 0 ; i < whiteList.length;i++){
    		// Exact, case-sensitive match: "GT-I9500" matches but "gt-i9500" does not.
    		if(Build.MODEL.equals(whiteList[i])){
    			is = true;
    			break;
    		}
    	}
		return is;
	}
	
	public boolean isInBlackList(){
		boolean is = false;
		Log.d(TAG, "model:" + Build.MODEL );
    	for(int i = 0 ; i < blackList.length;i++){
    		if(Build.MODEL.equals(blackList[i])){
    			is = true;
    			break;
    		}
    	}
		return is;
	}
	
	/**
	 * Returns true only on the first call for this app's data, clearing the flag in that same call
	 * so every later call returns false.
	 */
	public boolean isLauchFirst() {
		SharedPreferences sp = context.getSharedPreferences(
				SHORTCUT_SETTING, 0);
		boolean isLauchFirst = sp.getBoolean("isLauchFirst", true);
		SharedPreferences.Editor editor = sp.edit();
		
		if (isLauchFirst) {
			editor.putBoolean("isLauchFirst", false);
		}

		editor.commit();
		return isLauchFirst;
	}
	
	/**
	 * 
	 * @功能描述: 根据指定的快捷方式名字,判断是否存在快捷方式
	 * @return YES - 存在快捷方式, NO - 不存在快捷方式, UNSPECIFIED - 无法判断
	 */
	public SHORTCUTCREATETYPE isShortcutCreated() {
		SHORTCUTCREATETYPE result = SHORTCUTCREATETYPE.UNSPECIFIED;
		Cursor c = null;
		ContentResolver cresolver = context.getContentResolver();
		String authority = getAuthorityFromPermission(context, permissions);
		if(authority!=null){
			Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
			try {
				// Matches rows whose title equals the shortcut name and whose intent text contains
				// the package; any exception leaves c null, so the result stays UNSPECIFIED.
				c = cresolver.query(CONTENT_URI, new String[] { "title", "intent" },
						"title=? and intent like ?", new String[] { "一键加速", "%com.cyvolio.appmarket%" }, null);
			} catch (Exception e) {
				// 查询失败时结果保持为无法判断
			}
			if (c != null) {
				// One or more matching rows give YES and are only logged; an empty cursor gives
				// NO.
				if (c.moveToFirst()) {
					do {
						Log.d(TAG,
								c.getString(0) + ","
										+ c.getString(1));
					} while (c.moveToNext());
					result = SHORTCUTCREATETYPE.YES;
				} else {
					Log.d(TAG, "c is null");
					result = SHORTCUTCREATETYPE.NO;
				}
				c.close();
			}
		}
		return result;
	}

	/**
	 * Returns the authority of the first matching provider in the order of getInstalledPackages,
	 * or null when none matches, which makes isShortcutCreated answer UNSPECIFIED.
	 */
	private String getAuthorityFromPermission(Context context, String[] permissions) {
		List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(
				PackageManager.GET_PROVIDERS);
		if (packInfos != null){
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						for (int i = 0; i < permissions.length; i++) {
							String permission = permissions[i];
							if(permission.equals(provider.readPermission)||permission.equals(provider.writePermission)){
								return provider.authority;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @功能描述: 黑名单机型不创建快捷方式；白名单机型直接创建；
	 * 其余机型在快捷方式不存在或无法判断时创建
	 */
	public void simpleCreateShortCut(){
		if (!isInBlackList() ) {
			// Whitelisted models create without checking and rely on the launcher honouring
			// duplicate=false.
			if( isInWhiteList()){
				createShortcut();
			}else {
				// NO and UNSPECIFIED both create; UNSPECIFIED falls through into default's break,
				// and YES creates nothing.
				switch (isShortcutCreated()) {
				case NO:
					createShortcut();
					break;
				case UNSPECIFIED:
					createShortcut();
				default:
					break;
				}
			}
			
		}  
		
	}

}
