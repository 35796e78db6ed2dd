/*
 * Builds named events, some with a map of string parameters, and passes them to com.umeng.a.a_2.a
 * through sendEvent or sendEventWithParams. Besides the per-action report methods, it keeps three
 * counters. downloadCount is a static in-memory count of download clicks from view "510".
 * show_time and clean_time live in the "residue_dialog" preferences file: the increment methods
 * raise them, and the pop methods read them and reset them to 0. The one-line methods at the end
 * forward to report methods under other names.
 */
package com.cyvolio.appmarket.util.stat;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.appmarket.BaseActivity;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.HashMap;

public class StatEvents {
   
    
    /**
     * Reports the residue dialog counts only if at least one show was counted; for example, after
     * 3 shows and 1 clean it sends show_time "3" and choose_clean_time "1", and both stored
     * counters return to 0.
     */
    public static void reportResidueDialogShow(Context context) {
        
        int show_time=popResidueShowTime();
        
        // When show_time is 0, nothing is sent and clean_time is not popped, so clean counts keep
        // adding up until a later show is counted.
        if (show_time > 0){
            HashMap<String, String> v = new HashMap<String, String>();
            v.put("show_time", String.valueOf(show_time));
            int clean_time=popResidueCleanTime();
            v.put("choose_clean_time", String.valueOf(clean_time));
            sendEventWithParams(context, "event_residue_dialog_show", v);
        }
        
    }
    
    /**
     * Held in memory only, so it starts at 0 in each process; countDownloadTime raises it,
     * resetDownloadCount zeroes it and isDownloadCountZero reads it.
     */
    private static int downloadCount = 0;
    
    public static void resetDownloadCount() {
        downloadCount = 0;
    }
    
    public static void reportClickScrollerImage(Context context) {
        sendEvent(context, "event_click_scroller_image");
    }

    /**
     * files is sent as a decimal string under the key "TransfeFiles".
     */
    public static void reportFileTransferReceive(Context context, int files) {
        
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("TransfeFiles", Integer.toString(files));
        sendEventWithParams(context, "event_filetransfer_receive", v);
    }

    public static void reportDownloadStartDelay(Context context, int netType, int delayTime) {
        
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("delayTime", String.valueOf(delayTime));
        // Chooses the event by netType: 1 gives the wifi event, 2 the 2G event and 3 the 3G event.
        // Any other value also goes to the wifi event but adds "special net" with the raw value;
        // for example, netType 5 sends delayTime plus "special net" = "5".
        switch (netType) {
        case 1:
            sendEventWithParams(context, "event_download_start_delay_wifi", v);
            break;
        case 2:
            sendEventWithParams(context, "event_download_start_delay_2G", v);
            break;
        case 3:
            sendEventWithParams(context, "event_download_start_delay_3G", v);
            break;
        default:
            // Without this key, an unknown netType would look the same as netType 1 in the sent
            // data.
            v.put("special net", String.valueOf(netType));
            sendEventWithParams(context, "event_download_start_delay_wifi", v);
            break;
        }
    }

    /**
     * Sends the event with no parameter map; the report methods that take no extra data call this.
     */
    public static void sendEvent(Context context, String eventName) {
        com.umeng.a.a_2.a(context, eventName);
    }

    public static void reportClickCategoryTag(Context context, String ViewID,
            String category) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("ViewID", ViewID);
        v.put("category", category);

