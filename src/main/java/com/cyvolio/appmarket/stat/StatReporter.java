/*
 * Process-wide entry point for usage statistics. init creates a single instance; each report
 * method then builds a query string and hands it to StatUploader, which stores it in SQLite for a
 * later batch upload. Some reports also forward a matching event to StatEvents with the top
 * activity. getInstance returns null until init has been called, and only the first init call has
 * any effect. Only the one-argument setup watches installs, which reportInstall relies on.
 */
package com.cyvolio.appmarket.stat;

import android.content.Context;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.util.CommonUtil;
import com.cyvolio.appmarket.util.stat.StatEvents;

import java.net.URLEncoder;

public class StatReporter {
    private static StatReporter instance = null;
    private Context context = null;

    private StatUploader uploader = null;
    private CrashStatController crashStat = null;
    private InstallWatcher installWatcher = null;
    
    /**
     * CrashStatController creates its handler with the no-argument Handler constructor, so init
     * must run on a thread that has a Looper.
     */
    private StatReporter(Context c) {
        context = c;
        uploader = new StatUploader(context);
        crashStat = new CrashStatController(context);
        installWatcher = new InstallWatcher(context);
    }
    
    /**
     * Setup that stores events in the named database. installWatcher stays null here, so
     * reportInstall needs the one-argument setup.
     */
    private StatReporter(Context c, String dbName) {
        context = c;
        uploader = new StatUploader(context, dbName);
        crashStat = new CrashStatController(context);
    }

    public static StatReporter getInstance() {
        return instance;
    }
    
    public static void init(Context c) {
        // Only the first call builds the instance; later calls return unchanged, whatever context
        // they pass.
        if(instance == null) {
            instance = new StatReporter(c);
        }
    }
    
    public static void init(Context c, String dbName) {
        if(instance == null) {
            instance = new StatReporter(c, dbName);
        }
    }
    
    /**
     * Joins the phone model and system version with a pipe: model M and version V give M|V.
     */
    private String buildDeviceInfo() {
        return String.format("%s|%s", CommonUtil.getPhoneModel(), CommonUtil.getSystemVersion());
    }
    
    /**
     * Every event starts with u=type followed by the shared fields u1 to u6: user id, app version,
     * channel, device info, and the time in seconds and in milliseconds. Each report method then
     * appends its own fields from u7 onward.
     */
    private StringBuilder buildBaseQuery(String type) {
        StringBuilder sb = new StringBuilder("");
        
        sb.append("u=").append(type);
        sb.append("&u1=").append(CommonUtil.getUserId());
        sb.append("&u2=").append(CommonUtil.getVersionName());
        sb.append("&u3=").append(CommonUtil.getChannelId());
        sb.append("&u4=").append(buildDeviceInfo());
        
        // u5 and u6 read the clock separately, so they can differ slightly. u5 is whole seconds,
        // so 12345 ms gives 12.
        sb.append("&u5=").append(System.currentTimeMillis() / 1000);
        sb.append("&u6=").append(System.currentTimeMillis());
        
        return sb;
    }

    public void reportQueryServer(int actionId, long costTime, int code) {
        StringBuilder sb = buildBaseQuery("queryServer");
        sb.append("&u7=").append(actionId);
        sb.append("&u8=").append(costTime);
        sb.append("&u9=").append(code);
        
        // enqueue only writes to the stat table; sending happens later on the uploader's timer.
        uploader.enqueue(sb.toString());
    }
    
    public void reportBrowseView(int viewType, String extraData) {
        String extra = extraData != null ? extraData : "";
        // A null extra becomes an empty string first, so encode never receives null. The
        // one-argument URLEncoder.encode uses the platform default charset.
        extra = URLEncoder.encode(extra);
        
        StringBuilder sb = buildBaseQuery("browseView");
        sb.append("&u7=").append(viewType);
        sb.append("&u8=").append(extra);
        
        uploader.enqueue(sb.toString());
        
        // The StatEvents calls receive the encoded extra, not the raw value.
        if (CommonUtil.isCategoryView(viewType)) {
            StatEvents.reportClickCategoryTag(BaseActivity.getTopActivity(), String.valueOf(viewType), extra);
        } else {
            StatEvents.reportBrowseView(BaseActivity.getTopActivity(), String.valueOf(viewType));
        }
    }
    
