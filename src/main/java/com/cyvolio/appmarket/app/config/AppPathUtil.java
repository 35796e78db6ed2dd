/*
 * Builds absolute paths for the app's cache, log, update, download and database directories,
 * creating each on demand through CommonUtil. Most paths hang off getCacheRootDir, which prefers
 * external storage from getStoragePath and falls back to the app-private cache directory. Several
 * methods also run chmod 755 so other users can read and traverse the directories. Each method
 * recomputes the root and creates what it needs, so they can be called in any order.
 */
package com.cyvolio.appmarket.app.config;

import android.content.Context;
import android.os.Environment;

import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;

/**
 * 应用内文件存放路径
 */
public class AppPathUtil {

	private static final String ROOT_DIR = "XunleiAppMarket";
	private static final String FLAG_DIR = "flag";
	private static final String LOG_DIR = "log";
	private static final String UPDATE_DIR = "Update";
	private static final String KANKAN_DIR = "kankan";
	private static final String THUMBNAIL_CACHE_DIR = "AppThumbnail";
	private static final String DOWNLOAD_DIR = "Download";
	private static final String HOMEPAGE_STATE_CACHE = "homepage_state_cache";
	private static final String HTTP_CACHE_DIR = "HttpCache";
	// 下载中心临时文件目录
	private static final String DOWNLOADLIB_WORK_DIR = "workdir";
	// 下载中心的任务备份文件
	private static final String DOWNLOADLIB_BACKUP_PATH = ".thunder_backup/etm_task_store.datxlmarket.bak";
	private static final String DOWNLOADLIB_OLD_BACKUP_PATH = ".thunder_backup/etm_task_store.datxlmarket.bak";
	// 崩溃日志
	private static final String CRASH_LOG_DIR = "crashlog";
	// 优化列表使用的数据库文件
	private static final String OPTIMIZE_DB_DIR = "/optimize_db";
	private static final String DATA_DIR = "/data";

	/**
	 * 获取缓存根路径，SD卡可用使用SD卡的缓存目录下，SD卡不可用使用数据缓存目录
	 */
	public static String getCacheRootDir() {
		String rootPath = null;
		if ((rootPath = getStoragePath()) != null) {
			// ROOT_DIR is appended without a separator, so the result is a subdirectory only when
			// the storage path ends in '/'; for example, "/sdcard/" gives "/sdcard/" + ROOT_DIR.
			return rootPath + ROOT_DIR;
		}
		// The fallback returns the cache directory itself, without ROOT_DIR, so the subdirectories
		// then sit directly under it.
		return CommonUtil.getContext().getCacheDir().getPath();
	}

	/**
	 * 获取日志目录，不存在自动创建，返回文件路径字符串
	 */
	public static String getLogDir() {
		String path = getCacheRootDir() + "/" + LOG_DIR;
		CommonUtil.createDir(path);
		return path;
	}

	/**
	 * 获取崩溃日志目录，不存在自动创建，返回文件路径字符串
	 */
	public static String getCrashLogDir() {
		String path = getCacheRootDir() + "/" + CRASH_LOG_DIR;
		CommonUtil.createDir(path);
		return path;
	}

	/**
	 * 获取更新目录，不存在自动创建，返回文件路径字符串
	 */
	public static String getUpdateVersionDir() {
		String path = getCacheRootDir() + "/" + UPDATE_DIR;
		CommonUtil.createDir(path);
		String cacheRootDir = getCacheRootDir();
		CommonUtil.createDir(cacheRootDir);
		// Mode 755 gives the owner full access and everyone else read and traverse rights. The
		// root is created and opened up first so the subdirectory can be reached through it.
		CommonUtil.runCommand(new String[]{"chmod", "755", cacheRootDir});
		CommonUtil.createDir(path);
		CommonUtil.runCommand(new String[]{"chmod", "755", path});
		return path;
	}

	/**
	 * 获取标记文件目录，不存在自动创建，返回文件路径字符串
	 */
	public static String getFlagDir() {
		String path = getCacheRootDir() + "/" + FLAG_DIR;
		CommonUtil.createDir(path);
		String cacheRootDir = getCacheRootDir();
		CommonUtil.createDir(cacheRootDir);
		CommonUtil.runCommand(new String[]{"chmod", "755", cacheRootDir});
		CommonUtil.createDir(path);
		CommonUtil.runCommand(new String[]{"chmod", "755", path});
		return path;
	}

