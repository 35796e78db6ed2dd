/*
 * Downloads a newer app residue database when the server has one. downloadAppResidueDb sends a
 * ResidueQuery; mQueryListener checks the reply and the file name, compares the number taken from
 * the server's file name with that of the local database file, and if the server's is larger
 * starts an HttpFileThread that saves into the database directory. On success the download time is
 * stored in OptimizeController. One shared instance comes from getInstance.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import com.cyvolio.appmarket.app.optimize.MobileOptimizeDBUtil;
import com.cyvolio.appmarket.app.optimize.OptimizeController;
import com.cyvolio.appmarket.query.ResidueListener;
import com.cyvolio.appmarket.query.ResidueParams;
import com.cyvolio.appmarket.query.ResidueQuery;
import com.cyvolio.appmarket.query.ResidueResult;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.HttpFileCallback;
import com.cyvolio.appmarket.util.HttpFileThread;

import java.io.File;

public class AppResidueDBDownloader {
    private final static String TAG = "AppResidueDBDownloader";

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile AppResidueDBDownloader mInstance = null;

    HttpFileThread mDownloadThread;

    private AppResidueDBDownloader() {
    }

    public static AppResidueDBDownloader getInstance() {
        if (mInstance == null) {
            synchronized (AppResidueDBDownloader.class) {
                if (mInstance == null) {
                    mInstance = new AppResidueDBDownloader();
                }
            }
        }
        return mInstance;
    }

    /**
     * Skips an empty target path; the thread is kept so stopDownloadAppResidueDb can cancel it.
     */
    final void startToDownload(String url, String dbName)
    {
        CommonUtil.logInfo(TAG, "filePath" + dbName + "dbDownloadUrl = " + url);
        if (!("").equals(dbName))
        {
             mDownloadThread = new HttpFileThread(
                 url,
                 dbName,
                 mDownloadListener);

             mDownloadThread.startDownload();

        }        
    }

    /**
     * True only for a bare name: "a.db" passes, while "x/a.db" fails because getName gives "a.db",
     * and "." and ".." are refused, so the joined path stays inside the database directory.
     */
    private static boolean isPlainFileName(String name) {
        return name.equals(new File(name).getName()) && !".".equals(name) && !"..".equals(name);
    }

    public void downloadAppResidueDb() {
        ResidueParams params = new ResidueParams();
        new ResidueQuery(params, mQueryListener).execute();
    }

    public void stopDownloadAppResidueDb() {
        if (mDownloadThread != null) {
            mDownloadThread.cancel();
            mDownloadThread = null;
        }
    }

    private HttpFileCallback mDownloadListener = new HttpFileCallback()
    {
        @Override
        public void onGetHttpFile(int id, boolean success, String fileName, String downloadUrl)
        {
            if (success) {
               CommonUtil.logInfo(TAG, "download appResiude db success");
               long time = System.currentTimeMillis();
               
               OptimizeController.getInstance().setDownloaddbTime(time);
            }
            // Cleared on success or failure, so a later stop call has nothing to cancel.
            mDownloadThread = null;
        }
    };
    
    private ResidueListener mQueryListener = new ResidueListener() {
        @Override
        public void OnResponse(int reqId, int responseCode, ResidueResult result) {
            
            // Acts only on HTTP 200 with a result whose rtn is 0.
            if (responseCode == 200 && result != null && result.rtn == 0) {
               String dbName = result.fileName;    
               String dbDownloadUrl = result.dbDownloadUrl;

               if (dbName != null && !dbName.equals("") && isPlainFileName(dbName) && dbDownloadUrl != null && !dbDownloadUrl.equals("")) {                   
                   
                   CommonUtil.logInfo(TAG, "dbName = " + dbName + " == " + dbDownloadUrl);
                   String savedDbName = MobileOptimizeDBUtil.getInstance().getNewDbFilePath(0);
                   CommonUtil.logInfo(TAG, "appResidue dbFilePath = " + savedDbName);

                   // With no local database path, nothing is downloaded.
                   if (savedDbName != null && !("").equals(savedDbName)) {
                       
                       // Keeps only the file name so both numbers are parsed from bare names, like
                       // the server's.
                       savedDbName = savedDbName.substring(savedDbName.lastIndexOf("/") + 1);
                       long savedNumber = MobileOptimizeDBUtil.getInstance().getDBFileNameToNumber(savedDbName);

                       long serviceNumber = MobileOptimizeDBUtil.getInstance().getDBFileNameToNumber(dbName); 
                       
                       // only download when the server has a newer db
                       if (serviceNumber  > savedNumber) {
                           // Reached only when the server's number is larger, e.g. local 5 and
                           // server 7 downloads, equal numbers do not.
                           String dbDir = MobileOptimizeDBUtil.getInstance().getDbSavedDir(0);

                           // Builds the target from the database directory and the name checked by
                           // isPlainFileName.
                           final String filePath = dbDir + "/" + dbName;
                           startToDownload(dbDownloadUrl, filePath);
                       }
                   }
               }
            }
        }
    };
    
}
