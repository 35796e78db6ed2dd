/*
 * Static helpers for an external installer app identified by PACKAGENAME. They send a file path to
 * it for installation, offer to open its detail page in this market when it is missing, check that
 * it is installed at VERSIONCODE or later, and append device parameters to detail and list URLs.
 * The install and dialog paths start from BaseActivity.getTopActivity(), so they need an activity
 * in the foreground.
 */
package com.cyvolio.appmarket.app.tab.classify.muzhiwan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.query.ServerUrls;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.DialogClickCallback;

public class MuzhiwanHelper {
	private static final String TAG = "MuzhiwanHelper";
	private static final String PACKAGENAME = "com.muzhiwan.installer";
	private static final int VERSIONCODE = 211;
	private static final String VERSIONNAME = "2.1.0";
	private static final String MUZHIWAN_DETAIL = "http://appmarket.example/detail/FA622CC5EAA708B0AE17BAB55196CD82/1372917668201307041418";
	
	/**
	 * 调用拇指玩安装指定的GPK文件，未安装时弹出下载提示
	 * 
	 * @param keyFilePath
	 *            GPK文件路径
	 */
	public static void installGpkByFilePath(String keyFilePath) {
		try {
			// An implicit intent with this action and the DEFAULT category; when no installed app
			// handles it, startActivity throws ActivityNotFoundException and the download dialog
			// is shown instead.
			Intent intent = new Intent("com.muzhiwan.gamehelper.install");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.putExtra("path", keyFilePath);
			BaseActivity.getTopActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showDownloadMuzhiwanDialog();
		}
	}

	/** 弹出下载拇指玩的提示框 **/
	public static void showDownloadMuzhiwanDialog() {
		CommonUtil.showDownloadDialog(BaseActivity.getTopActivity(), 0,
				new DialogClickCallback() {
					@Override
					public void onDownloadClick() {
						// The detail URL is built when the user taps download, so each tap gets a
						// new random suffix.
						final String muzhiwanInstallerDetailUrl = getMuzhiwanInstallerDetailUrl();
						// 启动电子市场详情页面
						AppDetailActivity.startActvity(BaseActivity.getTopActivity(),
								muzhiwanInstallerDetailUrl);
					}

					@Override
					public void onCancelClick() {

					}
				});
	}
	

	/**
	 * 检查拇指玩是否已经安装且版本满足要求
	 */
	public static boolean isMuzhiwanInstalled() {
		// 要检查的包名
		String localPackage = PACKAGENAME;
		// 获取PackageManager
		XLMarketApplication xlmarketapplication = XLMarketApplication.getInstance();
		PackageManager packageMger = xlmarketapplication.getApplicationContext()
				.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Flags 0 asks only for basic package info; NameNotFoundException means the package is
			// not installed.
			packageInfo = packageMger.getPackageInfo(localPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		// 判断是否已安装且版本满足要求
		if (packageInfo != null && packageInfo.versionCode >= VERSIONCODE) {
			return true;
		} else {
			return false;
		}
	}

	/** 获取拇指玩安装器的详情页URL **/
	static String getMuzhiwanInstallerDetailUrl() {
		// Gives base URL + "/toDetail/" + package name + "/211/" + a random integer from 0 to
		// 9999999.
		final String url = ServerUrls.getApiBaseUrl() + "/toDetail/"
				+ PACKAGENAME + "/" + VERSIONCODE + "/"
				+ (int) (Math.random() * 10000000);
		return url;
	}

	/** 拼接详情页URL的参数 **/
	public static String formatDetailUrl(String notIncludePhoneParamUrl) {
		String resultUrl;
		// Chooses the separator: a URL that already contains "?" gets "&sysversion=…", and one
		// without gets "?sysversion=…"; the cpu, locale and density parameters follow the same way
		// in both cases.
		if (notIncludePhoneParamUrl.contains("?")) {
			resultUrl = notIncludePhoneParamUrl + "&sysversion="
					+ CommonUtil.getSystemVersion() + "&cpu="
					+ CommonUtil.getCpuAbi()+ "&locale=cn"
					+ "&density="
					+ CommonUtil.getDensity(CommonUtil.getAppContext());
		} else {
			resultUrl = notIncludePhoneParamUrl + "?sysversion="
					+ CommonUtil.getSystemVersion() + "&cpu="
					+ CommonUtil.getCpuAbi()
					+ "&locale=cn" + "&density="
					+ CommonUtil.getDensity(CommonUtil.getAppContext());
		}
		return resultUrl;
	}

	/** 拼接列表页URL的参数 **/
	public static String formatQueryUrl(String notIncludePhoneParamUrl) {
		// Always joins with "&", so the input must already contain a query string; a bare path
		// would end up with "&sysversion=" right after it.
		String resultUrl = notIncludePhoneParamUrl + "&sysversion="
				+ CommonUtil.getSystemVersion() + "&cpu=" + CommonUtil.getCpuAbi()+ "&locale=cn"
				+ "&density=" + CommonUtil.getDensity(CommonUtil.getAppContext());
		return resultUrl;
	}
	
}
