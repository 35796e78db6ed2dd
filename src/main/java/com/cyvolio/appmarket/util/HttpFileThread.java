/*
 * Downloads one URL to a file on its own thread and reports the outcome through a Handler on the
 * thread that created it. Bytes stream into a temporary file named from savePath and the
 * construction time; only after the stream ends is any old savePath deleted and the temporary file
 * renamed over it. cancel clears the callback and interrupts the thread, and the read loop checks
 * for that between reads. getTotalBytes and getDownloadedBytes can be polled while run updates
 * them.
 */
package com.cyvolio.appmarket.util;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFileThread extends Thread {
	private static int count = 0;
	private static Object mObject1 = new Object();
	private static Object mObject2 = new Object();
	int id = 0;
	HttpFileCallback callback;
	String url;
	String savePath;
	boolean downloadSuccess = false;
	private long totalBytes = 0;
	private long downloadedBytes = 0;
	private String tmpPath;

	public static int nextId() {
		count++;
		return count;
	}

	public HttpFileThread(String urlIn, String saveFilePath,
			HttpFileCallback callbackIn) {
		super();
		id = nextId();
		url = urlIn;
		savePath = saveFilePath;
		callback = callbackIn;
		// The millisecond stamp keeps two downloads to the same savePath on separate temporary
		// files unless both are built in the same millisecond.
		tmpPath = saveFilePath + "_" + String.valueOf(System.currentTimeMillis()) + ".tmp";
	}

	/**
	 * Bound to the Looper of the constructing thread, which must have one.
	 */
	Handler handler = new HttpFileHandler(this);

	public int startDownload() {
		if (url.trim().equals(""))
			return -1;

		// A running thread returns -2; calling start on a thread that has already finished throws
		// IllegalThreadStateException.
		if (this.isAlive())
			return -2;
		else {
			start();
			return id;
		}

	}

	public void cancel() {
		// Clearing the callback first means the final message reaches no listener.
		callback = null;
		if (!isInterrupted())
			interrupt();
	}
	
	public long getTotalBytes() {
		return totalBytes;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void run() {
		downloadSuccess = false;
		totalBytes = 0;
		downloadedBytes = 0;
		CommonUtil.log("HttpFileThread", "mSavePath = " + savePath);
		File fDestDir = new File(savePath.substring(0, savePath
				.lastIndexOf('/')));
		if (!fDestDir.exists() && !fDestDir.mkdirs()) {
			handler.obtainMessage().sendToTarget();
			return;
		}
		synchronized (mObject1) {
			File fileSavePath = new File(savePath);
			File tmpFile = new File(tmpPath);
			if (tmpFile.exists()) 
				tmpFile.delete();
		}
		byte[] bytes = new byte[1024];
		FileOutputStream fo = null;
		BufferedInputStream bi = null;
		try {
			URL website = new URL(url.trim());
			HttpURLConnection conn = (HttpURLConnection) website
					.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();

			this.totalBytes = conn.getContentLength();

			bi = new BufferedInputStream(conn.getInputStream());
			fo = new FileOutputStream(tmpPath);

			int n;
			while ((n = bi.read(bytes)) != -1) {
				// The check runs only between reads and also clears the interrupt flag; a read
				// waiting on the network is bounded by the 15000 ms read timeout.
				if (Thread.interrupted())
					throw new InterruptedException();
				
				fo.write(bytes, 0, n);
				downloadedBytes += n;

			}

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
			// Deleting the old file and renaming happen under one shared lock, so two instances do
			// not replace the same path at once.
			synchronized (mObject2) {
				File fileSavePath = new File(savePath);
				File tmpFile = new File(tmpPath);
				if (fileSavePath.exists())
					fileSavePath.delete();
				bRename = tmpFile.renameTo(fileSavePath);
				// A file whose lower-cased path lacks "sdcard" gets mode 644 through
				// CommonUtil.execCommand after the rename.
				if (bRename && !(savePath.toLowerCase().contains("sdcard"))) 
						CommonUtil.execCommand(new String[] {"chmod", "644", savePath});
			}
			if (bRename) {
				downloadSuccess = true;
				CommonUtil.log("HttpFileThread", "Success in get " + url);
			} else {
				downloadSuccess = false;
				CommonUtil.log("HttpFileThread", "faile in get " + url
						+ ", as failed to rename tmp file");
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			downloadSuccess = false;
			// url is overwritten with "cancel" here and with "" below, so the callback receives
			// that marker instead of the address.
			url = "cancel";
			CommonUtil.log("HttpFileThread", "Exception in get " + url);
		} catch (Exception e) {
			e.printStackTrace();
			downloadSuccess = false;
			url = "";
			CommonUtil.log("HttpFileThread", "Exception in get " + url);
		}
		// On any failure the streams are closed and the temporary file removed; a null fo or bi
		// means that stream was never opened.
		if (!downloadSuccess) {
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
			File tmpFile = new File(tmpPath);
			tmpFile.delete();
		}
		handler.obtainMessage().sendToTarget();
	}
}
