/*
 * Runs pm installs and uninstalls through one long-lived su shell on a single worker thread.
 * addTask queues tasks, and InstallLoop hands the head task to executeAction. executeAction writes
 * the command to the shell and reads its first reply. Each outcome goes to the task's own callback
 * and, through postState and InstallHandler, to every listener. When the shell produces no output,
 * it is read as a refusal, and onRootRefused shuts the worker down until addTask restarts it.
 */
package com.cyvolio.appmarket.util.root;

import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.app.SettingActivity;
import com.cyvolio.appmarket.app.SettingController;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RootInstallManager {
	private static volatile RootInstallManager instance = null;

	private Thread installThread;
	private Process process;
	/**
	 * Starts true so the thread launched by the constructor runs. onRootRefused clears it and
	 * addTask sets it again.
	 */
	boolean running = true;
	OutputStream processOutput = null;
	InputStream processInput = null;

	List taskQueue = new ArrayList();

	/**
	 * A set, so registering the same listener twice keeps one entry.
	 */
	HashSet listeners = new HashSet();
	private Handler handler;

	private RootInstallManager() {
		handler = new InstallHandler(this);
		ensureThread();
	}

	/**
	 * With the volatile field, once the instance exists, later calls skip the lock after the
	 * unlocked check.
	 */
	public static RootInstallManager getInstance() {
		if (instance == null) {
			synchronized ("RootUserInstallManager") {
				if (instance == null)
					instance = new RootInstallManager();
			}
		}
		return instance;
	}

	/**
	 * Goes through the handler instead of calling listeners directly, so they run on the handler's
	 * thread and not on the install thread.
	 */
	private void postState(String packageName, int state) {
		Message message = new Message();
		message.obj = packageName;
		message.what = state;
		handler.sendMessage(message);
	}

	/**
	 * Called by the worker after a refused task. Nulling the thread and stream fields lets a later
	 * addTask start a new thread and executeAction spawn a new su process.
	 */
	final void onRootRefused() {
		CommonUtil.log("root", "doRootExeRefused begin");
		synchronized (this) {
			this.running = false;
			this.installThread = null;
			this.process = null;
			this.processOutput = null;
			this.processInput = null;
		}
		SettingController.getInstance().setRootDownloadedInstallFlag(
				BaseActivity.getTopActivity(), false);
		SettingController.getInstance().setHasGetRootAuthe(
				BaseActivity.getTopActivity(), false);
		if (BaseActivity.getTopActivity().getClass()
				.equals(SettingActivity.class)) {
			((SettingActivity) BaseActivity.getTopActivity()).fresh();
		}
		// The worker has already removed the refused head task and reported it, so only waiting
		// tasks get code 3 here.
		for (int i = 0; i < taskQueue.size(); i++) {
			InstallTask task = (InstallTask) taskQueue.get(i);
			// 3: refused
			if (task.callback != null)
				task.callback.onRootResult(3);
			postState(task.packageName, 3);
		}
		clearTasks();
		CommonUtil.log("root", "doRootExeRefused end");

	}

	public void addListener(InstallStateListener listener) {
		if (listener != null)
			listeners.add(listener);
	}

	/**
	 * Matches on type plus a case-insensitive name, so the same name with another type is not a
	 * duplicate.
	 */
	public boolean containsTask(int type, String packageName) {
		if (installThread == null)
			return false;
		synchronized (this) {
			for (int i = 0; i < taskQueue.size(); i++) {
				InstallTask task = (InstallTask) taskQueue.get(i);
				if (task.type == type
						&& task.packageName.equalsIgnoreCase(packageName))
					return true;
			}
			return false;
		}
	}

	/**
	 * After a refusal, the worker restarts only if root is marked granted or the task is the
	 * probe. For example, onRootRefused clears the granted flag, so a following install task
	 * returns false, while a TASK_TYPE_TEST task sets running and starts a new thread. Duplicates
	 * of queued tasks are also rejected.
	 */
	public boolean addTask(InstallTask task) {
		if (!running
				&& (SettingController.getInstance().hasGetRootAuthe(
						BaseActivity.getTopActivity()) || task.type == InstallTask.TASK_TYPE_TEST)) {
			CommonUtil.log("root", "addInstallTask  creat task");
			synchronized (this) {
				running = true;
			}
			ensureThread();
		}

		synchronized (this) {
			if (installThread == null || !running
					|| containsTask(task.type, task.packageName))
				return false;
			taskQueue.add(task);
		}
		return true;
	}

	public void ensureThread() {
		if (installThread == null) {
			installThread = new Thread(new InstallLoop(this));
			installThread.start();
		}
	}

	public void removeListener(InstallStateListener listener) {
		if (listener != null)
			listeners.remove(listener);
	}

	// Returns false when the root shell should be given up after this task.
	public boolean executeAction(InstallTask task) {
		// The return value is true on success, on a missing install file and on a failed probe. It
		// is false on refusal, an unknown type, or a failed install or uninstall.
		boolean rootOk = false;
		boolean result = false;
		// stays true while the shell gave no output at all
		boolean unNomarRefuse = true;
		CommonUtil.log("root", task.packageName + "exeAction begin");
		// 0: handling
		postState(task.packageName, 0);
		String cmd = null;
		switch (task.type) {
		case InstallTask.TASK_TYPE_TEST:
			// probe command, only checks that su runs commands
			cmd = "pm install abc 2>&1\n";
			break;
		case InstallTask.TASK_TYPE_INSTALL:
			// A missing file reports failed (2) but returns true, so the shell is kept.
			if (!RootInstallHelper.fileExists(task.packageName)) {
				CommonUtil.log("root", "install file isnot exsit");
				// 2: failed
				if (task.callback != null)
					task.callback.onRootResult(2);
				postState(task.packageName, 2);
				return true;

			}
			// Each single quote becomes '\'' inside single quotes, so the shell takes the path
			// literally. For example, a'b becomes 'a'\''b'. 2>&1 sends pm's error text to the
			// stream read below.
			cmd = "pm install -r '" + task.packageName.replace("'", "'\\''")
					+ "' 2>&1\n";

			break;
		case InstallTask.TASK_TYPE_UNINSTALL:
			cmd = "pm uninstall '" + task.packageName.replace("'", "'\\''")
					+ "' 2>&1\n";
			break;
		}
		if (cmd == null)
			return rootOk;
		try {

			// Spawns su only while a field is null, which happens at first use or after
			// onRootRefused. Otherwise the same shell serves the next task.
			if (process == null || processOutput == null
					|| processInput == null) {
				CommonUtil.log("root", task.packageName
						+ "mProcess/out/in == null");
				process = Runtime.getRuntime().exec("su");
				processOutput = process.getOutputStream();
				processInput = process.getInputStream();

			}
			CommonUtil.log("root", task.packageName + "exeAction ready write"
					+ cmd.getBytes(Charset.forName("utf-8")));
			CommonUtil.log("root", cmd);
			// The trailing newline makes the shell run the command while staying open for the next
			// one.
			processOutput.write(cmd.getBytes());
			CommonUtil
					.log("root", task.packageName + "exeAction ready write end");

			int len = 0;
			byte[] buffer = new byte[256];
			result = false;

			// Only the first meaningful chunk decides the result. Tab, bare newline and "pkg"
			// chunks without a Success or Failure line are skipped; anything else ends the read.
			while (-1 != (len = processInput.read(buffer))) {

				CommonUtil.log("root", task.packageName
						+ "exeAction read begin");
				String readStr = new String(buffer, 0, len);
				CommonUtil.log("root", readStr + "abc");
				// For example, a first chunk "\tpkg: /a.apk" with no result line is skipped, and a
				// later chunk "Success" sets result.
				if ((readStr.startsWith("\tpkg") && !readStr.contains("\nSuccess")
						&& !readStr.contains("\nFailure")) || readStr.equals("\t")) {
					unNomarRefuse = false;
					continue;
				} else if (readStr.equals("\n")) {
					unNomarRefuse = false;
					continue;
				} else if (readStr.startsWith("Success") || readStr.contains("\nSuccess")) {
					CommonUtil.log("root", task.packageName
							+ "exeAction read success");
					result = true;
				} else if (readStr.startsWith("Failure")) {
					CommonUtil.log("root", task.packageName
							+ "exeAction failure");
				}
				// Any output proves the shell ran the command, so this is not a refusal.
				unNomarRefuse = false;
				CommonUtil.log("root", task.packageName
						+ "exeAction read end");
				break;
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				// After a failed install or uninstall, the streams are closed. A success or any
				// probe leaves them open.
				if (!result && task.type != InstallTask.TASK_TYPE_TEST) {
					if (processOutput != null) {
						processOutput.flush();
						processOutput.close();
					}
					if (processInput != null)
						processInput.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// The callback is optional; states are posted and the result returned either way.
				if (result) {
					// 1: success
					if (task.callback != null)
						task.callback.onRootResult(1);
					postState(task.packageName, 1);
					CommonUtil.log("root", task.packageName
							+ "exeAction INSTALLSTATE_SUCCESS");
					rootOk = true;
				} else {
					// No output before end of stream, or an exception before any output, means su
					// never ran the command, which is reported as refused.
					if (unNomarRefuse) {
						// 3: refused
						if (task.callback != null)
							task.callback.onRootResult(3);
						postState(task.packageName, 3);
						CommonUtil.log("root", "exeAction INSTALLSTATE_REFUSE");
					} else {
						// a failing probe still proves the shell works
						rootOk = task.type == InstallTask.TASK_TYPE_TEST;
						// 2: failed
						if (task.callback != null)
							task.callback.onRootResult(2);
						postState(task.packageName, 2);
						CommonUtil.log("root", task.packageName
								+ "exeAction INSTALLSTATE_FAIL");
					}
				}
		}
		return rootOk;
	}

	public boolean removeHeadTask() {
		synchronized (this) {
			taskQueue.remove(0);
			return true;
		}
	}

	public boolean clearTasks() {
		synchronized (this) {
			taskQueue.clear();
			return true;
		}
	}

}
