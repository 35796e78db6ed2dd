/*
 * Table of int identifiers, one per layout name, held as public static final constants that other
 * code refers to by name.
 */
package com.cyvolio.appmarket;

/**
 * The 145 entries are sorted by name in ascending character order. Their values rise by exactly
 * one along that order, from 2130903040 to 2130903184, so a name's position fixes its number.
 */
public final class R$layout {
    /**
     * Each field is a compile-time constant, so Java copies its value into every class that reads
     * it. Changing a number here does not reach already compiled callers until they are recompiled
     * too.
     */
    public static final int about_activity = 2130903040;
    public static final int accelerate_animation = 2130903041;
    /**
     * This activity_main is a different constant from R$menu.activity_main. The same name maps to
     * 2130903042 here and 2131296256 there, so the class qualifier decides which one is meant.
     */
    public static final int activity_main = 2130903042;
    public static final int activity_search_new = 2130903043;
    public static final int app_detail = 2130903044;
    public static final int app_list_item_head_view = 2130903045;
    /**
     * Four layouts come as pairs of a plain name and the same name with _withhead: downloading,
     * update, with_description and without_description. Each pair holds two consecutive values,
     * for example 2130903046 and 2130903047 here.
     */
    public static final int app_list_item_view_downloading = 2130903046;
    public static final int app_list_item_view_downloading_withhead = 2130903047;
    /**
     * The gpk pair uses a _with_description suffix rather than _withhead, taking 2130903048 and
     * 2130903049.
     */
    public static final int app_list_item_view_gpk = 2130903048;
    public static final int app_list_item_view_gpk_with_description = 2130903049;
    public static final int app_list_item_view_header = 2130903050;
    public static final int app_list_item_view_searh_err = 2130903051;
    public static final int app_list_item_view_searh_header = 2130903052;
    public static final int app_list_item_view_update = 2130903053;
    public static final int app_list_item_view_update_withhead = 2130903054;
    public static final int app_list_item_view_with_description = 2130903055;
    public static final int app_list_item_view_with_description_withhead = 2130903056;
    public static final int app_list_item_view_without_description = 2130903057;
    public static final int app_list_item_view_without_description_withhead = 2130903058;
    /**
     * app_listview_footer sorts after every app_list_item_ name because an underscore comes before
     * the letter v, which is why it takes 2130903059.
     */
    public static final int app_listview_footer = 2130903059;
    public static final int app_residue_activity = 2130903060;
    public static final int app_residue_list_item = 2130903061;
    public static final int app_system_garbage_activity = 2130903062;
    /**
     * appdetail_imagegroup_activity sorts after all app_ names for the same reason, an underscore
     * before the letter d, giving it 2130903063.
     */
    public static final int appdetail_imagegroup_activity = 2130903063;
    public static final int classify_app_item = 2130903064;
    public static final int classify_content_activity = 2130903065;
    public static final int classify_gridview_item = 2130903066;
    public static final int classify_section_itemview = 2130903067;
    public static final int classify_section_titleview = 2130903068;
    public static final int classify_section_view = 2130903069;
    public static final int comment_activity = 2130903070;
    public static final int common_title = 2130903071;
    public static final int common_title_simple = 2130903072;
    public static final int defined_loading_activity = 2130903073;
    public static final int detailimage_layout = 2130903074;
    public static final int detailimage_scrollview = 2130903075;
    public static final int download_activity = 2130903076;
    public static final int download_finished_item = 2130903077;
    public static final int download_total_save = 2130903078;
    public static final int download_unfinished_item = 2130903079;
    public static final int feedback_web_view = 2130903080;
    public static final int filelist_activity = 2130903081;
    public static final int filelist_item = 2130903082;
    public static final int float_window_small = 2130903083;
    public static final int floatwindow_page = 2130903084;
    public static final int floatwindow_pageitem = 2130903085;
    public static final int floatwindow_popup = 2130903086;
    public static final int flush_data_view = 2130903087;
    public static final int home_page_dynamic_title = 2130903088;
    public static final int home_page_list_head = 2130903089;
    public static final int icon_toast_textview = 2130903090;
    public static final int item_search_history = 2130903091;
    public static final int item_search_match = 2130903092;
    /**
     * The kankan_ entries form one consecutive block from 2130903093 to 2130903101.
     */
    public static final int kankan_detail_activity = 2130903093;
    public static final int kankan_homepage_view = 2130903094;
    public static final int kankan_install_activity = 2130903095;
    public static final int kankan_item_view = 2130903096;
    public static final int kankan_scroll_page_view = 2130903097;
    public static final int kankan_scroll_view = 2130903098;
    public static final int kankan_search_association_popwindow = 2130903099;
    public static final int kankan_search_list_item = 2130903100;
    public static final int kankan_section_view = 2130903101;
    public static final int listlayout_ex = 2130903102;
    public static final int listlayout_ex_search = 2130903103;
    public static final int loading_fail_view = 2130903104;
    public static final int login = 2130903105;
    public static final int login_tips_popwindow = 2130903106;
    public static final int main_start_up = 2130903107;
    public static final int main_view_boot_figure = 2130903108;
    public static final int main_view_overflow_menu = 2130903109;
    public static final int member_login = 2130903110;
    public static final int member_login_dlg = 2130903111;
    public static final int member_userinfo = 2130903112;
    public static final int menu_layout = 2130903113;
    public static final int mobile_examination_activity = 2130903114;
    public static final int mobile_examination_detail_item = 2130903115;
    /**
     * The mobile_optimize_ entries hold _item, _list and _view triples for apkfile_clean,
     * bigfile_clean, cache_clean and process_clean. Each triple takes three consecutive values;
     * apkfile_clean, for example, spans 2130903116 to 2130903118.
     */
    public static final int mobile_optimize_apkfile_clean_item = 2130903116;
    public static final int mobile_optimize_apkfile_clean_list = 2130903117;
    public static final int mobile_optimize_apkfile_clean_view = 2130903118;
    public static final int mobile_optimize_bigfile_clean_item = 2130903119;
    public static final int mobile_optimize_bigfile_clean_list = 2130903120;
    public static final int mobile_optimize_bigfile_clean_view = 2130903121;
    public static final int mobile_optimize_cache_clean_item = 2130903122;
    public static final int mobile_optimize_cache_clean_list = 2130903123;
    public static final int mobile_optimize_cache_clean_view = 2130903124;
    public static final int mobile_optimize_common_clean_done = 2130903125;
    public static final int mobile_optimize_common_item_head_view = 2130903126;
    public static final int mobile_optimize_common_scanning_view = 2130903127;
    public static final int mobile_optimize_item_head_view = 2130903128;
    public static final int mobile_optimize_process_clean_item = 2130903129;
    public static final int mobile_optimize_process_clean_list = 2130903130;
    public static final int mobile_optimize_process_clean_view = 2130903131;
    public static final int pc_connect_activity = 2130903132;
    /**
     * pctransfer_dialog follows pc_connect_activity because an underscore sorts before the letter
     * t, giving 2130903132 and 2130903133.
     */
    public static final int pctransfer_dialog = 2130903133;
    public static final int popup_search_match = 2130903134;
    public static final int register = 2130903135;
    public static final int register_error = 2130903136;
    public static final int register_home = 2130903137;
    public static final int register_phone = 2130903138;
    public static final int scanning_activity = 2130903139;
    public static final int scroll_page_view = 2130903140;
    public static final int setting_activity = 2130903141;
    /**
     * The four setting_listitem_ names take 2130903142 to 2130903145 in name order.
     */
    public static final int setting_listitem_label = 2130903142;
    public static final int setting_listitem_single_label = 2130903143;
    public static final int setting_listitem_switch = 2130903144;
    public static final int setting_listitem_title = 2130903145;
    public static final int setting_ring_menu = 2130903146;
    public static final int shortcut_onekey = 2130903147;
    public static final int system_accelerate_homepage_item = 2130903148;
    public static final int system_accelerate_homepage_item_without_list = 2130903149;
    /**
     * tab, at 2130903150, is a separate name from the fourteen tab_ entries that follow it, which
     * run from 2130903151 to 2130903164.
     */
    public static final int tab = 2130903150;
    public static final int tab_classify_top_view = 2130903151;
    public static final int tab_classify_view = 2130903152;
    public static final int tab_download_list_header = 2130903153;
    public static final int tab_download_listitem_header = 2130903154;
    public static final int tab_download_view = 2130903155;
    public static final int tab_homepage_view = 2130903156;
    public static final int tab_manager_listitem = 2130903157;
    public static final int tab_manager_listitem_header = 2130903158;
    public static final int tab_manager_listitem_update = 2130903159;
    public static final int tab_manager_listitem_update_empty = 2130903160;
    public static final int tab_manager_listitem_update_header = 2130903161;
    public static final int tab_manager_view = 2130903162;
    public static final int tab_tool_view = 2130903163;
    public static final int tab_tool_view_item = 2130903164;
    public static final int test_activity = 2130903165;
    public static final int topic_activity = 2130903166;
    public static final int topic_detail_activity = 2130903167;
    public static final int topic_for_game_soft = 2130903168;
    public static final int topic_for_installed = 2130903169;
    public static final int topic_header = 2130903170;
    public static final int transfer_activity = 2130903171;
    public static final int transfer_item = 2130903172;
    public static final int ttpodmusic_web_view = 2130903173;
    public static final int umeng_common_download_notification = 2130903174;
    public static final int umeng_fb_activity_conversation = 2130903175;
    public static final int umeng_fb_list_header = 2130903176;
    public static final int umeng_fb_list_item = 2130903177;
    public static final int umeng_fb_new_reply_alert_dialog = 2130903178;
    public static final int update_app_menu = 2130903179;
    public static final int update_dialog = 2130903180;
    public static final int webview_simple = 2130903181;
    /**
     * This xl_dialog and R$style.xl_dialog share a name but are different constants, 2130903182
     * and 2131230725.
     */
    public static final int xl_dialog = 2130903182;
    public static final int xl_dialog_app_residue = 2130903183;
    /**
     * Last entry: its value is 144 above the first, matching the 145 entries.
     */
    public static final int xl_dialog_with_checkbox = 2130903184;
}
