/*
 * Helpers that hand the user over to the external package named by KANKAN_PACKAGE_NAME. They check
 * whether it is installed, open its search, history or detail screens through action intents, or
 * otherwise route to this app's own install or detail activity. swapToKankan and
 * swapToKankanDetail choose the route with isInstallKankan, which requires a version code of at
 * least KANKAN_VERSION_CODE. Version info is kept in a private SharedPreferences file named after
 * TAG, and the constants act as defaults until saveVersionInfo writes new values. Two methods
 * create and delete a marker file at a fixed path, and each returns true when the file ends up in
 * the wanted state.
 */
package com.cyvolio.appmarket.app.kankanVideo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.kankanVideo.protocol.KankanItemInfo;
import com.cyvolio.appmarket.app.ui.CustomToast;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.io.File;

public class KankanUtil {

	public static final String TAG = "KankanUtil";

	public static final String KANKAN_PACKAGE_NAME = "com.cyvolio.kankan";

	/**
	 * Fallbacks returned by getVersion and getVersionCode when nothing has been saved yet.
	 */
	public static final String KANKAN_VERSION = "2.5.1.4";
	/**
	 * Also the minimum version code isInstallKankan accepts.
	 */
	public static final int KANKAN_VERSION_CODE = 15;
	/**
	 * 看看最小支持2.2版本的系统
	 */
	public static final int MIN_SYSYTEM_VERSION_FOR_INSTALL_KANKAN = 8;
	public static final String KEY_KANKAN_VERSION = "kankan_version";
	public static final String KEY_KANKAN_VERSIONCODE = "kankan_version_code";

	public static final String PAGETYPE = "page_type";
	public static final String SEARCHDATA = "search_data";
	public static final int KANKANPAGE_HISTORY = 0;
	public static final int KANKANPAGE_SEARCH = 1;
	public static final int KANKANPAGE_DETAIL = 2;

	/**
	 * The same keys name the extras sent to the external detail screen and to
	 * KankanDetailActivity, so both sides read identical names.
	 */
	public static final String DATA_ID = "id";
	public static final String DATA_TYPE = "type";
	public static final String DATA_PRODUCT = "productId";
	public static final String DATA_TITLE = "title";
	public static final String DATA_ICON_URL = "icon_url";
	public static final String KANKAN_SILENT_FILE_PATH = "/sdcard/.kankan_silent";

	/**
	 * Any installed version shows the update label and no install shows the install label; both
	 * use the non-clickable style.
	 */
	public static void setStateTextInstallOrUpdate(final Context context, final TextView text) {
		if (isInstallAnyKankan(context)) {
			setStateText(text, R.string.btn_update, false);
		} else {
			setStateText(text, R.string.btn_install, false);
		}
	}

	/**
	 * Only the background changes. When canClick is true the background is cleared to color 0,
	 * which is fully transparent; otherwise a fixed opaque color is painted. Clickability itself
	 * is not set here.
	 */
	public static void setStateText(final TextView textview, final int resId, boolean canClick) {
		if (canClick) {
			textview.setBackgroundColor(0);
		} else {
			textview.setBackgroundColor(0xff288ce4);
		}
		textview.setText(resId);
	}

	public static String getVersion() {
		SharedPreferences preferences = CommonUtil.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);