        sendEventWithParams(context, "event_click_category_tag", v);

    }

    public static void reportDownloadFail(Context context, String PackageName,
            String AppTitle, String Version) {
        HashMap<String, String> v = new HashMap<String, String>();
        // Arguments go into the map unchecked, so a null PackageName, AppTitle or Version is
        // passed on as a null value.
        v.put("PackageName", PackageName);
        v.put("AppTitle", AppTitle);
        v.put("Version", Version);
        sendEventWithParams(context, "event_download_fail", v);
    }

    public static void reportDownloadFailWithErrorCode(Context context,
            String PackageName, String AppTitle, String Version,
            long ErrorCode) {
        // Uses the same keys as reportDownloadFail plus ErrorCode as a decimal string, sent under
        // a separate event name.
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("PackageName", PackageName);
        v.put("AppTitle", AppTitle);
        v.put("Version", Version);
        v.put("ErrorCode", String.valueOf(ErrorCode));
        sendEventWithParams(context, "event_download_fail_with_errorcode", v);
    }

    /**
     * Sends the click event first and counts afterwards, so the event goes out whatever the
     * ViewID.
     */
    public static void reportDownloadClick(Context context, String PackageName,
            String ViewID, String AppTitle, String Version) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("PackageName", PackageName);
        v.put("ViewID", ViewID);
        v.put("AppTitle", AppTitle);
        v.put("Version", Version);
        sendEventWithParams(context, "event_download_click", v);
        
        // Counts a download only when ViewID is the string "510"; ViewID must not be null, because
        // equals is called on it.
        if(ViewID.equals(String.valueOf(510) )) {
            countDownloadTime();
        }
        
    }
    
    /**
     * True until a click with ViewID "510" has been counted in this process, and true again after
     * resetDownloadCount.
     */
    public static boolean isDownloadCountZero() {
        return downloadCount == 0;
    }

    /**
     * Hands the event name and map to com.umeng.a.a_2.a; every report method that builds a map
     * sends it through here.
     */
    public static void sendEventWithParams(Context context, String eventName,
            HashMap<String, String> v) {
        com.umeng.a.a_2.a(context, eventName, v);

    }

    public static void reportAutoDeleteApkSwitch(Context context,
            boolean switchOn) {
        HashMap<String, String> v = new HashMap<String, String>();

        // switchOn is sent as "open" or "close" under the key "state".
        if (switchOn) {
            v.put("state", "open");
        } else {
            v.put("state", "close");
        }

        sendEventWithParams(context, "event_click_auto_dele_apkfile_switch", v);
    }

    public static void reportKankanDetailInstall(Boolean isInstalled) {
        // isInstalled is unboxed, so a null Boolean throws NullPointerException; the method takes
        // no context, so the top activity serves as the context.
        if(isInstalled) {
            sendEvent(BaseActivity.getTopActivity() , "event_click_kankan_detail_install");
        } else {
            sendEvent(BaseActivity.getTopActivity() , "event_click_kankan_detail_uninstall");
        }
    }
    
    public static void countDownloadTime() {
        downloadCount ++;
        // Prints the running count to standard output on every increment.
        System.out.println("downloading_time_eachTime:" + downloadCount);
    }
    
   
    
    public static void reportClickTopicGame(Context context) {
        sendEvent(context, "event_click_topic_game");
    }
    
    public static void reportDownloadAverageSpeed(Context context, int netType, int speed) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("downloadSpeed", String.valueOf(speed));
        
        // Uses the same netType routing as reportDownloadStartDelay, with the speed under
        // "downloadSpeed"; unknown types again go to the wifi event with "special net".
        switch (netType) {
        case 1:
            sendEventWithParams(context, "event_download_average_speed_wifi_new", v);
            break;
        case 2:
            sendEventWithParams(context, "event_download_average_speed_2G_new", v);
            break;
        case 3:
            sendEventWithParams(context, "event_download_average_speed_3G_new", v);
            break;
        default:
            v.put("special net", String.valueOf(netType));
            sendEventWithParams(context, "event_download_average_speed_wifi_new", v);
            break;
        }
        
    }
    
    public static void reportSearchButtonClick(Context context, String keyWord) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("KeyWord", keyWord);
        sendEventWithParams(context, "event_click_search_button", v); 
    }
    
    public static void reportPushMsgClick(Context context, String pushMsgType, String pageTitle){
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("push_msg_type", pushMsgType);
        v.put("pageTitle", pageTitle);
        sendEventWithParams(context, "event_push_msg_click", v);
    }

    public static void reportDownloadSuccess(Context context,
            String PackageName, String AppTitle, String Version) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("PackageName", PackageName);
        v.put("AppTitle", AppTitle);
        v.put("Version", Version);

        sendEventWithParams(context, "event_download_success", v);
    }

    /**
     * Title is stored under "AppTitle" and ViewId under "ViewID", the same keys the other download
     * events use.
     */
    public static void reportDownloadRead(Context context, String PackageName,
            String Title, String ViewId, String State) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("PackageName", PackageName);
        v.put("AppTitle", Title);
        v.put("ViewID", ViewId);
        v.put("State", State);
        sendEventWithParams(context, "event_download_read", v);
    }

    /**
     * Uses the same open/close mapping under "state" as reportAutoDeleteApkSwitch, but sends a
     * separate event.
     */
    public static void reportAutoInstallSwitch(Context context, boolean switchOn) {
        HashMap<String, String> v = new HashMap<String, String>();

        if (switchOn) {
            v.put("state", "open");
        } else {
            v.put("state", "close");
        }

        sendEventWithParams(context, "event_click_auto_install_switch", v);
    }

    public static void reportClickTopicSoft(Context context) {
        sendEvent(context, "event_click_topic_soft");

    }

    public static void reportSearchFail(Context context, String keyWord) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("KeyWord", keyWord);
        sendEventWithParams(context, "event_search_fail", v);
    }

    public static void reportDownloadCancel(Context context,
            String PackageName, String AppTitle, String Version) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("PackageName", PackageName);
        v.put("AppTitle", AppTitle);
        v.put("Version", Version);
        sendEventWithParams(context, "event_download_cancel", v);
    }
    
    /**
     * Reads show_time from "residue_dialog" with mode 0 (MODE_PRIVATE) and writes back the value
     * plus 1; a missing key counts as 0, so the first call stores 1.
     */
    public static void incrementResidueShowTime(){
        
        Context ctx=  CommonUtil.getContext();
        SharedPreferences sharedPref = ctx.getSharedPreferences("residue_dialog",0);
        int showTime = sharedPref.getInt("show_time", 0);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("show_time", showTime + 1);
        // commit writes to disk before returning, so the raised count is stored before this method
        // ends.
        editor.commit();
        
        
    }
    
    
    public static void reportClickTopicRead(Context context) {
        sendEvent(context, "event_click_topic_read");

    }

    public static void reportClickCommitComment(Context context,
            String packageName) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("PackageName", packageName);

        sendEventWithParams(context, "event_click_commit_comment", v);
    }

    public static void reportDownloadDeleteFinish(Context context,
            String PackageName, String AppTitle, String Version) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("PackageName", PackageName);
        v.put("AppTitle", AppTitle);
        v.put("Version", Version);

        sendEventWithParams(context, "event_download_dele_finish_app", v);
    }
    
    
    
    /**
     * Returns the stored show count and sets it to 0, so each show is reported once; for example,
     * a stored 2 returns 2, and the next call returns 0 unless incrementResidueShowTime ran in
     * between.
     */
    public static int popResidueShowTime() {
        Context ctx=  CommonUtil.getContext();
        // Uses the same file name and mode as incrementResidueShowTime, so both methods work on
        // one stored value.
        SharedPreferences sharedPref = ctx.getSharedPreferences("residue_dialog",0);
        int showTime = sharedPref.getInt("show_time", 0);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("show_time", 0);
        editor.commit();
        
        return showTime;
        
    }


    public static void reportClickTopicSupport(Context context) {
        sendEvent(context, "event_click_topic_support");
    }

    public static void reportBrowseView(Context context, String ViewID) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("ViewID", ViewID);
        sendEventWithParams(context, "event_browse_view", v);
    }

    /**
     * Keeps its count in the "residue_dialog" preferences file, where popResidueCleanTime reads
     * it, starting from 0 when the key is absent.
     */
    public static void incrementResidueCleanTime() {
        // Follows the same read, add one and write steps as incrementResidueShowTime, on the
        // "clean_time" key.
        Context ctx=  CommonUtil.getContext();
        SharedPreferences sharedPref = ctx.getSharedPreferences("residue_dialog",0);
        int cleanTime = sharedPref.getInt("clean_time", 0);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("clean_time", cleanTime + 1);
        editor.commit();        
    }

    public static void reportClickTopicVideo(Context context) {
        sendEvent(context, "event_click_topic_video");
    }

    /**
     * Stores the keyword under "Keyword"; the search button and search fail events use "KeyWord",
     * the recommend, history and association events use "keyword", and reportClickDoSearch uses
     * "keyWord".
     */
    public static void reportSearchNoDownloading(Context context, String keyword) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("Keyword", keyword);
        sendEventWithParams(context, "event_search_no_downloading", v);        
    }
    

    /**
     * Reads and resets clean_time the same way popResidueShowTime handles show_time;
     * reportResidueDialogShow calls it only after a non-zero show count.
     */
    public static int popResidueCleanTime() {
        Context ctx=  CommonUtil.getContext();
        SharedPreferences sharedPref = ctx.getSharedPreferences("residue_dialog",0);
        int cleanTime = sharedPref.getInt("clean_time", 0);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("clean_time", 0);
        editor.commit();
        
        return cleanTime;
    }
    
    public static void reportClickEvaluationOnDetail(Context context) {
        sendEvent(context, "event_click_evaluation_on_detailPage");
    }

    public static void reportClickSearchRecommend(Context context, String key) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("keyword", key);
        sendEventWithParams(context, "event_click_search_recommend_keyword", v);
    }

    public static void reportClickCategoryButton(Context context) {
        sendEvent(context, "event_click_category_button");
    }

    public static void reportClickHistorySearch(Context context, String key) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("keyword", key);
        sendEventWithParams(context, "event_click_history_search_keyword", v);        
    }

    /**
     * Besides sending the event, writes a line through CommonUtil.logStat with tag "Stat";
     * reportClickSettingInOverflow, reportBrowseTopicDetail and reportBrowseClassifyRecommend do
     * the same.
     */
    public static void reportClickOverflowMenu(Context context) {
        sendEvent(context, "event_click_overflow_menu");
        CommonUtil.logStat("Stat", "Stat_Click_Overflow_Menu ");
    }

    public static void reportClickDeleteHistorySearch(Context context, String key) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("keyword", key);
        sendEventWithParams(context, "event_click_del_history_search_keyword", v);        
    }
    
    /**
     * 设置弹出菜单中的设置点击数量上报
     * @param context
     */
    public static void reportClickSettingInOverflow(Context context) {
        sendEvent(context, "event_click_setting_in_overflow_menu");
        CommonUtil.logStat("Stat", "Stat_Click_Setting_In_Overflow_Menu ");
    }
    
    /**
     * 搜索联想点击数量上报
     * @param context
     * @param key 联想关键字
     */
    
    public static void reportClickSearchAssociation (Context context, String key) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("keyword", key);
        sendEventWithParams(context, "event_click_search_association_keyword", v);        
    }

    public static void reportDownloadBigGameInstaller(Context context) {
        sendEvent(context, "event_download_big_game_installer");
    
    }

    public static void reportBrowseTopicDetail(Context context, String topicName) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("topicName", topicName);
        sendEventWithParams(context, "event_brower_topic_detailpage", v);
        // The logged line carries the topic name after the label, matching the "topicName" value
        // sent in the event.
        CommonUtil.logStat("Stat", "Stat_Brower_Topic_Detail_Page: " + topicName);
        
    }

    public static void reportClickAppDetailComment(Context context) {
        sendEvent(context, "event_click_appdetail_comment");        
    }
    
    /**
     * 精选推荐
     * @param context
     * @param classifyName
     */
    public static void reportBrowseClassifyRecommend(Context context, String classifyName) { 
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("classifyName", classifyName);
        sendEventWithParams(context, "event_brower_classify_feature_recommend", v);
        CommonUtil.logStat("Stat", "Stat_Brower_Classify_Feature_Recommend: " + classifyName);
    }
    
    public static void reportDownloadMusic(Context context) {
        sendEvent(context, "event_download_music");        
    }

    public static void reportLoginSuccess(Context context, String userID) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("userID", userID);
        sendEventWithParams(context, "event_login_success", v);        
    }

    public static void reportClickTopicBigGame(Context context) {
        sendEvent(context, "event_click_topic_big_game");        
    }
    
    /**
     * 应用启动事件
     * @param context
     * @param openType 启动类型
     */
    public static void reportAppStart(Context context, String openType) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("openType", openType);
        sendEventWithParams(context, "event_appmarket_start", v);          
    }

    public static void reportClickTopicTopic(Context context) {
        sendEvent(context, "event_click_topic_topic");        
    }

    public static void reportClickToolItem(Context context, String itemName) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("ItemName", itemName);
        sendEventWithParams(context, "event_click_tool_item", v); 
    }
    
    public static void reportClickLogin(Context context) {
        sendEvent(context, "event_click_login");
    }

    public static void reportClickScanItem(Context context, String scanType) {
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("ScanType", scanType);
        sendEventWithParams(context, "event_click_scan_item", v);
    }

    public static void reportClickRegister(Context context) {
        sendEvent(context, "event_click_register");        
    }

    /**
     * pageName goes under "PageName", the same key that reportClickViewScanSubpage uses.
     */
    public static void reportClickOneKeyClean(Context context, String pageName) {
        HashMap <String,String> v = new HashMap<String, String>();
        v.put("PageName", pageName);
        sendEventWithParams(context, "event_click_one_key_clean", v);
    }

    public static void reportClickLogoff(Context context) {
        sendEvent(context, "event_click_logoff");        
    }

    public static void reportClickViewScanSubpage(Context context, String pageName) {
        HashMap <String,String> v = new HashMap<String, String>();
        v.put("PageName", pageName);
        sendEventWithParams(context, "event_click_view_scan_subpage", v);        
    }

    public static void reportClickOpenHighSpeed(Context context) {
        sendEvent(context, "event_click_open_high_speed");
    }

    public static void reportClickDoSearch(Context context, String keyWord) {
        HashMap<String,String> v = new HashMap<String, String>();
        v.put("keyWord", keyWord);
        sendEventWithParams(context, "event_click_button_do_search", v);
    }

    public static void reportFileTransferOpen(Context context) {
        sendEvent(context, "event_filetransfer_open");
    }

    public static void reportFileTransferDetail(Context context) {
        sendEvent(context, "event_filetransfer_detail");
    }

    public static void reportFileTransferDelete(Context context) {
        sendEvent(context, "event_filetransfer_delete");
    }

    public static void reportFileTransferDeleteCommit(Context context) {
        sendEvent(context, "event_filetransfer_delete_commit");        
    }

    public static void reportClickMobileExamination(Context context) {
        sendEvent(context, "event_click_mobile_examination");        
    }

    public static void reportClickFloatWindowOnDesktop(Context context) {
        sendEvent(context, "event_click_float_window_in_desktop");         
    }

    public static void reportClickOneKeyAccelerateShortcut(Context context) {
        sendEvent(context, "event_click_one_key_accelerate_shortcut"); 
    }

    // The same events as the callers name them.
    public static void reportDownloadFailed(Context context, String PackageName, String AppTitle, String Version, long ErrorCode) { reportDownloadFailWithErrorCode(context, PackageName, AppTitle, Version, ErrorCode); }
    /**
     * Forwards unchanged, so the netType routing and the "special net" key follow
     * reportDownloadAverageSpeed.
     */
    public static void reportAverageSpeed(Context context, int netType, int speed) { reportDownloadAverageSpeed(context, netType, speed); }
    /**
     * Sends the download start delay event, with delayTime under "delayTime".
     */
    public static void reportStartTime(Context context, int netType, int delayTime) { reportDownloadStartDelay(context, netType, delayTime); }
    /**
     * Also writes the logStat line of reportClickSettingInOverflow.
     */
    public static void settingClicked(Context context) { reportClickSettingInOverflow(context); }
    /**
     * Sends the overflow menu click event together with its logStat line.
     */
    public static void overflowMenuShown(Context context) { reportClickOverflowMenu(context); }
    public static void loginEntryClicked(Context context) { reportClickLogin(context); }
    /**
     * Each of these four forwards to the matching topic click method, for example
     * event_click_topic_game for this one.
     */
    public static void reportGameTopicClick(Context context) { reportClickTopicGame(context); }
    public static void reportSoftwareTopicClick(Context context) { reportClickTopicSoft(context); }
    public static void reportBigGameClick(Context context) { reportClickTopicBigGame(context); }
    public static void reportTopicListClick(Context context) { reportClickTopicTopic(context); }
    /**
     * Sends event_click_evaluation_on_detailPage with no parameters.
     */
    public static void reportCommentJump(Context context) { reportClickEvaluationOnDetail(context); }
    /**
     * Sends event_click_commit_comment with packageName under "PackageName".
     */
    public static void reportCommentCommitSuccess(Context context, String packageName) { reportClickCommitComment(context, packageName); }
}
