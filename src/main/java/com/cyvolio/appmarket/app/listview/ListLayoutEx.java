/*
 * Hosts a list view together with a first-load spinner and an error panel, and turns raw app
 * records from a query manager into per-row display holders. init creates the DataQueryManager and
 * must run before any query. onGetMoreData and search issue a request and store its id. The
 * manager then calls OnResponse, which builds the row holders on the calling thread and posts
 * onDataResponse to the handler's thread. onDataResponse hands rows to the list only when the
 * response id matches the stored one; otherwise it shows the error panel, or the adapter's
 * load-fail footer if rows already exist.
 */
package com.cyvolio.appmarket.app.listview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.DataQuery.DataQueryManager;
import com.cyvolio.appmarket.app.DataQuery.DataQueryManager.OnQueryDataResponseListener;
import com.cyvolio.appmarket.app.tab.manager.MyInstalledAppInfo;
import com.cyvolio.appmarket.app.ui.FlushDataView;
import com.cyvolio.appmarket.classify.model.AppInfo;
import com.cyvolio.appmarket.downloadengine.TaskInfo;
import com.cyvolio.appmarket.service.DownloadServiceHelper;
import com.cyvolio.appmarket.task.AppDownloadManager;
import com.cyvolio.appmarket.task.AppDownloadRecord;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.helper.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class ListLayoutEx extends RelativeLayout implements OnQueryDataResponseListener, OnListViewRequestMoreData{
    /**
     * True while the full-screen spinner is showing; showFirstLoading and hiddenFirstLoading test
     * it, so repeated calls to either do nothing.
     */
    public boolean isFirstLoadding = false;
    private RelativeLayout loaddingErrLayout = null;
    private FlushDataView loaddingLayout = null;
    public ListViewEx listView = null;
    
    DataQueryManager dataManager = null;
	/**
	 * Recommendation tag kinds stored in ViewDataHolder.recommendType: 0 for none, 1 for the app's
	 * own tag, 2 for the operate tag, which getUICache prefers when both are set.
	 */
	public static final int APPINFO_TAG_NONE = 0;
	public static final int APPINFO_TAG_SELF = APPINFO_TAG_NONE + 1;
	public static final int APPINFO_TAG_OPERATE = APPINFO_TAG_SELF + 1;
    
	/**
	 * Created with the constructing thread's looper, so OnResponse can move row delivery back onto
	 * that thread.
	 */
	Handler mHandler = new Handler();

    /**
     * Id returned by the latest queryMoreData call; a response carrying any other id is handled as
     * a failure.
     */
    private int mRequestID;
    
    /**
     * The isEnd argument is not read; the end flag given to the list is recomputed from
     * dataManager.hasMoreData when the post runs. Example: with stored id 3, response id 3
     * delivers its rows, while response id 2 from an earlier request, or -1, takes the failure
     * path.
     */
    public void onDataResponse(final int RequestID, final boolean isEnd, final List dataHolders)
    {
        CommonUtil.logDebug("ListLayoutEx", "responseID:" + RequestID + "mRequestID:" + mRequestID);
    	if (RequestID >= 0)
    	{
    		if (RequestID == mRequestID)
    		{
    			listView.dataRespone(0, !dataManager.hasMoreData(), dataHolders);
    		    hiddenLoadingAnimation();
    		}
    		else
    		{
    			// Failure path: with no rows yet (dataList null, as right after search) the
    			// whole-panel error view appears; otherwise the existing rows stay, and the footer
    			// stops its progress and shows a load failure.
    			hiddenLoadingAnimation();    		    
    		    if (listView.dataList == null)
    		    {
                    showErrView();
    		    }
    		    else
    		    {
    		    listView.listAdapter.moreStopRunning();
    			listView.listAdapter.showLoadFail();
    		    }
    		}
    	}
    	else
    	{
            // Negative ids get the same failure handling as mismatched ones.
            hiddenLoadingAnimation();    		    
    		if (listView.dataList == null)
    		{
                showErrView();
    		}
    		else
    		{
                listView.listAdapter.moreStopRunning();
                listView.listAdapter.showLoadFail();
    		}
    	}

    }
    
    /**
     * Only this constructor inflates the layout and looks up the child views. It wires the error
     * panel's refresh button to onGetMoreData, so a retry issues a fresh request.
     */
    public ListLayoutEx(Context context, AttributeSet attrs){
        super(context, attrs);
        
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = (View)layoutInflater.inflate(R.layout.listlayoutex, this);
        loaddingLayout = (FlushDataView)root.findViewById(R.id.loadding_data_layout);
        loaddingErrLayout = (RelativeLayout)root.findViewById(R.id.loadding_err_layout);
        loaddingErrLayout.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onGetMoreData();        
            }
        });
        listView =  (ListViewEx)root.findViewById(R.id.list_view_ex);
    }
    
    public ListLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle );
    }
    
    public ListLayoutEx(Context context){
        super(context);
    }

    /**
     * Called by the query manager. The row holders are built here, before posting, so only the
     * list update runs on the handler thread. A null or empty result reaches onDataResponse as a
     * null list.
     */
    @Override
    public void OnResponse(final int id, final List dataList) {
        final List uiCacheList = getUICache(dataList);
        mHandler.post(new Runnable() {
            public void run() {
                onDataResponse(id, !dataManager.hasMoreData(), uiCacheList);
            }
        });        
    }
    
    /**
     * True only for view id 510 when the first row has both a name and an icon. A description-only
     * first row, which getUICache builds for a record without a title, has neither, so the result
     * is false.
     */
    public boolean hasSearchResult()
    {
        if (listView.viewId == 510 && listView.dataList != null && listView.dataList.size() > 0)
        {
            ViewDataHolder firstData = (ViewDataHolder)listView.dataList.get(0);
            if (firstData != null && (firstData.appName != null & firstData.appIcon != null))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Builds one ViewDataHolder per non-null AppInfo in input order, and returns null rather than
     * an empty list for null or empty input. For each app it fills display text, sizes and
     * savings, and asks the download service for a task on the app's file URL. It then compares
     * the app with the installed version, picks the action button (drawable, text, appOptType),
     * and picks an itemTypeId that selects the row layout.
     */
    public List getUICache( List dataList)
    {
        long ftimeStart = System.currentTimeMillis();
        
        if( dataList == null || dataList.size() == 0) return null;
        List uiCacheList = new ArrayList();
        AppInfo appInfo;
        for (int i = 0; i < dataList.size(); i++)
        {
            ViewDataHolder viewHolder = new ViewDataHolder();
            viewHolder.isDataChanged = true;
            appInfo = (AppInfo)dataList.get(i);
            if (appInfo == null || viewHolder == null)
            {
                continue;
            }
            
            viewHolder.appInfo = appInfo;           
            // The operate tag wins over the app's own tag when both are non-empty.
            if (appInfo.tagOperate != null && appInfo.tagOperate.length() > 0)
            {
                viewHolder.recommendType = APPINFO_TAG_OPERATE;
                viewHolder.recommendWord = appInfo.tagOperate;
            }
            else if (appInfo.tagSelf != null && appInfo.tagSelf.length() > 0)
            {
                viewHolder.recommendType = APPINFO_TAG_SELF;
                viewHolder.recommendWord = appInfo.tagSelf;
            }
            else
            {
                viewHolder.recommendType = APPINFO_TAG_NONE;
                viewHolder.recommendWord = null;
            }
            
            // For view id 510, a record with no title but a feature becomes a description-only row
            // of item type 5 and skips all download and install lookups.
            if ((listView.viewId == 510) && (appInfo.title == null) && appInfo.feature != null)
            {
                viewHolder.appDescription = appInfo.feature;
                viewHolder.itemTypeId = 5;
                uiCacheList.add(viewHolder); 
                continue;
            }
            else
            {
                viewHolder.appName = appInfo.title;
                viewHolder.appIcon = appInfo.iconUrl;
                viewHolder.appRating = (float)appInfo.grade;
                viewHolder.appDescription = appInfo.feature;
                viewHolder.appSize  = CommonUtil.formatSize(appInfo.size);
                viewHolder.isDownloadTypeSave = false;
                viewHolder.saveProgress = 0;
                // Savings apply only when the compressed size is positive and smaller than the
                // full size. Example: size 1000 and zip size 400 give lSaveSize 600 and
                // saveProgress 600*100/1000 = 60. Otherwise the full size is shown as the amount
                // to download and lSaveSize is 0.
                if (appInfo.zipInfo != null && appInfo.zipInfo.size > 0 && appInfo.zipInfo.size < appInfo.size)
                {
                    viewHolder.needDownloadSize = CommonUtil.formatSize(appInfo.zipInfo.size);
                    if (appInfo.zipInfo.size < appInfo.size)
                    {
                        viewHolder.lSaveSize = appInfo.size - appInfo.zipInfo.size;
                        viewHolder.saveSize = "\u7701" + CommonUtil.formatSize(viewHolder.lSaveSize);  
                        if (appInfo.size > 0)
                            viewHolder.saveProgress = (int)((viewHolder.lSaveSize * 100)/appInfo.size);                         
                    }
                }
                else
                {
                    viewHolder.needDownloadSize = CommonUtil.formatSize(appInfo.size);
                    viewHolder.lSaveSize = 0;
                }

                viewHolder.appDlCount = CommonUtil.formatCount(appInfo.downloadCount);
                
                // Defaults are a blue download button with appOptType 0. They are kept when there
                // is no task and the installed-version comparison returns none of 3, 4 or 5.
                int appOptDrawableId = R.drawable.bg_ket_blue;
                int appOptTextId = R.string.download;
                int appOptType = 0;

                TaskInfo task = null;
                MyInstalledAppInfo installedApp = null;
                int downFlag = 0;
                // The task is looked up by the app's file URL only; a matching task overrides the
                // defaults below.
                task = DownloadServiceHelper.getInstance(getContext()).queryTaskState(appInfo.fileUrl);
                if (task != null)
                {
                    viewHolder.taskInfo = task;
                    viewHolder.downloadSpeed = CommonUtil.formatSpeed(task.mDownloadSpeed, downFlag) + "/s";
                    viewHolder.downloadProgress = 0;
                    // Progress is first computed from the task's downloaded size against the full
                    // app size.
                    viewHolder.downloadProgress = (int)CommonUtil.calcPercent(appInfo.size,task.mDownloadedSize);
                    AppDownloadRecord appRecord = AppDownloadManager.getInstance().getAppRecord(task.mTaskId);
                    // For a download record with a non-zero downloadType, the saved bytes count as
                    // already downloaded. Example: size 1000, lSaveSize 600 and 200 bytes
                    // downloaded pass 800 to calcPercent.
                    if (appRecord != null && appRecord.downloadType != 0)
                    {
                        viewHolder.isDownloadTypeSave = true;
                        if (appInfo.size > 0)
                            viewHolder.downloadProgress = (int)CommonUtil.calcPercent(appInfo.size, task.mDownloadedSize + viewHolder.lSaveSize);
                    }
                    // Any task starts as a pause button with appOptType 1. The state checks below
                    // change the type for states 6, 2, 7, 4, 3, 8 and 0, while state 1 keeps it
                    // and only changes the speed text when the speed is 0.
                    appOptDrawableId = R.drawable.download_suspend_btn;
                    appOptTextId = R.string.pause;
                    appOptType = 1;
                    // State 6 goes back to a download button with type 4. It becomes installed
                    // when the comparison returns 3, or install with type 7 when it returns 4 or
                    // 5; both of those also load the installed app's info for the version text.
                    if (task.mTaskState == 6)
                    {
                        appOptDrawableId = R.drawable.bg_ket_blue;
                        appOptType = 4;
                        appOptTextId = R.string.download;
                        int cmpVersionCode = PackageHelper.compareInstalledVersion(getContext(), appInfo);                        
                        if (cmpVersionCode == 3)
                        {
                            appOptDrawableId = R.drawable.bg_ket_green;
                            appOptTextId = R.string.installed;
                            appOptType = 4;
                            installedApp = PackageHelper.getInstalledAppInfoByPackage(appInfo.packageName);
                        }
                        else if (cmpVersionCode == 5 || cmpVersionCode == 4)
                        {
                            appOptDrawableId = R.drawable.update_install_btn;
                            appOptTextId = R.string.install;
                            appOptType = 7;                            
                            installedApp = PackageHelper.getInstalledAppInfoByPackage(appInfo.packageName);
                        }
                    }
                    else if (task.mTaskState == 2)
                    {
                        // State 2 gets a download button with type 3, or installed with type 11
                        // when the comparison returns 3. Paused types 9 and 10 keep the type but
                        // show a pause button and put a reason in the speed text; they also make
                        // the row item type 4 below.
                        appOptDrawableId = R.drawable.bg_ket_blue;
                        appOptTextId = R.string.download;
                        appOptType = 3;
                        installedApp = PackageHelper.getInstalledAppInfoByPackage(appInfo.packageName);
                        int cmpVersionCode = PackageHelper.compareInstalledVersion(getContext(), appInfo);                        
                        if (cmpVersionCode == 3)
                        {
                            appOptDrawableId = R.drawable.bg_ket_green;
                            appOptTextId = R.string.installed;
                            appOptType = 11;
                        }
                      
                        if( task.mPausedType == 9)
                        {
                            viewHolder.downloadSpeed = getResources().getString(R.string.connecterr);
                            appOptDrawableId = R.drawable.download_suspend_btn;
                            appOptTextId = R.string.pause;
                        }
                        else if ( task.mPausedType == 10 )
                        {
                            viewHolder.downloadSpeed = getResources().getString(R.string.timeoutpause);
                            appOptDrawableId = R.drawable.download_suspend_btn;
                            appOptTextId = R.string.pause;
                        }

                    }
                    else if (task.mTaskState == 7)
                    {
                        appOptType = 9;
                        viewHolder.downloadSpeed = getResources().getString(R.string.downloadnospace);                        
                    }
                    else if (task.mTaskState == 4)
                    {
                        appOptType = 2;
                        viewHolder.downloadSpeed = getResources().getString(R.string.removing);
                    }
                    else if (task.mTaskState == 3)
                    {
                        // States 3 and 8 both show full progress with a merging message and
                        // appOptType 8.
                        viewHolder.downloadProgress = 100;
                        appOptType = 8;
                        viewHolder.downloadSpeed = getResources().getString(R.string.mergingfile);
                    }
                    else if (task.mTaskState == 8)
                    {
                        appOptType = 8;
                        viewHolder.downloadProgress = 100;
                        viewHolder.downloadSpeed = getResources().getString(R.string.mergingfile);                     
                    }
                    else if (task.mTaskState == 0)
                    {
                        appOptType = 1;
                        viewHolder.downloadSpeed = getResources().getString(R.string.wait);
                    }
                    else if (task.mTaskState == 1 && task.mDownloadSpeed == 0)
                    {
                        viewHolder.downloadSpeed = getResources().getString(R.string.connectingServer);
                    }

                }
                else
                {
                    // Without a task, only the installed-version comparison decides: 4 or 5 gives
                    // the install button with type 7, and 3 gives installed with type 5 whether or
                    // not installed info is found.
                    viewHolder.taskInfo = null;
                    int cmpVersionCode = PackageHelper.compareInstalledVersion(getContext(), appInfo);                          
                    if (cmpVersionCode == 5 
                            || cmpVersionCode == 4)
                    {
                        installedApp = PackageHelper.getInstalledAppInfo(appInfo);
                        appOptDrawableId = R.drawable.update_install_btn;
                        appOptTextId = R.string.install;
                        appOptType = 7;                            
                    }
                    else if (3 == cmpVersionCode)
                    {
                        installedApp = PackageHelper.getInstalledAppInfo(appInfo);
                        if (installedApp != null)
                        {
                            appOptDrawableId = R.drawable.bg_ket_green;
                            appOptType = 5;
                            appOptTextId = R.string.installed;
                        }
                        else
                        {
                            appOptDrawableId = R.drawable.bg_ket_green;
                            appOptType = 5;
                            appOptTextId = R.string.installed;
                        }                                
                    }

                }
                viewHolder.appOptDrawableId = appOptDrawableId;
                viewHolder.appOptText = getResources().getString(appOptTextId);
                viewHolder.appOptType = appOptType;
                
                // With installed info, equal version names (ignoring case) get version codes
                // appended on both sides so the old and new versions read differently; otherwise
                // only the names are shown. Without installed info, appVersion stays null and gets
                // the fallback text below.
                if (installedApp != null)
                {
                   if( installedApp.clientAppInfo.versionName.equalsIgnoreCase(appInfo.version) )
                   {
                       viewHolder.appVersion = installedApp.clientAppInfo.versionName + "(" + Integer.toString(installedApp.clientAppInfo.versionCode) + ")";
                       viewHolder.appNewVersion = "\u2192" + "  " + appInfo.version + "(" + Integer.toString(appInfo.versionCode) + ")";
                   }
                   else
                   {
                       viewHolder.appVersion = installedApp.clientAppInfo.versionName;
                       viewHolder.appNewVersion = "\u2192" + "  " + appInfo.version;
                   }
                }
                else
                {
                    viewHolder.appNewVersion = "\u2192" + "  " + appInfo.version;
                }
                // A null, empty or "0" installed version name is replaced by fixed text.
                if( viewHolder.appVersion == null || viewHolder.appVersion.length() == 0 || viewHolder.appVersion.equalsIgnoreCase("0") )
                {
                    viewHolder.appVersion = "\u5347\u7ea7\u5230";
                }
                
                // item layout depends on the task state first, then on the list's view id
                if( task != null && task.mTaskState != 6
                        && (task.mTaskState != 2
                            || (task.mPausedType == 9 || task.mPausedType == 10)) )
                {
                    // Row type 4 goes to any task that is not in state 6 and is either not in
                    // state 2 or is paused with type 9 or 10. Example: state 2 with paused type 9
                    // gives 4, while state 2 with any other paused type falls through to the
                    // view-id checks.
                    viewHolder.itemTypeId = 4;
                }
                else if( 110 == (listView.viewId) || 120 == (listView.viewId) || 140 == (listView.viewId))
                {
                    // For view ids 110, 120 and 140, installed-like rows (types 5 or 6, or type 11
                    // with paused type 11) use row type 2, and everything else uses type 3.
                    if( viewHolder.appOptType == 5 || viewHolder.appOptType == 6
                            || (viewHolder.appOptType == 11 && task != null && task.mPausedType == 11) )
                    {
                        viewHolder.itemTypeId = 2;
                    }
                    else
                    {
                        viewHolder.itemTypeId = 3;
                    }
                }
                else if( 700 == (listView.viewId) || 710 == (listView.viewId)  )
                {
                    // View ids 700 and 710 choose only by whether the feature text is non-empty: 7
                    // if it is, 6 if not.
                    if( (appInfo.feature != null && appInfo.feature.length() > 0 ))
                    {
                        viewHolder.itemTypeId = 7;
                    }
                    else
                    {
                        viewHolder.itemTypeId = 6;
                    }
                }
                else
                {
                    // Other lists also count types 12 and 10 as installed-like, giving row type 2;
                    // the rest use type 1.
                    if( viewHolder.appOptType == 5 || viewHolder.appOptType == 6
                            || viewHolder.appOptType == 12 || viewHolder.appOptType == 10
                            || (viewHolder.appOptType == 11 && task != null && task.mPausedType == 11) )
                    {
                        viewHolder.itemTypeId = 2;
                    }
                    else
                    {
                        viewHolder.itemTypeId = 1;
                    }
                }

                // The leading slash on the size text appears only on type 4 rows of a save-type
                // download, and the startsWith checks keep it from appearing twice.
                if( viewHolder.itemTypeId == 4 )
                {
                    if( viewHolder.isDownloadTypeSave && viewHolder.appSize.startsWith("/") == false )
                    {
                        viewHolder.appSize = "/" + viewHolder.appSize;
                    }
                }
                else
                {
                    if( viewHolder.appSize.startsWith("/") )
                    {
                        viewHolder.appSize = viewHolder.appSize.substring(1);
                    }
                }

                uiCacheList.add(viewHolder); 

            }

        }
        
        // The timing only feeds the debug log and does not affect the result.
        long ftimeEnd = System.currentTimeMillis();        
        CommonUtil.logDebug("ListLayout getUICache used time:",Integer.toString((int)(ftimeEnd-ftimeStart))+"ms");
        return uiCacheList;
    }   
   
    public void onDestroy()
    {
        listView.onDestroy();
    }
    
    /**
     * Shows the error panel with the error image above its text; hiddenErrView clears the image
     * before hiding the panel.
     */
    public void showErrView()
    {
        loaddingErrLayout.setVisibility(View.VISIBLE);
        TextView errText = (TextView) loaddingErrLayout.findViewById(R.id.err_text);
        errText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.load_error, 0 ,0);        
    }
    public void hiddenErrView()
    {
        TextView errText = (TextView) loaddingErrLayout.findViewById(R.id.err_text);
        errText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 ,0);
        loaddingErrLayout.setVisibility(View.GONE);        
    }

    public void showFirstLoading()
    {
        if (isFirstLoadding == false)
        {
            isFirstLoadding = true;
            loaddingLayout.setVisibility(View.VISIBLE);
            loaddingLayout.showLoading();
        }
    }
    public void hiddenFirstLoading()
    {
        if (isFirstLoadding == true)
        {
            isFirstLoadding = false;    
            loaddingLayout.stopLoading();
            loaddingLayout.setVisibility(View.GONE);
        }
    } 
    /**
     * The spinner appears only while the list has no rows; later page loads use the adapter footer
     * instead.
     */
    public void showLoadingAnimation()
    {
        if (listView.dataList == null)
            showFirstLoading();
    }
    public void hiddenLoadingAnimation()
    {
        hiddenFirstLoading();
    }  
    /**
     * Used both for paging and by the retry button. The new id replaces mRequestID, so a late
     * response to an older request is handled as a failure. setDataEnd(false) lets the adapter ask
     * for more again.
     */
    public void onGetMoreData()
    {
        hiddenErrView();
        showLoadingAnimation();
        mRequestID = dataManager.queryMoreData();
        listView.listAdapter.setDataEnd(false);
    }

    /**
     * Setting dataList to null first makes showLoadingAnimation show the full spinner, and makes a
     * failed response show the error panel instead of the footer. The keyword is set on the
     * manager before the query so that the request uses it.
     */
    public void search(String searchKey)
    {
    	// 清空主列表数据
	    listView.dataList = null;
	    listView.notifyDataSetChanged();
	    listView.listAdapter.setDataEnd(false);
		hiddenErrView();
        showLoadingAnimation();

    	dataManager.setSearchKeyWord(searchKey);
    	
    	// 请求搜索数据
	    mRequestID = dataManager.queryMoreData();
    }
    
    /**
     * Must run before onGetMoreData, search or OnResponse, which all use dataManager. The manager
     * gets this layout as its response listener. The list view gets it too, along with the view id
     * that later picks row layouts in getUICache.
     */
    public void init( int viewId, String requestUrl, String classifyUrl)
    {
		dataManager = new DataQueryManager(viewId, this);
        dataManager.setClassifyQueryURL(classifyUrl);
        listView.init( viewId, requestUrl, classifyUrl, this);
    }
}
