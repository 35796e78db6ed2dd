/*
 * Scans every installed application for its cache size and gathers those that have cache into
 * AppCacheInfo entries for the ScanThread base to report. threadFun runs queryRunningCache, which
 * sends one asynchronous reflective size query per app. Replies arrive on mStatsObserver, which
 * counts them in mScanResult, fills mAppCacheList and sets mIsQueryFinished on the last one, while
 * threadFun waits for that flag. The timer hooks read progress and the current app from these
 * shared fields. queryCacheByPkg rechecks one package and posts the outcome to the handler given
 * to setCleanHandler.
 */
package com.cyvolio.appmarket.app.optimize.speedup.processcache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvolio.appmarket.app.optimize.OptimizeController;
import com.cyvolio.appmarket.app.optimize.ScanThread;
import com.cyvolio.appmarket.app.optimize.ScanThread.OnScanThreadListener;
import com.cyvolio.appmarket.util.CommonUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ScanAppCacheThread extends ScanThread{
	
	private static final String TAG = "ScanAppCacheThread";
	
	/**
	 * Milliseconds to pause between two size queries in queryRunningCache.
	 */
	private static final int SLEEP_TIME = 30;
	private static int SCAN_CACHE_NOTIFY_TIMER = 50;
	/**
	 * Static, so every instance shares it and each constructor overwrites it with its context's
	 * manager.
	 */
	static PackageManager mPkgManager = null;
	
	private List mAppInfoList = null;
	List mAppCacheList = null;
	/**
	 * Message "what" for the handler messages sent by mQueryDeleteObserver and queryCacheByPkg.
	 */
	public static final int IS_DELETE_CACHE = 1;
	
	/**
	 * Number of size replies received plus the queries that threw; scan progress and the end of
	 * the scan are both measured against mTotalAppCount.
	 */
	int mScanResult = 0;
	int mTotalAppCount = 0;
	int mDeleteCacheCount = 0;
	String mScaningAppName = "";
	String mScaningPkgName = "";
	private OnScanThreadListener mCacheListener = null;
	
	/**
	 * Running total of the cacheSize values of every app added to mAppCacheList.
	 */
	long mSaveMemorySize = 0L;
	List mCleanCacheList = null;
	
	/**
	 * Volatile because a binder callback thread writes it while the scan thread polls it in
	 * threadFun.
	 */
	volatile boolean mIsQueryFinished = false;
	
	Handler mHandler = null;


	
	public ScanAppCacheThread(Context context, OnScanThreadListener listener){
		super();
		mCacheListener = listener;
        mPkgManager = context.getPackageManager();
		mAppCacheList = new ArrayList();
		setListener(mCacheListener);
	}
	
    /**
     * Must be called before queryCacheByPkg, since mQueryDeleteObserver and its error path both
     * post to this handler.
     */
    public void setCleanHandler(Handler h){
    	mHandler = h;
    }
	
    /**
     * Clears the installed-app list and counters but leaves mAppCacheList; resertData clears that
     * list instead.
     */
    public void clearCacheData(){
    	if(mAppInfoList!=null){
    		mAppInfoList.clear();
    	}
    	mScaningAppName = "";
    	mScanResult = 0;
    	mDeleteCacheCount = 0;
    }

	
	@Override
	protected Object getCompleteResult() {
		// Hands out the live list, so later changes to mAppCacheList show through the result.
		QueryCacheResult result = new QueryCacheResult();
		result.mCacheList = mAppCacheList;
		return result;
	}
	

	@Override
	protected int getProgressByTimer() {
		return getScanProgress();
	}

	@Override
	protected long getReportTimer() {
		return SCAN_CACHE_NOTIFY_TIMER;
	}

	@Override
	protected Object getStopResult() {
		// Returns null when the scan stopped before finding any app with cache.
		QueryCacheResult result = null;
		if(mAppCacheList!=null && mAppCacheList.size()>0){
			result = new QueryCacheResult();
			result.mCacheList = mAppCacheList;
		}
		return result;
	}

	@Override
	protected Object getTargerByTimer() {
		QueryCacheTarget target = new QueryCacheTarget();
		target.mAppName = mScaningAppName;
		target.mPkgName = mScaningPkgName;
		return target;
	}
	
	/**
	 * Percentage of replies so far; for example, 37 replies of 150 apps gives 3700/150 = 24. A
	 * zero count returns 0 without dividing, and the result is capped at 100.
	 */
	private int getScanProgress(){
		int result = 0;
		if(mTotalAppCount !=0 && mScanResult !=0){
			result = mScanResult*100/mTotalAppCount;
			if(result>100)
				result = 100;
		}else{
			result = 0;
		}
		return result;
	}
	
    /**
     * Reply for single-package rechecks: above SDK 16 a cache of 12288 or less, otherwise exactly
     * 0, posts IS_DELETE_CACHE with the package name; larger caches post nothing.
     */
    private IPackageStatsObserver.Stub mQueryDeleteObserver = new IPackageStatsObserver.Stub() {  

        @Override  
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        	CommonUtil.logInfo(TAG,"mQueryDeleteObserver.."+succeeded);
            if (succeeded) {
            	long cache = pStats.cacheSize;
            	String Pkgname = pStats.packageName;
            	CommonUtil.logInfo(TAG,"mQueryDeleteObserver.."+cache+"=="+Pkgname);
            	if(CommonUtil.getSdkVersion()>16){
                	if(cache <= 12288){
                		Message msg = mHandler.obtainMessage(IS_DELETE_CACHE);
                		msg.obj = Pkgname;
                		msg.sendToTarget();
                	}
            	}else{
                	if(cache == 0){
                		Message msg = mHandler.obtainMessage(IS_DELETE_CACHE);
                		msg.obj = Pkgname;
                		msg.sendToTarget();
                	}            		
            	}
            	// Runs after every successful reply, whatever the size.
            	OptimizeController.getInstance().setCacheClean(CommonUtil.getAppContext(), "");
            }  
        }  
          
    };  
	
    /**
     * Synchronized on this stub, the same monitor queryCacheSize locks on failure, so the two
     * increments of mScanResult never interleave.
     */
    private IPackageStatsObserver.Stub mStatsObserver = new IPackageStatsObserver.Stub() {
        @Override
        public synchronized void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        	if(!isInterrupted()){
        		
            	mScanResult++;
            	// Every exit path below sets mIsQueryFinished when this is the last reply,
            	// including failures and unknown packages.
            	final boolean isLastReply = mScanResult >= mTotalAppCount;//查询结束
            	if(!succeeded){
            		if(isLastReply) mIsQueryFinished = true;
            		return;
            	}
            	long cacheSize = pStats.cacheSize;
            	String packageName = pStats.packageName;
            	ApplicationInfo info = null;
				try { 
					info = mPkgManager.getApplicationInfo(packageName, 0); 
				} catch (PackageManager.NameNotFoundException e) { 
					e.printStackTrace(); 
				} 
				if(info == null){
					if(isLastReply) mIsQueryFinished = true;
					return;
				}
				// Updated before the size filter so the reported target follows every app reached,
				// not only those kept.
				mScaningAppName = info.loadLabel(mPkgManager).toString();
				mScaningPkgName = packageName;	
				// Same threshold mQueryDeleteObserver uses: above SDK 16 such a small cache counts
				// as none.
				boolean isInvalidSize = CommonUtil.getSdkVersion() > 16 && cacheSize <= 12288;

				// Keeps only a positive, above-threshold cache that does not belong to this app's
				// own package.
				if (cacheSize > 0 && !CommonUtil.getPackageName2(CommonUtil.getAppContext()).equals(packageName) && !isInvalidSize) {
				CommonUtil.logInfo(TAG,"packageName = "+packageName+"uid = cacheSize...."+cacheSize);
					AppCacheInfo appInfo1 = new AppCacheInfo();
					mSaveMemorySize += cacheSize;
					Drawable appIcon = info.loadIcon(mPkgManager);
					CharSequence appTitle = info.loadLabel(mPkgManager);
					appInfo1.setmAppIcon(appIcon);
					appInfo1.setmAppTitle(appTitle.toString());
					appInfo1.setmCacheSize(cacheSize);
					appInfo1.setmPkgName(mScaningPkgName);
					appInfo1.setmIsClean(false);
					mAppCacheList.add(appInfo1);		
				}
				if(isLastReply) mIsQueryFinished = true;
        	}
        	
        }
    };
    
	/**
	 * getPackageSizeInfo is reached by reflection. Above SDK 16 the (String, int, observer) form
	 * takes the user id (named getPackageSizeInfoAsUser from SDK 26 on); otherwise the
	 * two-argument form is used. Any failure is logged, and a failed scan query counts as a reply.
	 */
	private void queryCacheSize(String pkgName, int uid, boolean isDeleteCache){
		if (TextUtils.isEmpty(pkgName))
			return;
		Method getPackSizeInfo;
		try {
			if(CommonUtil.getSdkVersion()>16){
				getPackSizeInfo = mPkgManager.getClass().getDeclaredMethod(CommonUtil.getSdkVersion() > 25 ? "getPackageSizeInfoAsUser" : "getPackageSizeInfo", new Class[]{String.class,int.class,IPackageStatsObserver.class });
				if(isDeleteCache){
					getPackSizeInfo.invoke(mPkgManager, new Object[] {pkgName,uid, mQueryDeleteObserver});
				}else{
					getPackSizeInfo.invoke(mPkgManager, new Object[] {pkgName,uid, mStatsObserver});
				}
			}else{
				getPackSizeInfo = mPkgManager.getClass().getDeclaredMethod("getPackageSizeInfo", new Class[]{String.class,IPackageStatsObserver.class });
				if(isDeleteCache){
					getPackSizeInfo.invoke(mPkgManager, new Object[] {pkgName, mQueryDeleteObserver});
				}else{
					getPackSizeInfo.invoke(mPkgManager, new Object[] {pkgName, mStatsObserver});
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.logInfo(TAG,"queryCacheSizeByPkg()..Exception"+e.getMessage());
			if(!isDeleteCache){
				synchronized (mStatsObserver) {
					if(++mScanResult >= mTotalAppCount) mIsQueryFinished = true;
				}
			}
		}
	}
	
	/**
	 * The loop returns as soon as the last query is sent; the entries come later through
	 * mStatsObserver.
	 */
	private void queryRunningCache() throws InterruptedException{
		if(isInterrupted())
			throw new InterruptedException();
		mAppInfoList = mPkgManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// Set before any query is sent, so replies arriving during the loop already compare
		// against the full count.
		mTotalAppCount = mAppInfoList.size();
		CommonUtil.logInfo(TAG,"queryRunningCache().."+mTotalAppCount);
		if (mAppInfoList != null) {

			for (int i = 0; i < mTotalAppCount; i++) {
				if(isInterrupted())
					throw new InterruptedException();
				ApplicationInfo appInfo = (ApplicationInfo) mAppInfoList.get(i);
				// For example, uid 1010123 / 100000 gives user 10; uids below 100000 give 0.
				int uid = appInfo.uid/100000;//uid 换算成用户 id
				String pkg = appInfo.packageName;
				queryCacheSize(pkg, uid, false);
				sleep(SLEEP_TIME);
			}
		}
	}
	
	/**
	 * Resets the progress counters, names and cache list for a new scan, reusing the list object
	 * when it exists.
	 */
	public void resertData(){
		mScanResult = 0;
		mDeleteCacheCount = 0;
		mScaningAppName = "";
		mScaningPkgName = "";
		if(mAppCacheList != null)
			mAppCacheList.clear();
		else
			mAppCacheList = new ArrayList();
	}
	
	/**
	 * Above SDK 16 the user id comes from the package's own uid; an unknown package posts
	 * IS_DELETE_CACHE with a null obj so the handler still gets an answer.
	 */
	public void queryCacheByPkg(String pkg){
			if(CommonUtil.getSdkVersion()>16){
				try {
					ApplicationInfo applicationInfo = CommonUtil.getAppContext().getPackageManager().getApplicationInfo(pkg, 0);
					int uid = applicationInfo.uid;
					queryCacheSize(pkg, uid/100000,true);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(IS_DELETE_CACHE);
					msg.obj = null;
					msg.sendToTarget();
				}
			}else{
				// The 0 is not used, since the two-argument form takes no user id.
				queryCacheSize(pkg, 0,true);
			}
	}
	
	/**
	 * Asks the package manager by reflection to delete the package's cache files; any exception is
	 * only printed, and completion arrives on mDeleteCacheListener.
	 */
	private void deleteCacheByPkg(String pkg){
		if (TextUtils.isEmpty(pkg))
			return;
		Method getDeletePkgCache;
		try {
				getDeletePkgCache = mPkgManager.getClass().getDeclaredMethod("deleteApplicationCacheFiles", new Class[]{String.class,IPackageDataObserver.class });
				getDeletePkgCache.invoke(mPkgManager, new Object[] {pkg, mDeleteCacheListener});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	  private IPackageDataObserver.Stub mDeleteCacheListener = new IPackageDataObserver.Stub() {

		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) {
			CommonUtil.logInfo(TAG,"mDeleteCacheListener pkgName= "+packageName);
        	// Counts each completion, whether or not it succeeded.
        	mDeleteCacheCount++;
        	int totalPkg = mCleanCacheList.size();
		}
	};

	@Override
	protected void threadFun() throws InterruptedException {
		// The size queries return before their replies arrive. Looping until mIsQueryFinished
		// keeps the thread from finishing while mAppCacheList is still being filled. Only
		// mStatsObserver and a failed query in queryCacheSize set the flag.
		queryRunningCache();
		//等待所有查询回调结束
		while(!mIsQueryFinished){
			Thread.sleep(0);
		}
	}

	/**
	 * Payload for the complete and stop results; it holds AppCacheInfo entries.
	 */
	public static class QueryCacheResult {
		public List mCacheList;//有缓存的应用列表
	}

	public static class QueryCacheTarget {
		public String mPkgName;//当前扫描的应用包名
		public String mAppName;//当前扫描的应用名称
	}

}
