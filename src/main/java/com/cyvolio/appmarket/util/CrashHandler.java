/*
 * Catches any exception that reaches the top of a thread, shows its message as a toast, writes a
 * log file of app version, Build fields and stack trace, then kills the process. init must run
 * first: it stores the Context used for the toast and the package lookup, and installs this object
 * as the default handler while keeping the previous one. collectDeviceInfo fills the shared
 * properties map, which writeCrashLog then stores at the head of the file.
 */
package com.cyvolio.appmarket.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyvolio.appmarket.app.config.AppPathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * 程序的Crash处理类
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Properties properties = new Properties();
	Context context;
	/**
	 * The handler in place before init; used only when uncaughtException receives a null
	 * Throwable.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;
	private String crashLogPath;

	private CrashHandler() {

	}

	public static CrashHandler getInstance() {

		if (instance == null) {
			instance = new CrashHandler();
		}

		return instance;

	}

	/**
	 * The toast thread starts first and runs alongside the info gathering and file writing below.
	 */
	private void handleCrash(Throwable ex) {
		String toast = ex.getLocalizedMessage();
		new CrashToastThread(this, toast).start();
		// 收集设备参数信息
		collectDeviceInfo(context);
		crashLogPath = writeCrashLog(ex);
	}

	private String writeCrashLog(Throwable ex) {
		// 保存错误报告信息
		String savePath = null;
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Each nested cause is printed in turn until getCause returns null.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String crashMsg = "\nstack:\n"
				+ stringWriter.toString();
		CommonUtil.logError("CrashHandler", crashMsg);
		printWriter.close();
		try {
			String path = AppPathUtil.getCrashLogDir();
			File dir = new File(path);
			// The mkdirs result is not checked; if the directory still cannot be made, opening the
			// stream below throws and the method returns null.
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
			savePath = path + "/" + "crash-" + CommonUtil.getCurrentTimeString()
					+ ".log";
			FileOutputStream fos = new FileOutputStream(new File(savePath));
			// Properties go first as key=value lines with comment headers, then the stack text
			// follows in the same file.
			properties.store(fos, "");
			fos.write(crashMsg.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			CommonUtil.log("CrashHandler",
					"an error occured while writing report file..."
							+ e.toString());
			savePath = null;
		}
		return savePath;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		// Must be read before the replacement below, or the previous handler could not be reached
		// afterwards.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				properties.put("versionName",
						pi.versionName == null ? "not set" : pi.versionName);
				properties.put("versionCode", "" + pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			CommonUtil.log("CrashHandler",
					"Error while collect package info" + e.toString());
		}
		// Every field declared on Build is read by reflection as a static value; a field whose
		// read fails is logged and the loop moves on.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				properties.put(field.getName(), "" + field.get(null));
				CommonUtil.log("CrashHandler",
						field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				CommonUtil.log("CrashHandler",
						"Error while collect crash info" + e);
			}
		}
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		if (ex != null) {
			handleCrash(ex);
			try {
				// Gives the toast thread 3000 ms to show before the process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				CommonUtil.log("CrashHandler", "Error : " + e.toString());
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		} else {
			defaultHandler.uncaughtException(thread, ex);
		}

	}
}
