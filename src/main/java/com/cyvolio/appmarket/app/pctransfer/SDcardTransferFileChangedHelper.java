/*
 * Tracks how many finished received files sit in the transfer folders and turns a rise in that
 * count into a notice to the user. Both scans build the same list of up to three base folders (app
 * data, preferred card, internal card), dropping repeated paths, and look in the transfer
 * subfolder under each. Files ending in ".td" count as unfinished. Registration records a baseline
 * count and deletes stale unfinished files. On each card-ready event it rescans and reports only
 * the increase, either by opening the transfer screen or by posting a notification, and it also
 * logs a statistics event.
 */
package com.cyvolio.appmarket.app.pctransfer;

import com.cyvolio.appmarket.XLMarketApplication;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SDcardTransferFileChangedHelper{
    /**
     * Last counted number of finished files. Registration and the card-ready callback share it,
     * and it is written only through initTransferFileSize.
     */
    static int mTransferFileSize = 0;

    private SDcardTransferFileChangedHelper(){
      
    }
    
    //删除三天前收到但还未接收完成的文件
    public static void delTransferInvalidFile(){
        String dirFileName = FileHelper.getFileTransferDirName();
        String sdcardPath2 = CommonUtil.getInnerSdcardPath();        
        String transferPath = FileHelper.getFileTransferSDcardDir();
        String appPath3 = FileHelper.getAppDataPath(XLMarketApplication.getInstance().getApplicationContext());
        List<String> listPath = new ArrayList<String>();
        
        if(appPath3!= null){
            listPath.add(appPath3);
        }
        if(transferPath != null&&!transferPath.equals(appPath3)){
            listPath.add(transferPath);
        }
        if(sdcardPath2 != null&&!sdcardPath2.equals(appPath3)&&!sdcardPath2.equals(transferPath)){
            listPath.add(sdcardPath2);
        }
        if(listPath.size()>0){
            Iterator<String> iter = listPath.iterator();
            while(iter.hasNext()){
                String PathDir = iter.next();
                // Base paths must end with a separator, as getAppDataPath's does, because the
                // folder name is appended with no slash between them.
                String transferAllPath = new StringBuilder(String.valueOf(PathDir)).append(dirFileName).toString();
                File fiLeDir = new File(transferAllPath);
                if(fiLeDir.exists()&& fiLeDir.isDirectory()){
                    File[] delFile = fiLeDir.listFiles();
                    // listFiles returns null when the folder cannot be listed, and this check
                    // treats that like an empty folder.
                    if(delFile!=null && delFile.length>0){
                        for(int i=0;i<delFile.length;i++){
                            if(delFile[i].getName().endsWith(".td")){
                                long time = delFile[i].lastModified();
                                long curtime = System.currentTimeMillis();
                                long delTime = curtime-time;
                                // 3*24*60*60*1000 is 259,200,000 ms (three days) and fits in an
                                // int. Only ".td" files last modified longer ago than that are
                                // deleted, and the result of delete is not checked.
                                if(delTime>3*24*60*60*1000){
                                    delFile[i].delete();
                                }
                            }
                            
                        }
                    }
                }
            }
        }
        
    }
    
    public static int getTransferFileCount(){
        String dirFileName = FileHelper.getFileTransferDirName();  //获取文件接收文件夹
        String sdcardPath2 = CommonUtil.getInnerSdcardPath();        
        String transferPath = FileHelper.getFileTransferSDcardDir();
        String appPath3 = FileHelper.getAppDataPath(XLMarketApplication.getInstance().getApplicationContext());
        int fileSize = 0;
        List<String> listPath = new ArrayList<String>();
        if(appPath3!= null){
            listPath.add(appPath3);
        }
        if(transferPath != null&&!transferPath.equals(appPath3)){
            listPath.add(transferPath);
        }
        if(sdcardPath2 != null&&!sdcardPath2.equals(appPath3)&&!sdcardPath2.equals(transferPath)){
            listPath.add(sdcardPath2);
        }
        if(listPath.size()>0){
            Iterator<String> iter = listPath.iterator();
            while(iter.hasNext()){
                String PathDir = iter.next();
                String transferAllPath = new StringBuilder(String.valueOf(PathDir)).append(dirFileName).toString();
                File fiLeDir = new File(transferAllPath);
                if(fiLeDir.exists()&& fiLeDir.isDirectory()){
                    File[] delFile = fiLeDir.listFiles();
                    if(delFile!=null && delFile.length>0){
                        for(int i=0;i<delFile.length;i++){
                            // Counts every entry not ending in ".td", subfolders included, summed
                            // over all scanned bases.
                            if(!delFile[i].getName().endsWith(".td")){
                                fileSize++;
                            }
                            
                        }
                    }
                }
            }
            
            return fileSize;
        }else{
            return 0;
        }
    }

    //首先初始化文件接收文件夹的文件数量
    public static void initTransferFileSize(){
        mTransferFileSize = getTransferFileCount();
    }

    public static void registListenerToSDcardListenerHelper(){

        // The baseline is taken before the stale cleanup. The cleanup deletes only ".td" files,
        // which are never counted, so this order does not change the baseline.
        initTransferFileSize();
        
        delTransferInvalidFile();

        CommonUtil.log("USB", "SDcardTransferFileChangedHelper mTransferFileSize:" + mTransferFileSize);

        SDcardListenerHelper.getInstance().addSDcardListenerCallbackListener(
        new SDcardListenerHelper.SDcardListenerCallbackListener(){
            @Override
            public void onSDcardMounted(){
                CommonUtil.log("USB", "SDcardTransferFileChangedHelper onSDcardMounted");
            }

            @Override
            public void onSDcardReady(){
                CommonUtil.log("USB", "SDcardTransferFileChangedHelper onSDcardReady");

                // The old count is kept before initTransferFileSize overwrites the shared field,
                // so the change can be measured. For example, 5 before and 8 after gives 3 new
                // files. The log line below prints this old value.
                int beforeFileCount = mTransferFileSize;
                
                initTransferFileSize();
                
                CommonUtil.log("USB", "SDcardTransferFileChangedHelper mTransferFileSize:" + beforeFileCount);

                int fileCountDiffer = mTransferFileSize - beforeFileCount;
                // A zero or negative change, such as files removed in the meantime, produces no
                // notice and no statistics event.
                if(fileCountDiffer>0){
                    if ( TransferActivity.isTopActivity() ) {
                        TransferActivity.startTransferActivityByApplication(XLMarketApplication.getInstance().getApplicationContext(), fileCountDiffer);
                    } else {
                        PushFileTransferFinishMessageNotification.notifyFileTransferFinishMessage(fileCountDiffer);
                    }
                    //上报基础统计
                    StatEvents.reportFileTransferReceive(XLMarketApplication.getInstance().getApplicationContext(), fileCountDiffer);
                }
            }

            @Override
            public void onSDcardRemoved(){
                CommonUtil.log("USB", "SDcardTransferFileChangedHelper onSDcardRemoved");
            }

            @Override
            public void onSDcardShared(){
                CommonUtil.log("USB", "SDcardTransferFileChangedHelper onSDcardShared");
            }

            @Override
            public void onSDcardUnmounted(){
                CommonUtil.log("USB", "SDcardTransferFileChangedHelper onSDcardUnmounted");
            }
        });

    }
}