    public void reportPushMessage(int businessType, String msgId, String title, String content) {
        String id = msgId != null ? msgId : "";
        String c = content != null ? content : "";
        // Title and content are URL-encoded, but msgId is appended exactly as given.
        String t = URLEncoder.encode(title != null ? title : "");
        c = URLEncoder.encode(c);
        
        StringBuilder sb = buildBaseQuery("pushMessage");
        sb.append("&u7=").append(businessType);
        sb.append("&u8=").append(id);
        sb.append("&u9=").append(t);
        sb.append("&u10=").append(c);

        uploader.enqueue(sb.toString());
    }
    
    public void reportExitProgram(long startTime, int userRetain) {
        StringBuilder sb = buildBaseQuery("exitProgram");
        sb.append("&u7=").append(startTime);
        sb.append("&u8=").append(userRetain);
        
        uploader.enqueue(sb.toString());
    }
    
    public void reportSearchNoDownload(String key) {
        String k = key != null ? key : "";
        k = URLEncoder.encode(k);
        
        StringBuilder sb = buildBaseQuery("searchNoDownload");
        sb.append("&u7=").append(k);
        
        // The assembled query is also logged under the tag Stat before it is stored.
        CommonUtil.log("Stat", sb.toString());
        
        uploader.enqueue(sb.toString());
    }
    
    public void reportSearchApp(String key, int actionType, int num) {
        String k = key != null ? key : "";
        k = URLEncoder.encode(k);

        StringBuilder sb = buildBaseQuery("searchApp");
        sb.append("&u7=").append(k);
        sb.append("&u8=").append(actionType);
        sb.append("&u9=").append(num);

        uploader.enqueue(sb.toString());
        
        // actionType 0 goes to StatEvents as a search failure and any other value as a button
        // click; both receive the encoded key.
        if (actionType == 0) {
            StatEvents.reportSearchFail(BaseActivity.getTopActivity(), k);
        } else {
            StatEvents.reportSearchButtonClick(BaseActivity.getTopActivity(), k);
        }
    }
    
    public void reportInstallProgram(String user, String model, String version) {
        StringBuilder sb = buildBaseQuery("installProgram");
        // user, model and version are appended as given, without encoding.
        sb.append("&u7=").append(user);
        sb.append("&u8=").append(model);
        sb.append("&u9=").append(version);

        uploader.enqueue(sb.toString());
    }
    
    public void reportStartProgram(String user, String model, String version, int retryNum) {
        StringBuilder sb = buildBaseQuery("startProgram");
        sb.append("&u7=").append(user);
        sb.append("&u8=").append(model);
        sb.append("&u9=").append(version);
        sb.append("&u10=").append(retryNum);

        uploader.enqueue(sb.toString());
    }
    
    public void reportDownloadState(String key, String appId, String version, long fileSize, int state) {
        // key must not be null, because URLEncoder.encode throws on null. The same holds for every
        // method here that encodes key directly.
        String k = URLEncoder.encode(key);
        
        StringBuilder sb = buildBaseQuery("downloadAppState");
        sb.append("&u7=").append(k);
        sb.append("&u8=").append(appId);
        sb.append("&u9=").append(version);
        sb.append("&u10=").append(fileSize);
        sb.append("&u11=").append(state);
        
        uploader.enqueue(sb.toString());
        
        // Only states 0, 1, 3 and 4 produce a StatEvents call (success, failure, cancel and delete
        // finish). Any other state is only queued.
        if (state == 1) {
            StatEvents.reportDownloadFail(BaseActivity.getTopActivity(), appId, k, version);
        } else if (state == 0) {
            StatEvents.reportDownloadSuccess(BaseActivity.getTopActivity(), appId, k, version);
        } else if (state == 3) {
            StatEvents.reportDownloadCancel(BaseActivity.getTopActivity(), appId, k, version);
        } else if (state == 4) {
            StatEvents.reportDownloadDeleteFinish(BaseActivity.getTopActivity(), appId, k, version);
        }
    }
    
