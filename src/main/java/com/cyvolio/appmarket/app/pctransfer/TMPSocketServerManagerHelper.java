/*
 * Prepares and starts the socket server used for PC file transfer, then offers a way to stop it.
 * Start registers, in order, a connection listener, a command channel with empty handlers, the
 * file-transfer paths and strings, a completion callback, and the SD card listeners, and only then
 * initializes the server with fixed device info. The completion callback is where the real work
 * happens: it either reopens the transfer screen or posts a finish notification, then media-scans
 * the received file. The return value of start is the server's init status, passed through
 * unchanged.
 */
package com.cyvolio.appmarket.app.pctransfer;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.util.a.a_2;
import com.cyvolio.appmarket.util.t;
import com.cyvolio.thundermp.AndroidDeviceInfo;
import com.cyvolio.thundermp.CommandChannel;
import com.cyvolio.thundermp.CommandChannel$CommandAndScriptListener;
import com.cyvolio.thundermp.ConnectSession;
import com.cyvolio.thundermp.TMPSocketServer;
import com.cyvolio.thundermp.TMPSocketServer$ConnListener;
import com.cyvolio.thundermp.filetrans.FileTransferCallback;
import com.cyvolio.thundermp.filetrans.FileTransferHelper;
import com.cyvolio.thundermp.filetrans.FileTransferManagerHelper;
import com.cyvolio.thundermp.filetrans.FileTransferTask;

public class TMPSocketServerManagerHelper {
	public static int TMPSocketServerStart() {
		t.a("XLog", "TMPSocketServer Start SocketServer");
		// The connection listener only records opens and closes; it keeps no session state.
		TMPSocketServer.attachConnectSessionChangeEvent(new TMPSocketServer$ConnListener() {

			@Override
			public void connectClose(int closeReason) {
				t.a("XLog", "XLMarketApplication connectClose");
				// 连接断开

			}

			@Override
			public void connectSuccess(ConnectSession session) {
				t.a("XLog", "XLMarketApplication connectSuccess");
				// 连接成功
			}
		});

		t.a("XLog", "TMPSocketServer registerCommandChannel");
		// 命令收取的监听事件
		CommandChannel$CommandAndScriptListener commandAndScriptListener = new CommandChannel$CommandAndScriptListener() {

			@Override
			public void scriptResp(int requestID, String recevicedResponseScript) {

			}

			@Override
			public void scriptReq(String receviedScript) {

			}

			@Override
			public void commandResp(int requestID, String recevicedCommand) {

			}

			@Override
			public void commandReq(int requestID, String receviedCommand) {

			}
		};
		// Every request and response handler in this listener is empty, so incoming commands and
		// scripts are accepted but ignored.
		CommandChannel.registerCommandChannel("shoujizushou",
				commandAndScriptListener);// 第一个参数为标识，第二个参数为命令监听类
		String workingPath = FileHelper.getAppDataPath(t.a());
		String defaultDVDPath = FileHelper.getFileTransferDirName();
		String source = t.q();
		if (source == null) {
			source = "";
		}

		// The filter is blanked when it is null or equal to the source; for example, if both hold
		// the same string, registerFileTrans receives that string as source and "" as filter.
		String filter = t.s();
		if (filter == null) {
			filter = "";
		} else if (source.equals(filter)) {
			filter = "";
		}

		t.a("XLog", "TMPSocketServer registerFileTrans");
		FileTransferHelper.getInstance(t.a()).registerFileTrans(filter, source,
				workingPath, defaultDVDPath);

		FileTransferManagerHelper.getInstance().addFileTransferCallback(
				new FileTransferCallback() {

					@Override
					public void onFileTransferTaskProgressChanged(int taskId,
							long downloadFileSize, int speed) {
					}

					@Override
					public void onFileTransferTaskEnd(int taskId, int result) {
						t.a("XLog", "XLMarketApplication onFileTransferTaskEnd");
						// When the transfer screen is already on top it is started again with
						// argument 1 instead of posting a notification, so only one of the two
						// reactions happens per finished task.
						if (TransferActivity.isTopActivity()) {// 如果处在传输界面就不通知
							TransferActivity
									.startTransferActivityByApplication(
											XLMarketApplication.a()
													.getApplicationContext(), 1);
						} else {
							PushFileTransferFinishMessageNotification
									.notifyFileTransferFinishMessage(1);
						}

						a_2.a(
								XLMarketApplication.a().getApplicationContext(),
								1);

						// The task is looked up by id after the notification step; a missing task
						// only skips the media scan of its destination path.
						FileTransferTask task = FileTransferManagerHelper
								.getInstance().getFileTransTask(taskId);
						if (task != null) {
							OpenFileUtil.fileScan(task.mDestPath);
						}
					}

					@Override
					public void onFileTransferTaskCreate(int taskId,
							long fileSize, String srcPath, String destPath) {
					}
				});

		// 增加读取SD卡返回的广播处理
		SDcardListenerHelper.getInstance().registSDcardReceiver();
		SDcardTransferFileChangedHelper.registListenerToSDcardListenerHelper();
		// 启动SocketServer

		AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo(1, "x", "", "LG",
				"LG", "P970");

		t.a("XLog", "TMPSocketServer  initSocketServer");
		// Initialization comes last, after every listener, channel and transfer callback above is
		// registered, and the server's status code is returned as is.
		int startState = TMPSocketServer.initSocketServer(deviceInfo,
				t.a());
		t.a("XLog", "TMPSocketServer.initSocketServer = " + startState);
		return startState;
	}

	/**
	 * Only stops the server; the listeners and SD card receivers registered in start are not
	 * removed here.
	 */
	public static void TMPSocketServerStop() {
		TMPSocketServer.stopServer();
	}

}
