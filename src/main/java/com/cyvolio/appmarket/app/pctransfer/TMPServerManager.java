/*
 * Starts and stops a local socket server that receives files from a computer, wiring every
 * callback before the server is initialised. Start attaches connection and command listeners that
 * only log or do nothing and registers the receive folders with the file transfer helper. It then
 * adds a callback that reports each finished task, starts the card-state listeners, and finally
 * initialises the server with a fixed device description, returning its result code. Stop just
 * asks the server to stop.
 */
package com.cyvolio.appmarket.app.pctransfer;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;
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

public class TMPServerManager {
	public static boolean TMP_ENABLE = true;
	
	/**
	 * 启动TMP服务
	 */
	public static int TMPSocketServerStart() {
			CommonUtil.log("XLog", "TMPSocketServer Start SocketServer");
			TMPSocketServer.attachConnectSessionChangeEvent(new TMPSocketServer$ConnListener() {
				
				@Override
				public void connectSuccess(ConnectSession arg0) {
					CommonUtil.log("XLog", "XLMarketApplication connectSuccess");
				}
				
				@Override
				public void connectClose(int connectType) {
					CommonUtil.log("XLog", "XLMarketApplication connectClose");
				}
			});

			CommonUtil.log("XLog", "TMPSocketServer registerCommandChannel");
			CommandChannel.registerCommandChannel("shoujizushou", new CommandChannel$CommandAndScriptListener() {
				
				@Override
				public void scriptResp(int seq, String result) {
					
				}
				
				@Override
				public void scriptReq(String scriptName) {
					
				}
				
				@Override
				public void commandResp(int seq, String result) {
					
				}
				
				@Override
				public void commandReq(int seq, String cmdJson) {
					
				}
			});
			
			//文件接收文件夹放在应用数据路径
			String transferPath = FileHelper.getAppDataPath(CommonUtil.getContext());
			String dirFileName = FileHelper.getFileTransferDirName();  //获取文件接收文件夹
			
			//接收文件夹放在内置sdcard路径
			String delSdcard2Path = CommonUtil.getInnerSdcardPath();
			if(delSdcard2Path == null)
			{
				delSdcard2Path="";
			}
			
			//接收文件夹放在sdcard路径，与内置sdcard相同时不再使用
			String recommSDcardPath = CommonUtil.getSdcardPath();
			// Null card paths are replaced with empty strings before being passed on, and the
			// external path is also blanked when it equals the internal one.
			if(recommSDcardPath == null)
			{
				recommSDcardPath="";
			}
			else if(delSdcard2Path.equals(recommSDcardPath))
			{
				recommSDcardPath="";
			}
		
		CommonUtil.log("XLog","TMPSocketServer registerFileTrans");
		// Arguments go in this order: external card, internal card, app data folder, transfer
		// folder name.
		FileTransferHelper.getInstance(CommonUtil.getContext()).registerFileTrans(
				recommSDcardPath, delSdcard2Path, transferPath, dirFileName);
		
		
		// Each call to TMPSocketServerStart adds another callback here, so every added callback
		// reacts to each finished task.
		FileTransferManagerHelper.getInstance().addFileTransferCallback(new FileTransferCallback(){
			
			@Override
			public void onFileTransferTaskProgressChanged(int taskId, long totalSize, int progress)
			{
				
			}
			
			@Override
			public void onFileTransferTaskEnd(int fileTransferTaskId, int result)
			{
				CommonUtil.log("XLog", "XLMarketApplication onFileTransferTaskEnd");
				// Every ended task counts as one received file whatever its result code. It is
				// announced through the transfer screen when that is on top, otherwise through the
				// notification, and then logged to statistics.
				if ( TransferActivity.isTopActivity() ) {
					TransferActivity.startTransferActivityByApplication(XLMarketApplication.getInstance().getApplicationContext(), 1);
				} else {
					PushFileTransferFinishMessageNotification.notifyFileTransferFinishMessage(1);
				}
				//上报基础统计
				StatEvents.reportFileTransferReceive(XLMarketApplication.getInstance().getApplicationContext(), 1);
				
				//扫描接收的文件，加入媒体库
				FileTransferTask task = FileTransferManagerHelper.getInstance().getFileTransTask(fileTransferTaskId);
				// The received file is scanned into the media library only if the task can still
				// be found by its id.
				if (task != null) {
					OpenFileUtil.fileScan(task.mDestPath);
				}
			}

			@Override
			public void onFileTransferTaskCreate(int taskId, long totalSize,
					String fileName, String destPath) {
				
			}
	});
	
	//监听sdcard状态改变
    SDcardListenerHelper.getInstance().registSDcardReceiver();
    // 文件接收监听
    SDcardTransferFileChangedHelper.registListenerToSDcardListenerHelper();
    
			// The device description is built from fixed values, not read from the running device.
			AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo(
					1, "x", "", "LG", "LG", "P970");
			
			CommonUtil.log("XLog", "TMPSocketServer  initSocketServer");
			// Initialisation comes last so the listeners and folders above are registered first.
			// Its result code is logged and returned unchanged.
			int ret = TMPSocketServer.initSocketServer(deviceInfo, CommonUtil.getContext());
			CommonUtil.log("XLog", "TMPSocketServer.initSocketServer = " + ret);
			return ret;
	}
	
	/**
	 * 停止TMP服务
	 */
	public static void TMPSocketServerStop() {
		TMPSocketServer.stopServer();
	}
	
}