    public void reportBuildResult(String key, String appId, String version, long fileSize, int state, int remindState) {
        String k = URLEncoder.encode(key);
        
        StringBuilder sb = buildBaseQuery("buildApp");
        sb.append("&u7=").append(k);
        sb.append("&u8=").append(appId);
        sb.append("&u9=").append(version);
        sb.append("&u10=").append(fileSize);
        sb.append("&u11=").append(state);
        sb.append("&u12=").append(remindState);

        uploader.enqueue(sb.toString());
    }
    
    public void reportBrowseApp(String key, String appId, String version, long fileSize, int viewType, String extraData) {
        String extra = extraData != null ? extraData : "";
        extra = URLEncoder.encode(extra);
        String k = URLEncoder.encode(key);

        StringBuilder sb = buildBaseQuery("browseApp");
        sb.append("&u7=").append(k);
        sb.append("&u8=").append(appId);
        sb.append("&u9=").append(version);
        sb.append("&u10=").append(fileSize);
        sb.append("&u11=").append(viewType);
        sb.append("&u12=").append(extra);

        uploader.enqueue(sb.toString());
    }
    
    /**
     * Counts the reportDownloadApp calls made on this instance. The count lives only in memory.
     */
    private int downloadCount = 0;
    
    public void reportDownloadApp(String key, String appId, String version, long fileSize, int openType, String openData, int url, int actionId) {
        String extra = openData != null ? openData : "";
        extra = URLEncoder.encode(extra);
        String k = URLEncoder.encode(key);

        StringBuilder sb = buildBaseQuery("downloadApp");
        sb.append("&u7=").append(k);
        sb.append("&u8=").append(appId);
        sb.append("&u9=").append(version);
        sb.append("&u10=").append(fileSize);
        sb.append("&u11=").append(openType);
        sb.append("&u12=").append(extra);
        sb.append("&u13=").append(url);
        sb.append("&u14=").append(actionId);

        uploader.enqueue(sb.toString());
        
        // The count goes up after the event is stored, whatever openType is.
        downloadCount++;
        
        // Read-type opens go to StatEvents as a read start and all others as a download click. The
        // two calls take key and openType in different argument orders.
        if (CommonUtil.isReadType(openType)) {
            StatEvents.reportDownloadRead(BaseActivity.getTopActivity(), appId, k, String.valueOf(openType), "start");
        } else {
            StatEvents.reportDownloadClick(BaseActivity.getTopActivity(), appId, String.valueOf(openType), k, version);
        }
    }
    
    public int getDownloadCount() {
        return downloadCount;
    }
    
    public void reportBrowseRecommend(String position) {
        StringBuilder sb = buildBaseQuery("browseRecommend");
        sb.append("&u7=").append(position);

        uploader.enqueue(sb.toString());
        
        // StatEvents receives only the top activity, not the position.
        StatEvents.reportClickScrollerImage(BaseActivity.getTopActivity());
    }
    
    public void reportManageApp(String key, String appId, String version, int state) {
        String k = URLEncoder.encode(key);
        
        StringBuilder sb = buildBaseQuery("manageApp");
        sb.append("&u7=").append(k);
        sb.append("&u8=").append(appId);
        sb.append("&u9=").append(version);
        sb.append("&u10=").append(state);

        uploader.enqueue(sb.toString());
    }
    
    /**
     * PackageAddedReceiver also calls this, with applyForSenior and commentState both set to 0.
     */
    public void reportInstallApp(String key, String appId, String version, long fileSize, int applyForSenior, int commentState) {
        String k = URLEncoder.encode(key);
        
        StringBuilder sb = buildBaseQuery("installApp");
        sb.append("&u7=").append(k);
        sb.append("&u8=").append(appId);
        sb.append("&u9=").append(version);
        sb.append("&u10=").append(fileSize);
        sb.append("&u11=").append(applyForSenior);
        sb.append("&u12=").append(commentState);

        uploader.enqueue(sb.toString());
    }
    
    public void disableCrashStat() {
        crashStat.disable();
    }
    
    /**
     * This needs the one-argument init, since only that setup creates installWatcher. The install
     * is reported later, through reportInstallApp, when the package-added broadcast arrives.
     */
    public void reportInstall(String packageName) {
        installWatcher.watchPackage(packageName);
    }
}