	/**
	 * 获取kankan文件目录，不存在自动创建，返回文件路径
	 */
	public static String getKankanDir() {
		String path = getCacheRootDir() + "/" + KANKAN_DIR;
		CommonUtil.createDir(path);
		String cacheRootDir = getCacheRootDir();
		CommonUtil.createDir(cacheRootDir);
		CommonUtil.runCommand(new String[]{"chmod", "755", cacheRootDir});
		CommonUtil.createDir(path);
		CommonUtil.runCommand(new String[]{"chmod", "755", path});
		return path;
	}

	/**
	 * 获取缩略图缓存目录，不存在自动创建，返回文件路径
	 */
	public static String getThumbnailCacheDir() {
		String path = getCacheRootDir() + "/" + THUMBNAIL_CACHE_DIR;
		CommonUtil.createDir(path);
		return path;
	}

	/**
	 * 获取下载文件目录，不存在自动创建，返回文件路径
	 */
	public static String getDownloadPath(Context context) {
		String path = null;
		if ((path = getStoragePath()) != null) {
			// This builds the same root as getCacheRootDir inline, adds "/" plus DOWNLOAD_DIR, and
			// creates only the final directory, without chmod.
			path += ROOT_DIR + "/" + DOWNLOAD_DIR;
			CommonUtil.createDir(path);
		} else {
			// Without external storage, the cache directory and its DOWNLOAD_DIR subdirectory both
			// get mode 755, and the result is the cache path plus "/" plus DOWNLOAD_DIR.
			path = CommonUtil.getContext().getCacheDir().getPath();
			CommonUtil.createDir(path);
			CommonUtil.runCommand(new String[]{"chmod","755",path});
			
			path += "/"+DOWNLOAD_DIR;
			CommonUtil.createDir(path);
			CommonUtil.runCommand(new String[]{"chmod","755",path});
		}
		
		return path;
	}

	/**
	 * 获取HOME缓存目录，不存在自动创建，返回文件路径字符串
	 */
	public static String getHomePageStateCacheDir() {
		String path = getCacheRootDir() + "/" + HOMEPAGE_STATE_CACHE;
		CommonUtil.createDir(path);
		return path;
	}

	public static String getHttpCacheDir() {
		String path = getCacheRootDir() + "/" + HTTP_CACHE_DIR;
		CommonUtil.createDir(path);
		return path;
	}

	/**
	 * 获取下载中心缓存目录（新采用的默认目录），返回文件路径
	 */
	public static String getDownloadLibWorkPath(Context context) {
		// The path sits under the app's data directory, so it does not depend on external storage
		// being present.
		String path = context.getApplicationInfo().dataDir + "/"
				+ DOWNLOADLIB_WORK_DIR;
		CommonUtil.createDir(path);
		return path;
	}

	/**
	 * 获取下载中心缓存目录（老的默认目录），返回文件路径
	 */
	public static String getDownloadLibWorkPath_OLD(Context ctx) {
		// This only computes the path; unlike the newer variant it creates nothing, so the
		// directory may not exist.
		return CommonUtil.getContext().getCacheDir().getPath() + "/"
				+ DOWNLOADLIB_WORK_DIR;
	}

	/**
	 * 获取下载中心缓存备份文件，返回文件路径
	 */
	public static String getDownloadLibBackupPath(Context context) {
		String path = null;
		if ((path = getStoragePath()) != null) {
			return path + DOWNLOADLIB_BACKUP_PATH;
		}
		// Null means no external storage path was found, so callers must check the result before
		// using it.
		return null;
	}

	
	/**
	 * 获取优化列表配置db存放路径
	 */
	public static String getOptimizeDbFilePath() {
		// The app's own data directory (e.g. "/data/data/p", for another user "/data/user/10/p") plus "/optimize_db".
		String optimizeDbFilePath = CommonUtil.getContext().getApplicationInfo().dataDir
				+ OPTIMIZE_DB_DIR;
		CommonUtil.createDir(optimizeDbFilePath);
		// Mode 755 gives other users read and traverse rights on this directory.
		CommonUtil.runCommand(new String[]{"chmod","755",optimizeDbFilePath});
		return optimizeDbFilePath;
	}

	/**
	 * 获取SD卡存储路径，SD卡未加载/只读返回null
	 */
	public static String getStoragePath() {
		String path = null;
		// getMiuiSdExternalRootPath is tried first and kept only if that path exists on disk;
		// otherwise getExternalStoragePath decides, and whatever it returns, null included, is
		// passed back unchanged.
		if ((path = CommonUtil.getMiuiSdExternalRootPath()) == null) {
			path = CommonUtil.getExternalStoragePath();
		} else {
			if (!new File(path).exists()) {
				path = CommonUtil.getExternalStoragePath();
			}
		}
		return path;
	}
}
