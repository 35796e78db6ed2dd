/*
 * Downloads one image URL to a file and decodes it into a Bitmap, reporting the result through a
 * Handler on the thread that created the object. startDownload hands the object to a shared
 * five-thread pool as a plain Runnable, so at most five of these downloads run at once and run
 * executes on a pool thread. Bytes go to savePath plus ".tmp" and are renamed into place only
 * after the stream ends, so savePath does not hold a partial download. Two static locks serialize
 * file deletion and renaming across all instances.
 */
package com.cyvolio.appmarket.util;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadImageThread extends Thread {
	/**
	 * Shared counter behind nextId; the first id handed out is 1.
	 */
	private static int count = 0;
	private static Object mObject1 = new Object();
	private static Object mObject2 = new Object();
	private static ExecutorService pool = Executors.newFixedThreadPool(5);

	int id = 0;
	DownloadImageCallback callback;
	String url;
	String savePath;
	Bitmap bitmap;
	private int reqWidth;
	private int reqHeight;
	boolean downloadSuccess = false;
	private long totalBytes = 0;
	private long downloadedBytes = 0;
	private String tmpPath;

	public static int nextId() {
		count++;
		return count;
	}

	public DownloadImageThread(String urlIn, String saveFilePath,
			DownloadImageCallback callbackIn, int width, int height) {
		super();
		id = nextId();
		url = urlIn;
		savePath = saveFilePath;
		callback = callbackIn;
		tmpPath = saveFilePath + ".tmp";
		reqWidth = width;
		reqHeight = height;
	}

	/**
	 * Created in a field initializer, so it binds to the Looper of the constructing thread, which
	 * must have one.
	 */
	Handler handler = new DownloadImageHandler(this);

	public int startDownload() {
		// A blank URL returns -1 without queuing; a null URL throws here.
		if (url.trim().equals(""))
			return -1;

		if (this.isAlive())
			return -2;
		else {
			pool.submit(this);
			return id;
		}

	}

	public void run() {
		downloadSuccess = false;
		totalBytes = 0;
		downloadedBytes = 0;

		// savePath must contain '/'; the text before the last one is the directory to create.
		File fDestDir = new File(savePath.substring(0, savePath
				.lastIndexOf('/')));
		if (!fDestDir.exists() && !fDestDir.mkdirs()) {
			// A directory failure still posts a message, reporting downloadSuccess as false.
			handler.obtainMessage().sendToTarget();
			return;
		}
		synchronized (mObject1) {
			File fileSavePath = new File(savePath);
			File tmpFile = new File(tmpPath);
			if (fileSavePath.exists())
				fileSavePath.delete();
			if (tmpFile.exists())
				tmpFile.delete();
		}
		byte[] bytes = new byte[1024];
		FileOutputStream fo = null;
		BufferedInputStream bi = null;
		HttpURLConnection conn = null;
		try {
			URL website = new URL(url.trim());
			conn = (HttpURLConnection) website
					.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();

			// getContentLength gives -1 when the server sends no length.
			this.totalBytes = conn.getContentLength();

			bi = new BufferedInputStream(conn.getInputStream());

			fo = new FileOutputStream(tmpPath);

			int n;
			while ((n = bi.read(bytes)) != -1) {

				fo.write(bytes, 0, n);
				downloadedBytes += n;

			}

			// Closed before the rename so every written byte is in the temporary file; the finally
			// block closes them again, which has no effect on closed streams.
			if (null != fo) {
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != bi) {
				try {
					bi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			boolean bRename = false;
			synchronized (mObject2) {
				File fileSavePath = new File(savePath);
				File tmpFile = new File(tmpPath);
				bRename = tmpFile.renameTo(fileSavePath);
			}
			if (bRename) {
				downloadSuccess = true;
				CommonUtil.log("DownloadImageThread", "Success in get " + url);
			} else {
				downloadSuccess = false;
				CommonUtil.log("DownloadImageThread", "faile in get " + url
						+ ", as failed to rename tmp file");
			}
			if (downloadSuccess) {
				// The sampled decode is used only when both sizes are nonzero: a request of 200 by
				// 0 falls back to a full decode.
				if (0 != reqWidth && 0 != reqHeight) {
					bitmap = CommonUtil
							.decodeSampledBitmap(savePath, reqWidth, reqHeight);
				} else {
					bitmap = CommonUtil.decodeBitmap(savePath);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			downloadSuccess = false;
			CommonUtil.log("DownloadImageThread", "Exception in get "
					+ url);
		} finally {
			if (null != fo) {
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != bi) {
				try {
					bi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != conn) {
				conn.disconnect();
			}
		}
		// Reached after success and after any exception caught above, so each such run posts
		// exactly one result message.
		handler.obtainMessage().sendToTarget();
	}
}