		return preferences.getString(KEY_KANKAN_VERSION, KANKAN_VERSION);
	}

	public static int getVersionCode() {
		SharedPreferences preferences = CommonUtil.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);

		return preferences.getInt(KEY_KANKAN_VERSIONCODE, KANKAN_VERSION_CODE);
	}

	public static void saveVersionInfo(String kankanVersion, int kankanVersionCode) {
		SharedPreferences preferences = CommonUtil.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(KEY_KANKAN_VERSION, kankanVersion);
		editor.putInt(KEY_KANKAN_VERSIONCODE, kankanVersionCode);

		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 未安装看看时跳转到安装页，否则打开看看对应页面
	 */
	public static void swapToKankan(final Context context, final int kankanpageType, Object data) {
		// If the package is missing or older than the required version code, this opens
		// KankanInstallActivity instead. The context must be an Activity because it is cast for
		// the transition below.
		if (!isInstallKankan(context)) {
			// 跳转到下载安装主页
			Intent intent = new Intent(context, KankanInstallActivity.class);
			intent.putExtra(PAGETYPE, kankanpageType);

			// String is final, so this class check equals an instanceof test. The keyword is
			// forwarded only for search pages.
			if (kankanpageType == KANKANPAGE_SEARCH && data != null && data.getClass().equals(String.class)) {
				intent.putExtra(SEARCHDATA, (String) data);
			}

			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.activity_scale, R.anim.base_slide_remain);
		} else {
			// When installed, KANKANPAGE_DETAIL and any other type fall to default and do nothing.
			switch (kankanpageType) {
			case KANKANPAGE_HISTORY:
				openKankanHistory();
				break;
			case KANKANPAGE_SEARCH:
				if (data != null && data.getClass().equals(String.class)) {
					openKankanSearch((String) data);
				} else {
					openKankanSearch(null);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 是否安装了版本号不低于KANKAN_VERSION_CODE的看看
	 */
	public static boolean isInstallKankan(final Context context) {
		final PackageManager pm = context.getPackageManager();
		try {
			// getPackageInfo throws when the package is absent; the catch below turns that into
			// false.
			PackageInfo info = pm.getPackageInfo(KANKAN_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);

			if (info != null) {
				// For example, version code 14 gives false and 15 gives true.
				if (info.versionCode >= KankanUtil.KANKAN_VERSION_CODE) {
					return true;
				} else {
					return false;
				}

			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * 是否安装看看任意版本
	 */
	public static boolean isInstallAnyKankan(final Context context) {
		final PackageManager pm = context.getPackageManager();
		try {
			// Any installed version counts, whatever its version code.
			PackageInfo info = pm.getPackageInfo(KANKAN_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);

			if (info != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static void openKankanSearch(final String keyword) {
		try {
			// An implicit action intent. It is started from the top activity, not from a passed
			// context.
			Intent intent = new Intent("com.kankan.phone.SEARCH");
			intent.putExtra("search_keyword", keyword);
			BaseActivity.getTopActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Shown when no installed activity handles the action.
			CustomToast.makeText(BaseActivity.getTopActivity(), "未安装星河影音或星河影音版本过低", Toast.LENGTH_LONG)
					.show();
		}
	}

	public static void openKankanHistory() {
		try {
			Intent intent = new Intent("com.kankan.phone.PLAY_RECORD");
			BaseActivity.getTopActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CustomToast.makeText(BaseActivity.getTopActivity(), "未安装星河影音或星河影音版本过低", Toast.LENGTH_LONG)
					.show();
		}
	}

	public static void openKankanDetail(final Context context, int kankanid, int type, int productid, String title) {
		try {
			Intent intent = new Intent("com.kankan.phone.DETAIL");
			intent.putExtra(DATA_ID, kankanid);
			intent.putExtra(DATA_TYPE, type);
			intent.putExtra(DATA_PRODUCT, productid);
			intent.putExtra(DATA_TITLE, title);

			// If no activity handles the action, the failure is dropped without any message,
			// unlike search and history.
			context.startActivity(intent);

		} catch (ActivityNotFoundException e) {
		}
	}

	public static void swapToKankanDetail(final Context context, KankanItemInfo info) {
		if (!isInstallKankan(context)) {
			// 跳转到详情
			StatEvents.reportKankanDetailInstall(false);
			Intent intent = new Intent(context, KankanDetailActivity.class);
			intent.putExtra(PAGETYPE, KankanUtil.KANKANPAGE_DETAIL);

			// The extras are packed into a Bundle under the same keys that openKankanDetail uses.
			Bundle bundle = new Bundle();
			bundle.putInt(KankanUtil.DATA_ID, info.mId);
			bundle.putInt(KankanUtil.DATA_TYPE, info.mType);
			bundle.putInt(KankanUtil.DATA_PRODUCT, info.mProductId);
			bundle.putString(KankanUtil.DATA_TITLE, info.mTitleStr);

			intent.putExtras(bundle);

			context.startActivity(intent);

			((Activity) context).overridePendingTransition(R.anim.activity_scale, R.anim.base_slide_remain);
		} else {
			StatEvents.reportKankanDetailInstall(true);
			openKankanDetail(context, info.mId, info.mType, info.mProductId, info.mTitleStr);
		}
	}

	/**
	 * Groups ids by thousands. For example, 12345 gives "12/12345.json" and 999 gives
	 * "0/999.json".
	 */
	public static String getURLSuffix(int id) {
		final StringBuilder builder = new StringBuilder();
		builder.append(id / 1000).append('/').append(id).append(".json");
		return builder.toString();
	}

	/**
	 * 删除静默标记文件
	 */
	public static boolean delKankanSilentFile() {
		boolean result = false;
		final File file = new File(KANKAN_SILENT_FILE_PATH);
		// An absent file already counts as success.
		if (file.exists()) {
			try {
				// False when the delete fails or throws.
				result = file.delete();
			} catch (Exception e) {
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 创建静默标记文件
	 */
	public static boolean createKankanSilentFile() {
		boolean result = false;
		File file = new File(KANKAN_SILENT_FILE_PATH);
		// An existing file already counts as success; otherwise the result is false if creation
		// fails or throws.
		if (!file.exists()) {
			try {
				result = file.createNewFile();
			} catch (Exception e) {
			}
		} else {
			result = true;
		}
		return result;
	}

}
