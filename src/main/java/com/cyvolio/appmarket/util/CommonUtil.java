/*
 * Static helpers shared across the app: device and system probes (identifiers, app version,
 * memory, CPU, kernel, battery, storage mounts and free space), text formatting of sizes, counts
 * and durations, bitmap decoding, file and process utilities, and the app's standard confirmation
 * dialogs. Most probes reach the system through XLMarketApplication.getInstance(), usually via
 * getAppContext, so the application instance must exist before they run. Several values are
 * computed once and then kept in static fields for the life of the process: device id, version,
 * screen size, baseband, CPU, kernel and secondary card path. The one shared progress dialog must
 * be paired: showProgressDialog creates it only when none is held, and dismissProgressDialog
 * releases it.
 */
package com.cyvolio.appmarket.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.view.inputmethod.InputMethodManager;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.app.member.login.LoginHelper;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.util.helper.NetworkUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class CommonUtil {

	/**
	 * Lazily built by getDeviceId2 and never reset, so every later call returns the same id.
	 */
	private static String deviceId;
	private static String versionName;
	/**
	 * Zero means not yet read; getVersionCode keeps retrying the lookup while the value stays 0.
	 */
	private static int versionCode;
	private static String appName;
	private static String appDescription;	
	public static FileOutputStream logStream = null;
	public static String appStartTag = "TAG_APP_START";
	/**
	 * Screen size is cached on the first nonzero read, so later changes in display metrics, such
	 * as rotation, are not reflected.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static String basebandVersion = null;
	private static String cpuInfo = null;
	private static String kernelVersion = null;
	/**
	 * Holds the card chosen by getSdCardPath; a null result is not cached, so the search runs
	 * again on the next call.
	 */
	private static String sdCardPath = null;
	/**
	 * The one progress dialog shared by showProgressDialog and dismissProgressDialog; while it is
	 * non-null, further show calls do nothing.
	 */
	private static ProgressDialog progressDialog = null;
	/**
	 * Shared by startTimer and getElapsedTime; before any startTimer call it is 0, so the elapsed
	 * time is measured from the epoch.
	 */
	private static long startTime = 0;
	public static final String TAG = "Util";

	public static boolean isExternalStorageRemovable() {
		// Environment.isExternalStorageRemovable needs API 11, so older devices report
		// non-removable.
		if (Build.VERSION.SDK_INT >= 11) {
			return Environment.isExternalStorageRemovable();
		} else {
			logInfo(TAG, "isExternalStorageRemovable, SDK_INT is less 11, return false");
			return false;
		}
	}
	
	public static ArrayList listMountedStorage() {
		// Reads the system vold.fstab and returns the mount points it lists that exist now; a
		// missing file yields an empty list.
		File vold_fstab = new File(
				Environment.getRootDirectory().getAbsoluteFile() + File.separator  + "etc" 
				+ File.separator + "vold.fstab");
		ArrayList tempList = new ArrayList();
			
		if (vold_fstab.exists()) {
			
			ArrayList lines = new ArrayList();
			try {
				// If reading throws midway, the lines collected so far are still processed below.
				lines.clear();
				BufferedReader reader = new BufferedReader(new FileReader(vold_fstab));
				String line = null;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("dev_mount")) {
						lines.add(line);
					}
				}
				reader.close();
				lines.trimToSize();
			} catch (IOException e) {
			}
			
			for (Object obj : lines) {
				if (obj == null) {
					continue;
				}
				// Splits on single spaces; for a line "dev_mount sdcard /mnt/sdcard auto ..."
				// token 2 is "/mnt/sdcard". Lines with fewer than four tokens are skipped.
				String[] tokens = ((String)obj).split(" ");
				if (tokens != null && tokens.length >= 4) {
					String mountPoint = tokens[2];
					if (mountPoint != null) {
						File f = new File(mountPoint);
						if (f.exists()) {
							tempList.add(mountPoint);
						}
					}
				}
			}
		}
		
		return tempList;
	}
	
    public static void dismissProgressDialog() {
    	if (progressDialog != null) {
    		try {
    			progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		// Cleared even when dismiss() throws, so the next showProgressDialog shows again.
    		progressDialog = null;
    	}
	}
	
	/**
	 * Builds a 20-character id: 16 hex characters from the Wi-Fi MAC (or, when it is null, the
	 * serial or IMEI) followed by "003V".
	 */
	public static String getDeviceId2() {
		if (deviceId == null) {
			// 获取WIFI MAC
			String rawId = getWifiMacAddress();
			// 获取序列号或IMEI
			if (rawId == null) {
				rawId = getDeviceSerial();
			}

			char result[] = new char[16];
			for (int i = 0; i < rawId.length(); i++) {
				// 2*i < 15 limits the loop to the first 8 characters, which fill the 16 slots with
				// two hex digits each.
				if (i * 2 < result.length - 1) {
					// High and low nibbles of the character become '0'-'9' or 'A'-'F'. For MAC
					// "00:11:22:..." the first eight characters "00:11:22" give
					// "30303A31313A3232".
					char upperChar = (char) (rawId.charAt(i) >> 4);
					if (upperChar < 10) {
						upperChar += 48;
					} else {
						upperChar = (char) (upperChar - 10 + 65);
					}
					result[i * 2] = upperChar;

					char lowerChar = (char) (rawId.charAt(i) & 15);
					if (lowerChar < 10) {
						lowerChar += 48;
					} else {
						lowerChar = (char) (lowerChar - 10 + 65);
					}
					result[i * 2 + 1] = lowerChar;
				}
			}

			deviceId = new String(result);
			// With the prefix from the example above, the id becomes "30303A31313A3232003V".
			deviceId += "003V";
		}

		return deviceId;
	}

	public static String getWifiMacAddress() {
		WifiManager wifiManager = (WifiManager) XLMarketApplication
				.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 * Tries the ro.serialno system property through reflection on the hidden SystemProperties
	 * class, then the telephony device id, then "unknown"; it never returns null.
	 */
	public static String getDeviceSerial() {
		String serial = null;

		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// invoke gets the Class object as receiver; because SystemProperties.get is static,
			// the receiver is not used.
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
		}

		// A failed reflection leaves serial null, and a property that is not set comes back empty;
		// both fall through to the telephony id.
		if (serial == null || serial.equals("")) {
			TelephonyManager tm = (TelephonyManager) XLMarketApplication
					.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			serial = tm.getDeviceId();
			if (serial == null) {
				serial = "unknown";
			}
		}

		return serial;
	}

	public static String getVersionName() {
		if (versionName == null) {
			try {
				PackageInfo packageInfo = XLMarketApplication
						.getInstance()
						.getPackageManager()
						.getPackageInfo(
								XLMarketApplication.getInstance()
										.getPackageName(),
								PackageManager.GET_CONFIGURATIONS);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				versionName = "1.0.0.0";
			}
		}

		return versionName;
	}

	public static int getVersionCode() {
		// A real code of 0 or a failed lookup is not cached, so the package manager is asked again
		// on every call.
		if (versionCode == 0) {
			try {
				PackageInfo packageInfo = XLMarketApplication
						.getInstance()
						.getPackageManager()
						.getPackageInfo(
								XLMarketApplication.getInstance()
										.getPackageName(),
								PackageManager.GET_CONFIGURATIONS);
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				versionCode = 0;
			}
		}

		return versionCode;
	}

	public static String getAppName() {
		if (appName == null) {
			appName = XLMarketApplication.getInstance().getString(
					R.string.appmarket_name);
		}

		return appName;
	}

	public static String getAppDescription() {
		if (appDescription == null) {
			appDescription = XLMarketApplication.getInstance().getString(R.string.appmarket_description);
		}

		return appDescription;
	}

	public static String getTimeString() {
		// A new formatter per call, because SimpleDateFormat is not thread-safe and these methods
		// have no lock.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
		return dateFormat.format(new Date());
	}

	public static String getDateTimeFileName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		return dateFormat.format(new Date());
	}
	
	public static void startTimer() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Wall-clock difference, so a clock change between the two calls skews the result.
	 */
	public static long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}
	
	/**
	 * Runs getprop and keeps the output up to its first newline; a failed exec returns null.
	 */
	public static String getBoardPlatform() {
		String retStr = null;
		InputStream in = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("getprop ro.board.platform");
			in = process.getInputStream();
			byte[] buf = new byte[128];
			// A single read of at most 128 bytes; longer output is cut off.
			in.read(buf);
			String ret = new String(buf);
			int index = ret.indexOf("\n");
			retStr = (index != -1) ? ret.substring(0, index) : ret;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return retStr;
	}
	
	/**
	 * (屏幕宽度 - 16dp) / 3.3
	 */
	public static int getColumnCount() {
		// Returns a pixel length, not a count: (screen width minus 16dp) / 3.3. At 1080 px width
		// and density 3, 16dp is 48 px, so (1080-48)/3.3 = 312.7, truncated to 312.
		int target = (int) ((getScreenWidth() - dpToPx(getAppContext(), 16.0f)) * 1.0 / 3.3);
		return target;
	}
	
	/**
	 * total
	 */
    public static long readTotalMemory() {
        long total = 0;
    	FileReader fstream = null;
        BufferedReader in = null;
        try {
        	fstream = new FileReader("/proc/meminfo");
        	in = new BufferedReader(fstream, 8192);
            // Only the first line of /proc/meminfo is read, e.g. "MemTotal: 2048000 kB" splits
            // into ["MemTotal:", "2048000", "kB"].
            String memoryEntries[] = in.readLine().split("\\s+");
            for (String s : memoryEntries) {
            	 Log.d(TAG, s + "\t");
            }
            // Token 1 is in kB, so it is multiplied by 1024 as a long to give bytes; on any
            // exception the method returns 0.
            total = Integer.valueOf(memoryEntries[1]) * 1024L;
            fstream.close();
        	in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
            	fstream.close();
            	in.close();
            } catch (Exception e) {
            }
        }
        return total;
    }
	
	/**
	 * total
	 */
	public static long getTotalMemory() {
		return readTotalMemory();
	}

	/**
	 * available（返回单位是byte）
	 */
	public static long getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	/**
	 * used percent
	 */
	public static int getMemoryUsagePercent() {
		long total = getTotalMemory();
		long available = getAvailableMemory();
		// Total comes from /proc/meminfo and available from ActivityManager; if the meminfo read
		// fails, total is 0 and getPercentInt divides by zero.
		long used = total - available;
		return (int) (getPercentInt(used, total));
	}

	
	public static int dpToPx(Context context, float value) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 5dp at density 1.5 is 7.5,
		// plus 0.5 is 8.
		return (int) (value * scale + 0.5f);
	}
	
	/**
	 * Returns currentSize as a whole percent of totalSize, capped at 100; a zero total gives 0
	 * instead of dividing. For 50 of 200 it returns 25, and for 300 of 200 it returns 100.
	 */
	public static long getPercent(long totalSize, long currentSize) {
		if(totalSize == 0) {
			return 0;
		} else {
			long percent = (currentSize * 100) / totalSize;
			return percent <= 100 ? percent : 100;
		}
	}

	public static Context getAppContext() {
		return XLMarketApplication.getInstance().getApplicationContext();
	}

	public static Bitmap decodeScaledBitmap(File f) {
		// Uses the cached screen size as the target bound.
		return decodeScaledBitmap(f, getScreenWidth(), getScreenHeight());
	}
	
	public static Bitmap decodeScaledBitmap(File f, int width, int height) {
		try {
			// Options
			BitmapFactory.Options options;

			// Decode image size only
			options = new BitmapFactory.Options();
			// The first pass reads only the image size without allocating pixels; the second pass
			// below does the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, options);

			int bmpWidth = options.outWidth;
			int bmpHeight = options.outHeight;

			int widthScale = 1;
			int heightScale = 1;

			// Downsampling only happens when both sides exceed the target; otherwise the scale
			// stays 1 and the full image is decoded.
			if (bmpWidth > width && bmpHeight > height) {
				widthScale = bmpWidth / width;
				heightScale = bmpHeight / height;
			}

			// The smaller ratio is used, so neither side drops below the target. For 2160x3840
			// into 1080x1920 both ratios are 2, so the scale is 2; for 4000x3000 into 1080x1920
			// the ratios are 3 and 1, so the scale is 1.
			int scale = (widthScale < heightScale) ? widthScale : heightScale;

			ThumbnailManager man = ThumbnailManager.getInstance();
			// Estimates 4 bytes per pixel of the sampled image: 2160x3840 at scale 2 is
			// 1080*1920*4 = 8,294,400 bytes. The estimate is passed to ThumbnailManager.trimToSize
			// before the decode.
			double memoryForImg = bmpWidth * bmpHeight * 4.0 / scale / scale;
			man.trimToSize((int) memoryForImg);

			// Actually decode it
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			options.inPurgeable = true;
			return BitmapFactory.decodeStream(new FileInputStream(f), null,
					options);
		} catch (Exception e) {
		}
		// Reached only when decoding threw, for example a missing file or running out of memory;
		// the method then returns null.
		System.gc();
		return null;
	}

	public static Bitmap decodeScaledBitmap(String filePath, int width,
			int height) {
		// A null path or a file that does not exist returns null without trying to decode.
		if (filePath != null) {
			File f = new File(filePath);
			if (f.exists()) {
				return decodeScaledBitmap(f, width, height);
			}
		}
		return null;
	}

	public static Bitmap decodeScaledBitmapFromPath(String filePath) {
		if (filePath != null) {
			File f = new File(filePath);
			if (f.exists()) {
				return decodeScaledBitmap(f);
			}
		}
		return null;
	}

	public static String getStringRes(int resId) {
		return getAppContext().getString(resId);
	}

	/**
	 * Sizes use powers of 1024. From 100 MiB up it shows at most one decimal, from 1 MiB to 100
	 * MiB up to two, and from 1 KiB to 1 MiB it shows whole K. Values up to 1024 inclusive are
	 * shown in bytes.
	 */
	public static String formatFileSize(long size) {
		String fileSize = "";

		if (size >= 1024 * 1024) {
			if (size >= 1024 * 1024 * 100) {
				String temp = "";
				int int_zs = 0;
				int int_xs = 0;

				// Strictly greater, so exactly 1 GiB falls into the M branch and shows as "1024M".
				if (size > 1024 * 1024 * 1024) {
					temp = "G";
					int_zs = (int) (size / (1024 * 1024 * 1024));
					// The remainder becomes thousandths of a GiB: 1.5 GiB leaves 512 MiB,
					// 512*1000/1024 = 500, and its tenths digit 5 gives "1.5G". A tenths digit of
					// 0 shows no decimal, so 1.04 GiB shows as "1G".
					int_xs = (int) (size % (1024 * 1024 * 1024) / (1024 * 1024) * 1000 / 1024);
				} else {
					temp = "M";
					int_zs = (int) (size / (1024 * 1024));
					int_xs = (int) (size % (1024 * 1024) / 1024 * 1000 / 1024);

				}
				int int_xs2 = int_xs / 100;
				if (10 > int_xs2 && int_xs2 > 0) {
					fileSize += Integer.toString(int_zs) + "." + Integer.toString(int_xs2) + temp;
				} else {
					fileSize += Integer.toString(int_zs) + temp;
				}
			} else {
				int int_zs = (int) (size / (1024 * 1024));
				// The remainder becomes hundredths of a MiB: 3 MiB + 30 KiB gives 30*1000/1024 =
				// 29, then 2, shown as "3.02M"; 3 MiB + 130 KiB gives 12, shown as "3.12M".
				int int_xs = (int) (size % (1024 * 1024) / 1024 * 1000 / 1024) / 10;

				if (10 > int_xs && int_xs > 0) {
					fileSize += Integer.toString(int_zs) + ".0" + Integer.toString(int_xs) + "M";
				} else if (100 > int_xs && int_xs >= 10) {
					// A trailing zero is dropped, so 2.5 MiB (hundredths 50) shows as "2.5M" and
					// not "2.50M".
					if (int_xs % 10 == 0) {
						int_xs = int_xs / 10;
					}
					fileSize += Integer.toString(int_zs) + "." + Integer.toString(int_xs) + "M";
				} else {
					fileSize += Integer.toString(int_zs) + "M";
				}
			}
		} else if (size > 1024) {
			// Truncates, so 1536 bytes shows as "1K".
			int int_zs = (int) (size / 1024);
			fileSize = Integer.toString(int_zs) + "K";
		} else {
			fileSize = "" + size + "B";
		}

		return fileSize;
	}

	/**
	 * Picks the unit by counting powers of 1000 but divides by powers of 1024, then rounds to
	 * scale decimals. For 5,000,000 bytes with scale 2 the count is 2, so the unit is M and
	 * 5,000,000/1,048,576 = 4.768 rounds to "4.77M".
	 */
	public static String formatByteSize(long size, int scale) {
		String fileSize = "";

		int count = 0;
		long tmp = size;
		// Counts how many times the value divides by 1000: 1500 gives 1 (K), 999 gives 0 (B).
		while (tmp / 1000 > 0) {
			tmp /= 1000;
			count++;
		}

		String sizeStr = null;
		long divisor = 1;
		// Counts 3 and 4 both use G, so terabyte-range values are still shown in G.
		switch (count) {
		case 0:
			sizeStr = "B";
			divisor = 1;
			break;
		case 1:
			sizeStr = "K";
			divisor = 1024;
			break;
		case 2:
			sizeStr = "M";
			divisor = 1024 * 1024;
			break;
		case 3:
			sizeStr = "G";
			divisor = 1024 * 1024 * 1024;
			break;
		case 4:
			sizeStr = "G";
			divisor = 1024 * 1024 * 1024;
			break;
		default:
			sizeStr = "M";
			divisor = 1;
			break;
		}

		BigDecimal bd1 = new BigDecimal((double) size);
		BigDecimal bd2 = new BigDecimal(divisor);
		// Rounding mode 4 is BigDecimal.ROUND_HALF_UP; Double.toString then always prints at least
		// one decimal, such as "999.0".
		BigDecimal res = bd1.divide(bd2, scale, 4);
		fileSize = Double.toString(res.doubleValue());

		// Scale 0 keeps only the integer part, so 1500 bytes becomes 1.46… → "1K".
		if (scale == 0) {
			int index = fileSize.indexOf('.');
			if (-1 == index) {
				fileSize += sizeStr;
			} else {
				fileSize = fileSize.substring(0, index) + sizeStr;
			}
		} else {
			// With a nonzero scale, bytes always lose their decimals ("999B"), K keeps exactly one
			// decimal by truncation (1500 with scale 2 gives 1.46, shown "1.4K"), and M or G keep
			// the Double.toString form.
			if (sizeStr.equals("B")) {
				fileSize = fileSize.substring(0, fileSize.indexOf('.'));
			}

			if (sizeStr.equals("K")) {
				int index = fileSize.indexOf('.');
				if (index != -1) {
					fileSize = fileSize.substring(0, index + 2);
				} else {
					fileSize += ".0";
				}
			}
			fileSize += sizeStr;
		}

		return fileSize;
	}

	public static String getScreenResolution(Context context) {
		return ""
				+ context.getResources().getDisplayMetrics().widthPixels
				+ "x" + context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static String toApkFileName(String s) {
		// Removes every colon and appends ".apk"; a null argument throws.
		return s.replace(":", "") + ".apk";
	}

	/**
	 * Two uppercase hex digits per byte, with leading zeros kept.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer md5Str = new StringBuffer();

		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			// Java bytes are signed; adding 256 maps -1 to 255, giving "FF" and not "-1". Values
			// below 16 get a leading "0", so 10 gives "0A".
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5Str.append("0");
			}
			md5Str.append(Integer.toHexString(digital));
		}
		return md5Str.toString().toUpperCase();
	}

	/**
	 * Whether url has a host and it is otherUrl's host, ignoring case.
	 */
	public static boolean isSameHost(String url, String otherUrl) {
		String host = Uri.parse(url).getHost();
		// False when url has no host or otherUrl is null; otherUrl's host may be null, which
		// equalsIgnoreCase treats as not equal.
		return host != null && otherUrl != null && host.equalsIgnoreCase(Uri.parse(otherUrl).getHost());
	}

	// 执行命令
	public static synchronized String execCommand(String[] command) {
		// The whole method is synchronized on the class, so only one command runs through it at a
		// time across all threads.
		logError(TAG, "exec begin");

		final ProcessBuilder builder = new ProcessBuilder(command);

		String result = "";

		InputStream is = null;
		InputStream err = null;
		Process process = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = builder.start();

			err = process.getErrorStream();

			// stdout is drained on its own thread while stderr is read, so a full pipe blocks
			// neither. The result is stderr, a newline, then stdout, or "" if starting or reading
			// the process throws.
			is = process.getInputStream();
			final InputStream stdout = is;
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			Thread outReader = new Thread() {
				@Override
				public void run() {
					try {
						int c;
						while ((c = stdout.read()) != -1) {
							out.write(c);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			outReader.start();

			int ch = 0;
			while ((ch = err.read()) != -1) {
				baos.write(ch);
			}

			baos.write('\n');

			// join makes out complete; without it writeTo could copy the buffer while the reader
			// thread is still filling it.
			outReader.join();
			out.writeTo(baos);

			byte[] data = baos.toByteArray();
			result = new String(data);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (err != null) {
					err.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null)
				process.destroy();
		}

		logError(TAG, "exec end");

		return result;
	}
	

	/**
	 * 通用下载弹出框
	 */
	public static void showDownloadDialog(Context context, long fileSize,
			DialogClickCallback callback) {
		showDownloadDialog(context, fileSize, callback, false);
	}

	/**
	 * Shows a confirmation with the download size only when SettingController says the current
	 * network may not download and NetworkUtil reports a network (type other than -1). Otherwise
	 * it calls onDownloadClick at once, and a null callback then does nothing.
	 */
	public static void showDownloadDialog(Context context, long fileSize,
			DialogClickCallback callback, boolean isInstalled) {

		if (!SettingController.getInstance().currentNetworkDownloadAble(context)
				&& NetworkUtil.getNetworkType(context) != -1) {

			// The size uses the 1024-based formatFileSize text, the same format shown elsewhere in
			// the app.
			String description = formatFileSize(fileSize);
			String formatAdapt = getStringRes(R.string.format_adapt);

			String prefixText;
			if (isInstalled) {
				prefixText = getStringRes(R.string.who_cares_prefix_1);
			} else {
				prefixText = getStringRes(R.string.who_cares_prefix_2);
			}

			// The span covers exactly the size text that follows the prefix: a 6-character prefix
			// with "2.5M" highlights characters 6 to 10, end exclusive.
			int fileSizeIndex = prefixText.length();
			int fileSizeLength = description.length();

			String fullText = prefixText + description + formatAdapt;
			SpannableString spannableString = new SpannableString(fullText);
			CharacterStyle cs = new ForegroundColorSpan(0xFF1EA600);
			spannableString.setSpan(cs, fileSizeIndex, fileSizeIndex
					+ fileSizeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The left and right listeners get the same callback, so the caller learns which
			// button was pressed.
			XLDialog dialog = new XLDialog(context);

			dialog.setTitle("提示");
			dialog.setSpannableMessage(spannableString);
			dialog.setMessageEx(getStringRes(R.string.who_cares_prefix_3));
			dialog.setLeftBtnText("取消");
			dialog.setLeftBtnListener(new CancelClickListener(callback));
			dialog.setRightBtnText(getStringRes(R.string.who_cares_continue));
			dialog.setRightBtnListener(new DownloadClickListener(callback));
			dialog.show();
		} else {
			if (callback != null) {
				callback.onDownloadClick();
			}
		}
	}
	
	/**
	 * A two-button dialog; title, left and right texts come from the caller's context, the message
	 * from the application context.
	 */
	public static void showConfirmDialog(Context context,DialogClickCallback callback) {
		
		String dialogTitle = context.getString(R.string.add_new_message);
		String dialogMsg = getAppContext().getString(R.string.add_new_message_content);
		String leftBtnStr = context.getString(R.string.not_add);
		String rightBtnStr = context.getString(R.string.add_it);
		
		XLDialog dialog = new XLDialog(context);
		dialog.setTitle(dialogTitle);
		dialog.setMessage(dialogMsg);
		dialog.setLeftBtnText(leftBtnStr);
		dialog.setLeftBtnListener( new DialogCancelListener(dialog,callback));
		dialog.setRightBtnText(rightBtnStr);
		dialog.setRightBtnListener(new DialogDownloadListener(dialog,callback));			
		dialog.show();
	}
	
	public static void showAlternateConfirmDialog(Context context, DialogClickCallback callback) {
		
		String dialogTitle = context.getString(R.string.add_new_message);
		// The resource ids here are numeric literals, not R constants, so they only point at the
		// intended strings as long as the resource table keeps those ids.
		String dialogMsg = getAppContext().getString(2131165442);
		String leftBtnStr = context.getString(R.string.not_add);
		String rightBtnStr = context.getString(2131165443);
		
		XLDialog dialog = new XLDialog(context);
		dialog.setTitle(dialogTitle);
		dialog.setMessage(dialogMsg);
		dialog.setLeftBtnText(leftBtnStr);
		dialog.setLeftBtnListener(new DialogCancelClickListener(dialog, callback));
		dialog.setRightBtnText(rightBtnStr);
		dialog.setRightBtnListener(new DialogDownloadReportListener(dialog, callback));
		dialog.show();
	}
	
	public static void playAudio(Context context,String path)
	{
		try {
	        // Only an existing regular file is opened; a missing path does nothing, and any
	        // failure to start an activity is swallowed.
	        if (isFilePath(path))
	        {
	            Intent newIntent = new Intent(Intent.ACTION_VIEW);   
	            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;    
	            
	            newIntent.addFlags(flags);   
	            newIntent.putExtra("oneshot", 0);   
	            newIntent.putExtra("configchange", 0);   
	            Uri uri = Uri.fromFile(new File(path));   
	            // Setting data and type together matters: setData alone would clear the type, and
	            // setType alone would clear the data.
	            newIntent.setDataAndType(uri, "audio/*");   
	            context.startActivity(newIntent);
	        }
		} catch (Exception e) {
		}
	}

	public static void showConfirmDialogWithName(Context context,String subject,String path, DialogClickCallback callback) {
		
		String dialogTitle = context.getString(R.string.time_is_arrived);
		// subject fills the format argument of the message string.
		String dialogMsg = String.format(getAppContext().getString(R.string.send_contacts_message_content),subject);
		String leftBtnStr = context.getString(R.string.not_add);
		String rightBtnStr = context.getString(R.string.add_it);
		
		XLDialog dialog = new XLDialog(context);
		dialog.setTitle(dialogTitle);
		dialog.setMessage(dialogMsg);
		dialog.setLeftBtnText(leftBtnStr);
		dialog.setLeftBtnListener( new CancelDialogClickListener(dialog,callback));
		dialog.setRightBtnText(rightBtnStr);
		dialog.setRightBtnListener(new DialogDownloadClickListener(dialog,callback));			
		dialog.show();
		
	}
	
	/**
	 * 显示进度框
	 */
	public static void showProgressDialog(Context context, String text, boolean cancelable) {
		try {
			// A second call while a dialog is held does nothing, not even update the text, until
			// dismissProgressDialog clears the field.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setTitle(R.string.request_submit_title);
				progressDialog.setMessage(text);
				progressDialog.setCancelable(cancelable);
				progressDialog.show();		
				// The window exists once show() has run, so the background is set after showing.
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 让软键盘隐藏
	 */
	public static void hideSoftInput(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token; a view not attached to a window has no token to hide
		// against.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * The three log methods have empty bodies, so every message passed to them or to the logging
	 * aliases below is dropped.
	 */
	public static void logInfo(String tag, String message) {
	}

	public static void logWarn(String tag, String message) {
	}

	public static void logError(String tag, String message) {
	}
	
	public static boolean isRetryableError(int error) {
		// Only codes 140, 141 and 142 return true.
		switch (error) {
		case 140:
		case 142:
		case 141:
			return true;
		default:
			return false;
		}
	}
	
	public static int getScreenWidth() {
		if (screenWidth == 0) {
			screenWidth = getAppContext().getResources().getDisplayMetrics().widthPixels;
		}
		return screenWidth;
	}
	
	public static int getScreenHeight() {
		if (screenHeight == 0) {
			screenHeight = getAppContext().getResources().getDisplayMetrics().heightPixels;
		}
		return screenHeight;
	}
	
	/**
	 * No clamping and no zero check: total must be nonzero, and current greater than total gives
	 * more than 100.
	 */
	public static int getPercentInt(long current, long total) {
		return (int) (100L * current / total);
	}
	
	/**
	 * 下载次数文本
	 */
	public static String formatDownloadCount(long count) {
		// Negative counts give "", counts below 10,000 are shown exactly, counts below 100 million
		// are rounded to whole 万 and larger counts to one decimal of 亿.
		String text;
		if (count < 0) {
			text = "";
		} else if (count < 10000) {
			text = Long.toString(count) + "次下载";
		} else if (count < 100000000) {
			// Adding 5000 before dividing rounds half up: 14,999 gives 1 and 15,000 gives 2.
			// 99,995,000 rounds to 10000万, not to 1亿.
			long tenThousands = (5000 + count) / 10000;
			text = Long.toString(tenThousands) + "万次下载";
		} else {
			// Adding 5,000,000 rounds to the nearest tenth of 100 million: 123,456,789 becomes 1
			// with fraction 2, shown "1.2亿次下载"; exactly 100,000,000 has fraction 0 and shows
			// "1亿次下载".
			long hundredMillions = (5000000 + count) / 100000000;
			long fraction = (5000000 + count) % 100000000 / 10000000;
			if (fraction > 0) {
				text = Long.toString(hundredMillions) + "." + Long.toString(fraction) + "亿次下载";
			} else {
				text = Long.toString(hundredMillions) + "亿次下载";
			}
		}
		return text;
	}
	
	/**
	 * 当前进程名
	 */
	public static String getCurrentProcessName(Context context) {
		// Matches this process's pid against the running processes; returns null if none matches.
		int myPid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo procInfo : activityManager.getRunningAppProcesses()) {
			if (procInfo.pid == myPid) {
				return procInfo.processName;
			}
		}
		return null;
	}
	
	public static boolean isSpecialCode(int code) {
		// The same test as isCategoryView below.
		return (code == 210 || code == 220);
	}
	
	public static boolean isBelowRatio(long completeSize, long totalSize) {
		if (completeSize == 0 || totalSize == 0) {
			return false;
		}
		// Checks total/complete < 0.8, which holds when completeSize is more than 1.25 times
		// totalSize: total 100 with complete 130 gives 0.77, so true. A zero on either side
		// returns false.
		float realRatio = ((float) totalSize) / completeSize;
		return (realRatio < 0.8);
	}
	
	/**
	 * 递归删除文件或目录
	 */
	public static boolean deleteRecursively(File file) {
		// Depth-first: a directory can only be deleted once it is empty, so children go first.
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				// Stops at the first child that cannot be deleted and returns false, leaving the
				// remaining entries in place.
				if (!deleteRecursively(new File(file, children[i]))) {
					return false;
				}
			}
		}
		// A path that does not exist is not a directory, and delete on it returns false.
		return file.delete();
	}
	
	/**
	 * 秒数转为 mm:ss 或 hh:mm:ss
	 */
	public static String formatDuration(long seconds) {
		// 3725 seconds is 1 h, 2 min, 5 s, shown "01:02:05"; under an hour, 125 seconds is
		// "02:05".
		long hours = seconds / 3600;
		long minutes = (seconds - hours * 3600) / 60;
		long secs = seconds - 3600 * hours - 60 * minutes;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%02d:%02d", minutes, secs);
	}
	
	/**
	 * 清空目录内容，保留目录本身
	 */
	public static void clearDirectory(File dir) {
		// Keeps dir itself; failed deletions are ignored and a non-directory argument does
		// nothing.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File child = new File(dir, children[i]);
				if (child.isFile()) {
					child.delete();
				} else if (child.isDirectory()) {
					deleteRecursively(child);
				}
			}
		}
	}
	
	/**
	 * True only for an existing regular file; directories and null give false.
	 */
	public static boolean isFilePath(String filePath) {
		if (filePath == null) {
			return false;
		}
		return (new File(filePath)).isFile();
	}
	
	public static Bitmap getBitmapFromRaw(int rawId) {
		InputStream is = getAppContext().getResources().openRawResource(rawId);		
		// Decodes the raw resource through a BitmapDrawable.
		return (new BitmapDrawable(is)).getBitmap();

	}
	
	public static boolean isDirectoryPath(String filePath) {
		if (filePath == null) {
			return false;
		}
		return (new File(filePath)).isDirectory();
	}

	/**
	 * A trailing '/' is added to both sides before the case-insensitive compare, so "/mnt/sdcard"
	 * equals "/MNT/SDCARD/". Neither argument may be null.
	 */
	public static boolean isSamePath(String path1, String path2) {
		if (!path1.endsWith("/")) {
			path1 += "/";
		}
		if (!path2.endsWith("/")) {
			path2 += "/";
		}
		return path1.equalsIgnoreCase(path2);
	}
	
	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
	
	public static String getBrand() {
		return android.os.Build.BRAND;
	}
	
	public static String getModel() {
		return android.os.Build.MODEL;
	}
	
	/**
	 * Copies an asset to toPath by writing a ".temp" sibling first and renaming it onto toPath at
	 * the end; toPath must have a parent directory.
	 */
	public static void copyAssetToFile(String assetPath, String toPath) {
		try {
			InputStream ins = null;
			Context appContext = getAppContext();

			ins = appContext.getAssets().open(assetPath);

			if (ins != null) {
				int len = 1024;
				final byte[] buffer = new byte[len];
				
				File destFile = new File(toPath);
				// Any existing destination and leftover temp file are removed first, so an earlier
				// partial copy never mixes in.
				if (destFile.isFile()) {
					destFile.delete();
				}
				
				String tempFilePath = toPath + ".temp";
				File tempFile = new File(tempFilePath);
				if (tempFile.isFile()) {
					tempFile.delete();
				}
				
				File targetDir = destFile.getParentFile();
				if (!targetDir.isDirectory()) {
					targetDir.mkdirs();
				}

				FileOutputStream outs = new FileOutputStream(tempFilePath);

				while (true) {
					// Reads in 1 KiB chunks; len holds the bytes actually read, so the last short
					// chunk is written exactly.
					if ((len = ins.read(buffer)) == -1) {
						break;
					}
					outs.write(buffer, 0, len);
				}

				outs.flush();

				ins.close();
				outs.close();
				
				destFile = new File(toPath);
				tempFile = new File(tempFilePath);
				// Until this rename the destination path holds no file, so readers never see a
				// partly written copy at toPath.
				tempFile.renameTo(destFile);
								
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when this call created the directory; an existing directory, a null path
	 * or a failure return false.
	 */
	public static boolean makeDirs(String dirPath) {
		boolean created = false;
		if (dirPath != null) {
			File dir = new File(dirPath);
			if (!dir.exists() || !dir.isDirectory()) {
				try {
					created = dir.mkdirs();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
		return created;
	}
	
	public static boolean isAppForeground(Context context) {
		// The in-app check is tried first, and ActivityManager is asked only when it says no.
		if (BaseActivity.isActivityForeground()) {
			return true;
		}
		String runningTaskPackageName = getRunningTaskBasePackage(context);
		// Compares against the base (root) activity of the front task; isAppOnTop uses its top
		// activity instead.
		return getPackageName2(context).equals(runningTaskPackageName);
	}

	public static boolean isAppOnTop(Context context) {
		if (BaseActivity.isActivityForeground()) {
			return true;
		}
		String topPackageName = getRunningTaskTopPackage(context);
		return getPackageName2(context).equals(topPackageName);
	}

	/**
	 * Looks first among running app processes, then at the process names of at most 50 running
	 * services.
	 */
	public static boolean isProcessRunning(String processName) {
		ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
			if (procInfo.processName.equals(processName)) {
				return true;
			}
		}

		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(50);

		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			if (serviceInfo.process.equals(processName)) {
				return true;
			}
		}
		return false;
	}
	
	public static String getRunningTaskBasePackage(Context context) {
		String runningTaskPackageName = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
		// getRunningTasks(1) asks for just the front task; null or empty gives null.
		if (taskList != null && taskList.size() > 0)
			runningTaskPackageName = taskList.get(0).baseActivity.getPackageName();
		return runningTaskPackageName;
	}

	public static String getRunningTaskTopPackage(Context context) {
		String topPackageName = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
		if (taskList != null && taskList.size() > 0)
			topPackageName = taskList.get(0).topActivity.getPackageName();
		return topPackageName;
	}
	
	public static String getPackageName2(Context context) {
		return context.getPackageName();
	}
	
	/**
	 * gzip压缩字符串
	 */
	public static byte[] gzipCompress(String text) {
		// Null text returns null, as does any failure while compressing.
		byte[] data = null;
		if (text != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(baos);
				// getBytes uses the platform default charset.
				gzip.write(text.getBytes());
				gzip.flush();
				// finish writes the gzip trailer; without it the bytes in baos would not form a
				// complete stream.
				gzip.finish();
				gzip.close();
				data = baos.toByteArray();
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * 获得基带版本号
	 * 分析：基带版本号在手机中以系统属性值（标志为：gsm.version.baseband）存储，
	 * 而系统属性值的获取可通过反射调用android.os.SystemProperties类的get方法获得。
	 * @return 获取后的结果
	 */
	public static String getBasebandVersion() {
		if (basebandVersion != null) {
			return basebandVersion;
		}
		// Set to "" before the lookup, so a failed lookup caches "" and is never retried.
		basebandVersion = "";
		try {
			Class<?> cl = Class.forName("android.os.SystemProperties");
			Object invoker = cl.newInstance();
			Method m = cl.getMethod("get", new Class[]{String.class, String.class });
			// "no message" is the default SystemProperties returns when the property is unset.
			Object result = m.invoke(invoker, new Object[]{"gsm.version.baseband", "no message" });
			basebandVersion = (String) result;
			basebandVersion = basebandVersion.replace("\n", "");
		} catch (Exception e) {
		}	
		return basebandVersion;
	}
	
	/**
	 * 获取电量实时
	 */
	public static int getBatteryLevel(Context ctx) {
		// A null receiver only returns the last sticky battery broadcast; nothing is registered
		// and nothing needs unregistering.
		Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra("level", -1);
		int scale = batteryIntent.getIntExtra("scale", -1);
		// level 45 of scale 100 gives 45. A missing extra gives a negative value, and scale 0
		// divides a float by zero and casts to Integer.MAX_VALUE; both end up as -1.
		int level = (int) ((float) (rawlevel * 100) / scale);
		if (level < 0 || level > 100) {
			level = -1; // 返回-1代表出错
		}
		return level;
	}
	
	public static String getDeviceModelInfo() {
		return android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL;
	}
	
	/**
	 * @return 序列号
	 */
	public static String getSerialNumber() {
		return android.os.Build.SERIAL;
	}
	/**
	 * 获取电池充电状态
	 */
	public static String getBatteryStatusText(Context ctx) {
		String strStatus = null;
		Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_UNKNOWN);
		// Any status not listed below leaves the result null.
		switch (status) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			strStatus = "BATTERY_STATUS_UNKNOWN";
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING:
			strStatus = "BATTERY_STATUS_CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			strStatus = "BATTERY_STATUS_DISCHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			strStatus = "BATTERY_STATUS_NOT_CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			strStatus = "BATTERY_STATUS_FULL";
			break;
		}
		return strStatus;
	}

	/**
	 * md5，大写十六进制，失败返回null
	 */
	public static String md5UpperCase(String s) {
		String result = null;
		try {
			// Hashes the UTF-8 bytes; null input or any other exception returns null.
			result = bytesToHex(MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8")));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 充电中时估算充满所需分钟数，未充电返回-1
	 */
	public static int getBatteryRemainingMinutes(Context ctx) {
		int minutes = -1;
		Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_UNKNOWN);
		// Only while charging; any other status keeps -1.
		if(status == BatteryManager.BATTERY_STATUS_CHARGING){  
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);  
            int scale = batteryIntent.getIntExtra("scale", 0);
            int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1);
            if(plugged == BatteryManager.BATTERY_PLUGGED_AC){
            	// minutes = 1800/scale * (scale-level) / rate * 60, with rate 1000 on AC and 500
            	// otherwise. At level 50 of 100 on AC: 18*50 = 900, /1000 = 0.9, *60 = 54 minutes;
            	// off AC the same charge gives 108.
            	minutes = (int) (1800.0 / scale * (scale - level) / 1000.0 * 60.0);
            }else{
            	minutes = (int) (1800.0 / scale * (scale - level) / 500.0 * 60.0);
            }
            
            logInfo("battery", "scale："+scale+"  level:"+level+"  time:"+minutes);
                  
        }  
		
		return minutes;
	}


	/**
	 * @return Android系统版本号
	 */
	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	

	/**
	 * 电池满格是100，为28分，满分 = 28分 x 100
	 * 
	 */
	public static int getBatteryScore(Context ctx) {
		// Level 100 scores 2800; a level error of -1 gives -28.
		return  getBatteryLevel(ctx) * 28;
	}

	public static long parseLong(String mystr) {
		long i = 0;
		try {
			// Parses through Integer.valueOf; null or non-numeric text prints a stack trace and
			// returns 0.
			i = Integer.valueOf(mystr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public static int parseInt(String mystr) {
		int i = 0;
		try {
			i = Integer.valueOf(mystr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	
	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
	
	
	public static String getCpuInfo() {
		if (cpuInfo != null) {
			return cpuInfo;
		}
		
		// Set to "" first, so an IOException leaves "" cached and the file is not read again.
		cpuInfo = "";
		String[] cpuInfos = { "",
				"" };// 1-cpu型号 //2-cpu频率
		String[] arrayOfString;
		FileReader fstream = null;
		BufferedReader localBufferedReader = null;
		try {
			fstream = new FileReader("/proc/cpuinfo");
			localBufferedReader = new BufferedReader(fstream, 8192);
			arrayOfString = localBufferedReader.readLine().split("\\s+");
			// The first line of /proc/cpuinfo is split on whitespace and tokens from index 2 on
			// are joined, each followed by a space: "Processor : ARMv7 rev 1" becomes "ARMv7 rev 1
			// ".
			for (int i = 2; i < arrayOfString.length; i++) {
				cpuInfos[0] = cpuInfos[0] + arrayOfString[i] + " ";
			}
			arrayOfString = localBufferedReader.readLine().split("\\s+");
			cpuInfos[1] += arrayOfString[2];
			localBufferedReader.close();
			cpuInfo = cpuInfos[0];
		}catch (IOException e) {
			
		}

		return cpuInfo;
	}

	public static String getFileNameWithoutExt(String fileName) {
		String baseName = "";
		if (fileName != null && fileName.length() > 0) {
			// Keeps the text after the last '/' and cuts it at the first '.': "/a/b/app.v2.apk"
			// gives "app". Null or empty input gives "".
			baseName = fileName
					.substring(fileName.lastIndexOf("/") + 1, fileName.length());
			int idx = baseName.indexOf(".");
			if (idx != -1) {
				baseName = baseName.substring(0, idx);
			}
		}
		return baseName;
	}
	
	/**
	 *   获得内核版本号
	 * @return 内核版本号
	 */
	public static String getKernelVersion() {
		if (kernelVersion != null) {
			return kernelVersion;
		}

		// Cached like the other probes; the output of cat /proc/version is joined line by line
		// before parsing.
		kernelVersion = "";
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/version");
		} catch (IOException e) {
		}
		InputStream inputStream = process.getInputStream();
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader,
				8192);
		String line = "";
		try {
			while ((line = bufferedReader.readLine()) != null) {
				kernelVersion += line;
			}
		} catch (IOException e) {
		}
		if (kernelVersion != "") {
			String keyword = "version ";
			int index = kernelVersion.indexOf(keyword);
			// Takes the word after "version ": "Linux version 3.4.0-perf (builder@host) ..."
			// yields "3.4.0-perf".
			line = kernelVersion.substring(index + keyword.length());
			index = line.indexOf(" ");
			kernelVersion = line.substring(0, index);
		}
		return kernelVersion;
	}
	
	
	/** 
	 *   md5，小写十六进制
	 */
	public static String md5(String s)
	{    
		// If MD5 is unavailable, the input is returned unchanged.
		String tmp = s;
		try {
			char[] HEX_CHARS = {    
			        '0', '1', '2', '3', '4', '5',    
			        '6', '7', '8', '9', 'a', 'b',    
			        'c', 'd', 'e', 'f' }; 
			MessageDigest md = MessageDigest.getInstance( "MD5" );
			// Unlike md5UpperCase, this hashes the platform-default charset bytes and emits
			// lowercase hex.
			byte[] strTemp = s.getBytes();
			md.update(strTemp, 0, strTemp.length);
			byte[] tmd5 = md.digest();

			StringBuilder sb = new StringBuilder(32);
	        for (byte b : tmd5) {
	            // Masking with 0x0f after the shift drops the sign bits a negative byte carries,
	            // so each nibble indexes 0 to 15.
	            sb.append(HEX_CHARS[(b >> 4) & 0x0f]).append(HEX_CHARS[(b >> 0) & 0x0f]);
	        }		
			tmp = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}	
		return tmp;
	}
	
	public static void toggleSoftInput2(Context context) {
		InputMethodManager imm =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);		
		// Toggles: the keyboard shows if hidden and hides if shown, so calling it twice undoes the
		// first call.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS );
	}
	
	public static String getImei() {
		TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}


	/**
	 * 获取wifi的ssid
	 */
	public static String getWifiSsid(){
		WifiManager wm = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = wm.getConnectionInfo().getSSID(); 
		// Turns a null SSID into "" so callers can concatenate without a check.
		return ssid == null ? "" : ssid;
	}
	
	/**
	 * 获取wifi的bssid
	 */
	public static String getWifiBssid(){
		WifiManager wm = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = wm.getConnectionInfo().getBSSID(); 
		return ssid == null ? "" : ssid;
	}
	
	/**
	 * Returns the primary storage path with a trailing '/', or null when its state is not
	 * MEDIA_MOUNTED.
	 */
	public static String getExternalStoragePath() {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		String sdState = Environment.getExternalStorageState();
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			sdcardPath = null;
		} else if (sdcardPath != null && !sdcardPath.endsWith("/")) {
			sdcardPath += "/";
		}
		return sdcardPath;
	}

	/**
	 * Same path and trailing '/', but without the mount check, so it can return a path that is not
	 * mounted.
	 */
	public static String getExternalStoragePathWithSlash() {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		if (sdcardPath != null && !sdcardPath.endsWith("/")) {
			sdcardPath += "/";
		}
		return sdcardPath;
	}
	
	/**
	 * Picks, from the vold mount points plus "/mnt/external1", the directory other than primary
	 * storage with the most free space, and returns it with a trailing '/'.
	 */
	public static String getSdCardPath() {
		if (sdCardPath == null) {
			String externalPath = getExternalStoragePathWithSlash();
			ArrayList list = listMountedStorage();
			// The fixed candidate is checked like the others, so it only counts if it is a
			// directory with free space.
			list.add("/mnt/external1");
			//get sdcard path,that has the most avalible space
			long maxAvailableSize = 0;
			int i = 0;
			int sdCardIndex = -1;
			while (i < list.size()) {
				String path = (String) list.get(i);
				// The same path as primary storage is skipped even when it differs only in case or
				// a trailing '/'.
				if (!isSamePath(path, externalPath) && 
						isDirectoryPath(path)) {
					long availableSize = getAvailableSpace(path);
					// Strictly greater than a start of 0, so a card with no free space is never
					// chosen; if none qualifies the result is null.
					if (availableSize > maxAvailableSize) {
						maxAvailableSize = availableSize;
						sdCardIndex = i;
					}
				}
				i++;
			}
			String sdCardPathTemp = null;
			if (sdCardIndex != -1) {
				sdCardPathTemp = (String) list.get(sdCardIndex);
				if (!sdCardPathTemp.endsWith("/")) {
					sdCardPathTemp += "/";
				}
			}
			sdCardPath = sdCardPathTemp;
			return sdCardPathTemp;
		}
		return sdCardPath;
	}
	
	/**
	 * Total size of the secondary card chosen by getSdCardPath, 0 if there is none.
	 */
	public static long getSdCardTotalSize() {
		String path = CommonUtil.getSdCardPath();
		long size = 0;
		if (path == null) {
			size = 0;
		} else {
			StatFs statFs = new StatFs(path);
			long sdCardBlockSize = statFs.getBlockSize();
			long sdCardBlockCount = statFs.getBlockCount();
			size = sdCardBlockSize * sdCardBlockCount;
		}
		return size;

	}
	
	/**
	 * Unlike getSdCardTotalSize, this measures primary storage: blocks in use times block size, or
	 * 0 when not mounted.
	 */
	public static long getSdCardUsedSize() {
		String path = CommonUtil.getExternalStoragePath();
		long size = 0;
		if (path == null) {
			size =  0;
		} else {
			StatFs statFs = new StatFs(path);
			long sdCardBlockSize = statFs.getBlockSize();
			long sdCardAvailableBlockCount = statFs.getAvailableBlocks();
			long sdCardBlockCount = statFs.getBlockCount();
			size = (sdCardBlockCount - sdCardAvailableBlockCount)
					* sdCardBlockSize;
		}
		return size;
	}
	
	public static long getAvailableSpace(String path) {
		StatFs statFs = new StatFs(path);
		// Block size and count are put into long variables before multiplying, so the product is
		// computed as a long rather than as an int.
		long AvailableBlockSize = statFs.getBlockSize();
		long AvailableBlockCount = statFs.getAvailableBlocks();
		return AvailableBlockSize * AvailableBlockCount;
	}
	
	/**
	 * 判断外部存储是否为模拟存储
	 */
	public static boolean isExternalStorageEmulated() {
		// Environment.isExternalStorageEmulated needs API 11, so older devices report false.
		if ((Build.VERSION.SDK_INT >= 11)) {
			return Environment.isExternalStorageEmulated();
		} else {
			logInfo(TAG,
					"isExternalStorageEmulated, SDK_INT is less 11, return false");
			return false;
		}
	}

	
	/**
	 * Reads primary storage without checking that it is mounted.
	 */
	public static long getExternalTotalSize() {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		StatFs statFs = new StatFs(sdcardPath);
		long sdCardBlockSize = statFs.getBlockSize();
		long sdCardBlockCount = statFs.getBlockCount();
		return sdCardBlockSize * sdCardBlockCount;
	}
	
	public static long getExternalAvailableSize() {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		StatFs statFs = new StatFs(sdcardPath);
		long sdCardBlockSize = statFs.getBlockSize();
		long sdCardAvailableBlockCount = statFs.getAvailableBlocks();
		return sdCardAvailableBlockCount * sdCardBlockSize;
	}
	
	/**
	 * Available bytes on the data partition, the partition Environment.getDataDirectory returns.
	 */
	public static long getDataAvailableSize() {
		File path = Environment.getDataDirectory();
		StatFs statFs = new StatFs(path.getPath());
		long blockSize = statFs.getBlockSize();
		long availCount = statFs.getAvailableBlocks();
		return availCount * blockSize;
	}
	
	public static long getDataTotalSize() {
		File path = Environment.getDataDirectory();
		StatFs statFs = new StatFs(path.getPath());
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		return blockCount * blockSize;
	}
	

	// Members the callers use under these names; most hand on to the member above that does the work.
	public static final String TRACE_TAG = "Trace";
	/**
	 * Each logging alias here forwards to logInfo.
	 */
	public static void log(String tag, String message) { logInfo(tag, message); }
	public static void info(String tag, String message) { logInfo(tag, message); }
	public static void debug(String tag, String message) { logInfo(tag, message); }
	public static void logDebug(String tag, String message) { logInfo(tag, message); }
	public static void logTrace(String tag, String message) { logInfo(tag, message); }
	public static void logStat(String tag, String message) { logInfo(tag, message); }
	public static void trace(String tag, String message) { logInfo(tag, message); }
	public static Context getContext() { return getAppContext(); }
	public static String getString(int resId) { return getStringRes(resId); }
	public static String getResString(int resId) { return getStringRes(resId); }
	public static String formatSize(long size) { return formatFileSize(size); }
	public static String formatSize(long size, int scale) { return formatByteSize(size, scale); }
	public static String formatSpeed(long speed, int scale) { return formatByteSize(speed, scale); }
	public static String formatMemorySize(long size, int scale) { return formatByteSize(size, scale); }
	public static String formatCount(long count) { return formatDownloadCount(count); }
	public static int dipToPx(Context context, float value) { return dpToPx(context, value); }
	public static int dip2px(Context context, float value) { return dpToPx(context, value); }
	public static int getDensity(Context context) { return getDensityDpi(context); }
	public static boolean createDir(String dirPath) { return makeDirs(dirPath); }
	public static String runCommand(String[] command) { return execCommand(command); }
	/**
	 * All three id aliases return the same cached getDeviceId2 value.
	 */
	public static String getPeerId() { return getDeviceId2(); }
	public static String getDeviceId() { return getDeviceId2(); }
	public static String getCid() { return getDeviceId2(); }
	public static String getVersion() { return getVersionName(); }
	public static String getChannelId() { return getStringRes(R.string.channelName); }
	public static String getChannel() { return getChannelId(); }
	public static String getChannel(Context context) { return context.getString(R.string.channelName); }
	/**
	 * User and session come straight from LoginHelper, whether or not anyone is logged in.
	 */
	public static long getUserId() { return LoginHelper.getInstance().getUserId(); }
	public static String getSessionId() { return LoginHelper.getInstance().getSessionId(); }
	public static String getProcessName(Context context) { return getCurrentProcessName(context); }
	public static String getPackageName(Context context) { return getPackageName2(context); }
	public static String getSystemVersion() { return getOsVersion(); }
	public static String getPhoneModel() { return getModel(); }
	public static String getDeviceModel() { return getModel(); }
	public static String getCpuAbi() { return Build.CPU_ABI; }
	public static String getCpuType() { return getBoardPlatform(); }
	/**
	 * The inverse of getMemoryUsagePercent: usage 72 gives 28.
	 */
	public static int getLeftPercent() { return 100 - getMemoryUsagePercent(); }
	public static String getNetworkType() { return String.valueOf(NetworkUtil.getNetworkType(getAppContext())); }
	public static boolean isNetworkAvailable(Context context) { return NetworkUtil.isNetworkAvailable(context); }
	/** 外置存储（主存储）路径，以'/'结尾，未挂载返回null */
	public static String getSdcardPath() { return getExternalStoragePath(); }
	/** 内置sdcard：主存储不可移除时即主存储，否则为另一张已挂载的卡 */
	public static String getInnerSdcardPath() { return isExternalStorageRemovable() ? getSdCardPath() : getExternalStoragePath(); }
	/** MIUI 系统上的外置卡根目录，其他系统返回null */
	public static String getMiuiSdExternalRootPath() {
		String miui = null;
		try {
			// invoke has a null receiver because SystemProperties.get is static; any reflection
			// failure leaves miui null.
			miui = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
		} catch (Exception e) {
		}
		return (miui == null || miui.length() == 0) ? null : getSdCardPath();
	}
	/** 扫描所经过的字节总量：主存储已用空间 */
	public static long getTotalSize() { return getSdCardUsedSize(); }
	/**
	 * Unlike the isFilePath aliases below, this is also true for directories.
	 */
	public static boolean fileExists(String path) { return path != null && new File(path).exists(); }
	public static boolean isFileExists(String path) { return isFilePath(path); }
	public static boolean isFileExist(String path) { return isFilePath(path); }
	public static boolean isPathValid(String path) { return isFilePath(path); }
	public static boolean deleteFile(File file) { return deleteRecursively(file); }
	public static boolean deleteDirectory(File file) { return deleteRecursively(file); }
	public static boolean deleteDir(File file) { return deleteRecursively(file); }
	public static String toFileName(String title) { return toApkFileName(title); }
	public static String filterFileName(String title) { return toFileName(title); }
	public static String getNameFromPath(String path) { return getFileNameWithoutExt(path); }
	public static long getTimestamp() { return System.currentTimeMillis(); }
	public static long getNowMillis() { return System.currentTimeMillis(); }
	public static String getCurrentTimeString() { return getDateTimeFileName(); }
	public static void markStartTime() { startTimer(); }
	public static long getUseTime() { return getElapsedTime(); }
	public static String computeHash(String s) { return md5(s); }
	public static String hashString(String s) { return md5(s); }
	public static byte[] compress(String text) { return gzipCompress(text); }
	public static Bitmap decodeSampledBitmap(String filePath, int width, int height) { return decodeScaledBitmap(filePath, width, height); }
	public static Bitmap decodeBitmap(String filePath) { return decodeScaledBitmapFromPath(filePath); }
	public static Bitmap decodeResource(int resId) { return getBitmapFromRaw(resId); }
	public static long getProgressPercent(long totalSize, long currentSize) { return getPercent(totalSize, currentSize); }
	public static long calcPercent(long totalSize, long currentSize) { return getPercent(totalSize, currentSize); }
	public static boolean isNotEmpty(String s) { return s != null && s.length() > 0; }
	public static boolean isActivityAvailable(Activity activity) { return activity != null && !activity.isFinishing(); }
	/** 应用在前台时才弹安装界面，否则留待下次回到前台 */
	public static boolean canInstallNow(Context context) { return isAppOnTop(context); }
	/** 锁屏时安装界面不可用 */
	public static boolean isInstallUiAvailable(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A device without a keyguard service counts as available.
		return km == null || !km.inKeyguardRestrictedInputMode();
	}
	/** 完整大小与增量包大小显示不同才显示完整大小 */
	public static boolean shouldShowFullSize(long fullSize, long partSize) { return !formatFileSize(fullSize).equals(formatFileSize(partSize)); }
	/** 专题头图按 480x200 的比例保留高度 */
	public static int getLogoMinHeight() { return getScreenWidth() * 200 / 480; }
	/** 体检可优化的项：正在运行的进程数 */
	public static int getExamineCount() {
		// A null process list counts as 0.
		List procs = ((ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		return procs == null ? 0 : procs.size();
	}
	/** 分类页（热门 210 / 最新 220）的浏览 */
	public static boolean isCategoryView(int viewType) { return viewType == 210 || viewType == 220; }
	/** 从详情页（600）阅读后发起的下载 */
	public static boolean isReadType(int openType) { return openType == 600; }
	/** 下载引擎的调试级别与每任务连接数 */
	public static String getDdtValue() { return "0"; }
	public static String getThrValue() { return "5"; }
	/** 已登录会员的高速通道 cookie，未登录为空 */
	public static String getVipCookie() {
		LoginHelper login = LoginHelper.getInstance();
		// A logged-in user 42 with session "abc" gives "userid=42;sessionid=abc".
		return login.getIsLogged() ? "userid=" + login.getUserId() + ";sessionid=" + login.getSessionId() : "";
	}
	public static void saveDownloadPath(String path) {
		// Private preferences file; commit writes synchronously before returning.
		getAppContext().getSharedPreferences("DownloadEngine", 0).edit().putString("download_path", path).commit();
	}
	public static void openFile(Context context, String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-activity context, such as the application context, start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		try {
			// With no app able to open the type, the exception is printed and nothing is opened.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The traffic and download aliases all go through the same network check in
	 * showDownloadDialog.
	 */
	public static void showNetworkTrafficDialog(Context context, long size, DialogClickCallback callback) { showDownloadDialog(context, size, callback); }
	public static void showNetworkTrafficDialogForUpdate(Context context, long size, DialogClickCallback callback, boolean isInstalled) { showDownloadDialog(context, size, callback, isInstalled); }
	public static void showTrafficDialog(Context context, long size, DialogClickCallback callback) { showDownloadDialog(context, size, callback); }
	public static void showMobileDownloadDialog(Context context, long size, DialogClickCallback callback) { showDownloadDialog(context, size, callback); }
	public static void showDownloadConfirmDialog(Context context, long size, DialogClickCallback callback) { showDownloadDialog(context, size, callback); }
	public static void showDownloadSizeDialog(Context context, long size, DialogClickCallback callback, boolean isInstalled) { showDownloadDialog(context, size, callback, isInstalled); }
	public static void checkDownloadable(Context context, long size, DialogClickCallback callback) { showDownloadDialog(context, size, callback); }
	public static void checkDownloadable(Context context, long size, DialogClickCallback callback, boolean isInstalled) { showDownloadDialog(context, size, callback, isInstalled); }
	/**
	 * All three SDK aliases show the same showConfirmDialog dialog.
	 */
	public static void showSdkUnsupportedDialog(Context context, DialogClickCallback callback) { showConfirmDialog(context, callback); }
	public static void showSdkNotSupportedDialog(Context context, DialogClickCallback callback) { showConfirmDialog(context, callback); }
	public static void showSdkIncompatibleDialog(Context context, DialogClickCallback callback) { showConfirmDialog(context, callback); }
	/**
	 * packageName goes into the path parameter; the message only uses appName.
	 */
	public static void showSignatureConflictDialog(Context context, String appName, String packageName, DialogClickCallback callback) { showConfirmDialogWithName(context, appName, packageName, callback); }
	public static void showSignatureChangedDialog(Context context, String appName, String packageName, DialogClickCallback callback) { showConfirmDialogWithName(context, appName, packageName, callback); }
	public static void showSignatureWarningDialog(Context context, String appName, String packageName, DialogClickCallback callback) { showConfirmDialogWithName(context, appName, packageName, callback); }
}
