/*
 * Walks the SD card directory tree depth first, using an explicit stack of paths instead of
 * recursion, and sorts what it meets into four classifiers. Files go to the temp-file and log-file
 * checks. Directories go to the thumbnail check, then the empty-folder check, and only a directory
 * that passes neither has its children pushed. threadFun starts the walk from the SD card root.
 * getCompleteResult later gathers the four classifiers' lists. getTargerByTimer reads the static
 * current-path field, so progress reporting sees whatever path the walk popped last.
 */
package com.cyvolio.appmarket.app.optimize.clean;

import com.cyvolio.appmarket.app.optimize.ScanThread;
import com.cyvolio.appmarket.util.t;

import java.io.File;
import java.util.Stack;

public class ScanSystemGarbageThread extends ScanThread {

	public static final String TAG = "ScanSystemGarbageThread";

	/**
	 * Static, so it is shared by every instance of this thread and keeps the last path popped even
	 * after a scan ends; it is "" until the first pop.
	 */
	private static String mCurHandleFileName = ""; // 在回调处理的文件名称
	/**
	 * Holds absolute path strings still to visit; pushes and pops make the walk depth first.
	 */
	private Stack mScanFilePaths = new Stack(); // 待扫描的路径栈

	private ClassifyTempFile mClassifyTempFile = new ClassifyTempFile();
	private ClassifyLogFile mClassifyLogFile = new ClassifyLogFile();
	private ClassifyEmptyFolder mClassifyEmptyFolder = new ClassifyEmptyFolder();
	private ClassifyThumbnailFolder mClassifyThumbnailFolder = new ClassifyThumbnailFolder();

	private boolean hasFindThumnailFolder = false;

	private String mScanRootPath = FileScanUtil.getSDCardDir();

	/**
	 * 查看线程是否被外面的线程终止
	 */
	private void checkInterrupted() throws InterruptedException {
		if (interrupted()) {
			throw new InterruptedException();
		}
	}

	/**
	 * 扫描path路径下的所有文件，按照其类型进行归类，并保存到对应的对象中<br>
	 * 
	 * @param path :扫描路径<br>
	 */
	private void scanFile(String path) throws InterruptedException {

		// 1.查看线程是否被父线程中止
		checkInterrupted();

		// 2.参数校验
		long begintime = System.currentTimeMillis() % 10000000;
		t.a(TAG, "scanfile begin:" + begintime);
		File fileRoot = new File(path);

		// An empty path, a missing one or a plain file ends the scan at once with nothing
		// classified.
		if (path == null || path.length() == 0 || !fileRoot.exists()
				|| !fileRoot.isDirectory()) {
			t.a(TAG, "scanfile: invalid param");
			return;
		}

		// 3.初始化
		mScanFilePaths.push(path);

		// 4.开始扫描文件
		String curHandleFilePath = null;
		File curHandleFile = null;
		// Each pass pops one path; a directory that is neither thumbnail nor empty adds its
		// children, so the loop ends only when every reachable branch has been visited or the
		// thread is interrupted.
		while (!mScanFilePaths.empty()) {
			// 5.查看线程是否被父线程中止
			checkInterrupted();

			// 4.1显示当前处理的路径名称
			curHandleFilePath = (String) mScanFilePaths.pop();
			t.a(TAG, "scanfile file:" + curHandleFilePath);
			mCurHandleFileName = curHandleFilePath;
			curHandleFile = new File(curHandleFilePath);

			// A file may satisfy both the temp and log checks, since the two tests are independent
			// ifs.
			if (!curHandleFile.isDirectory()) { // 单文件，属于哪一种类型？
				// 4.2对文件进行临时文件检测
				if (mClassifyTempFile != null
						&& mClassifyTempFile.tempFileCheck(curHandleFilePath)) {
					t.a(TAG, curHandleFilePath + "is File Belong Temp File");
				}
				// 4.3对文件进行LOG文件检测
				if (mClassifyLogFile != null
						&& mClassifyLogFile.logFileCheck(curHandleFilePath)) {
					t.a(TAG, curHandleFilePath + "is File Belong Log File");
				}
			} else if (mClassifyThumbnailFolder != null
					&& mClassifyThumbnailFolder.thumbnailFolderCheck(curHandleFilePath)) {
				// A thumbnail folder's files are taken whole, so it is not descended into.
				t.a(TAG, curHandleFilePath + "is File Belong Thumbnail Folder");
			} else {
				// 5.空文件夹检测
				if (mClassifyEmptyFolder != null
						&& mClassifyEmptyFolder
								.emptyFolderCheck(curHandleFilePath)) {
					t.a(TAG, curHandleFilePath + "is File Belong Empty Folder");
				} else {
					// 6.不是空文件夹，把其下的文件压入栈
					File[] tempFiles = curHandleFile.listFiles();
					// listFiles returns null for unreadable directories, which are then skipped
					// without error.
					if (tempFiles != null) {
						// 逆序压栈，使文件按listFiles返回的顺序出栈
						for (int i = tempFiles.length - 1; i >= 0; i--) {
							mScanFilePaths.push(tempFiles[i].getAbsolutePath());
						}
					}
				}
			}
		}

		// 7.清理堆栈
		if (!mScanFilePaths.empty()) {
			mScanFilePaths.clear();
		}

		// 8.输出扫描耗时
		long endtime = System.currentTimeMillis() % 10000000;
		t.a(TAG, "scanfile end:" + endtime + " | testTime:"
				+ (endtime - begintime));
	}

	@Override
	protected void threadFun() throws InterruptedException {

		// No scan runs when the SD card directory lookup yields null, leaving all classifier lists
		// as they were.
		if (mScanRootPath != null) {
			scanFile(mScanRootPath);
		}

	}

	/**
	 * Each list field receives whatever its classifier's accessor returns; the thumbnail folders
	 * are stored in mThumbnailFiles.
	 */
	@Override
	protected Object getCompleteResult() {
		// 1.封装垃圾结果
		ScanSystemGarbageThread$ScanSystemGarbageResult tempGarbageResult = new ScanSystemGarbageThread$ScanSystemGarbageResult();

		// 2.拷贝所有垃圾结果
		tempGarbageResult.mThumbnailFiles = mClassifyThumbnailFolder
				.getThumbnailFolders();
		tempGarbageResult.mEmptyFolders = mClassifyEmptyFolder
				.getEmptyFolders();
		tempGarbageResult.mLogFiles = mClassifyLogFile.getLogFiles();
		tempGarbageResult.mTempFiles = mClassifyTempFile.getTempFiles();

		// 3.返回结果
		return tempGarbageResult;
	}

	/**
	 * Always reports 0, so this scan gives no timed progress figure.
	 */
	@Override
	protected int getProgressByTimer() {
		return 0;
	}

	@Override
	protected long getReportTimer() {
		return 0;
	}

	/**
	 * Always returns null, so a stopped scan reports no partial result.
	 */
	@Override
	protected Object getStopResult() {
		return null;
	}

	/**
	 * Wraps the path currently being handled, for example "/sdcard/DCIM" while that folder is
	 * popped.
	 */
	@Override
	protected Object getTargerByTimer() {
		ScanSystemGarbageThread$ScanSystemGarbageTarget garbageTarger = new ScanSystemGarbageThread$ScanSystemGarbageTarget();

		garbageTarger.mScanTarget = mCurHandleFileName;

		// 正在处理的文件
		return garbageTarger;
	}

}
