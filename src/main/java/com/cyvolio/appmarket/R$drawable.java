/*
 * Gives each drawable name a distinct int identifier that other code reads as a constant. The 305
 * fields cover every integer from 2130837504 to 2130837808 exactly once. Most are declared
 * alphabetically with values rising by one, from about_dimension_code at 2130837504 to
 * xl_dlg_btn_selector at 2130837793. The underscore-named fields at the top and the update_btn_
 * fields at the end break that pattern and take the values above it. Each field is a compile-time
 * constant, so referencing classes get the number copied in when they are built and may use it as
 * a switch case label.
 */
package com.cyvolio.appmarket;

public final class R$drawable {
    /**
     * The eleven underscore-named fields are declared first but hold 2130837794 to 2130837804,
     * just past xl_dlg_btn_selector, in an order unrelated to the source; this one is 2130837798,
     * while _FFDCDCDC holds the lowest.
     */
    public static final int _00FFFFFF = 2130837798;
    public static final int _80288CE4 = 2130837800;
    public static final int _804CBD43 = 2130837802;
    public static final int _80FC7617 = 2130837804;
    public static final int _FF000000 = 2130837796;
    /**
     * _FF288CE4, _FFDCDCDC and _FFFAFAFA also exist in R$color with other values (2131099664,
     * 2131099669, 2131099668), so the class a name is read through decides the number.
     */
    public static final int _FF288CE4 = 2130837799;
    public static final int _FF4CBD43 = 2130837801;
    public static final int _FFDCDCDC = 2130837794;
    public static final int _FFFAFAFA = 2130837795;
    public static final int _FFFC7617 = 2130837803;
    public static final int _FFFF0000 = 2130837797;
    /**
     * Starts the alphabetical run: through xl_dlg_btn_selector each value is one more than the
     * field before it, so a field equals 2130837504 plus how many fields come before it in the
     * run; check01 comes 24 fields later, giving 2130837528.
     */
    public static final int about_dimension_code = 2130837504;
    public static final int apkfile_broken = 2130837505;
    public static final int apkfile_zip = 2130837506;
    /**
     * The hover, normal and selector fields that share a stem take three consecutive values in
     * alphabetical order, here 2130837507 to 2130837509; app_detail_uninstall_ below does the same
     * with 2130837511 to 2130837513.
     */
    public static final int app_detail_delete_hover = 2130837507;
    public static final int app_detail_delete_normal = 2130837508;
    public static final int app_detail_delete_selector = 2130837509;
    public static final int app_detail_download_icon = 2130837510;
    public static final int app_detail_uninstall_hover = 2130837511;
    public static final int app_detail_uninstall_normal = 2130837512;
    public static final int app_detail_uninstall_selector = 2130837513;
    public static final int app_installing = 2130837514;
    public static final int app_item_default_icon = 2130837515;
    public static final int app_item_recommend_flag_icon_blue = 2130837516;
    public static final int app_item_recommend_flag_icon_red = 2130837517;
    public static final int app_list_item_selector = 2130837518;
    public static final int app_mobile_optimize_btn_seletor = 2130837519;
    public static final int app_mobile_optimize_clear_btn_seletor = 2130837520;
    public static final int app_mobile_optimize_progress_drawable = 2130837521;
    public static final int app_process_top_progress_drawable = 2130837522;
    public static final int app_tab_click_selector = 2130837523;
    public static final int badager = 2130837524;
    public static final int boot_figure_text_background = 2130837525;
    public static final int cancel = 2130837526;
    public static final int cancel_disable = 2130837527;
    /**
     * check01 to check03 hold 2130837528 to 2130837530, so suffix n maps to 2130837527 + n.
     */
    public static final int check01 = 2130837528;
    public static final int check02 = 2130837529;
    public static final int check03 = 2130837530;
    public static final int classify_item_default_icon = 2130837531;
    public static final int classify_top_default = 2130837532;
    /**
     * The fourteen clean_ani fields have suffixes rising by 2 while values rise by 1, so suffix n
     * maps to 2130837533 + n/2 - 1; clean_ani0010 gives 2130837533 + 5 - 1 = 2130837537, and
     * clean_ani0028 gives 2130837546.
     */
    public static final int clean_ani0002 = 2130837533;
    public static final int clean_ani0004 = 2130837534;
    public static final int clean_ani0006 = 2130837535;
    public static final int clean_ani0008 = 2130837536;
    public static final int clean_ani0010 = 2130837537;
    public static final int clean_ani0012 = 2130837538;
    public static final int clean_ani0014 = 2130837539;
    public static final int clean_ani0016 = 2130837540;
    public static final int clean_ani0018 = 2130837541;
    public static final int clean_ani0020 = 2130837542;
    public static final int clean_ani0022 = 2130837543;
    public static final int clean_ani0024 = 2130837544;
    public static final int clean_ani0026 = 2130837545;
    public static final int clean_ani0028 = 2130837546;
    public static final int comment_entry_disabled = 2130837547;
    public static final int comment_entry_hover = 2130837548;
    public static final int comment_entry_normal = 2130837549;
    public static final int comment_entry_selector = 2130837550;
    public static final int comment_rating_bar = 2130837551;
    public static final int comment_star_all = 2130837552;
    public static final int comment_star_empty = 2130837553;
    public static final int comment_submit_hover = 2130837554;
    public static final int comment_submit_normal = 2130837555;
    public static final int comment_submit_selector = 2130837556;
    public static final int common_btn_edit_disabled = 2130837557;
    public static final int common_button_edit_focus_normal = 2130837558;
    public static final int common_button_edit_focus_press = 2130837559;
    public static final int common_button_edit_normal = 2130837560;
    public static final int common_button_edit_press = 2130837561;
    public static final int common_edit_focus_selector = 2130837562;
    public static final int common_edit_normal_selector = 2130837563;
    public static final int common_edittext_selector = 2130837564;
    public static final int common_search_selector = 2130837565;
    public static final int common_title_backbtn_selector = 2130837566;
    public static final int common_title_left_icon = 2130837567;
    public static final int common_title_left_icon_contain_back = 2130837568;
    public static final int common_title_left_icon_contain_back_hover = 2130837569;
    public static final int common_title_search = 2130837570;
    public static final int common_title_search_hover = 2130837571;
    public static final int custom_toast_background = 2130837572;
    public static final int custom_toast_icon = 2130837573;
    public static final int defaultimage_appdetail = 2130837574;
    public static final int delete = 2130837575;
    /**
     * diamondvip_01 to diamondvip_07 hold 2130837576 to 2130837582, so suffix n maps to 2130837575
     * + n; diamondvip_04 gives 2130837579.
     */
    public static final int diamondvip_01 = 2130837576;
    public static final int diamondvip_02 = 2130837577;
    public static final int diamondvip_03 = 2130837578;
    public static final int diamondvip_04 = 2130837579;
    public static final int diamondvip_05 = 2130837580;
    public static final int diamondvip_06 = 2130837581;
    public static final int diamondvip_07 = 2130837582;
    public static final int dlg_checkbox_false = 2130837583;
    public static final int dlg_checkbox_true = 2130837584;
    public static final int download = 2130837585;
    public static final int download_no_task = 2130837586;
    public static final int download_progressbar_drawable = 2130837587;
    public static final int download_progressbar_drawable2 = 2130837588;
    public static final int download_progressbar_drawable_pause = 2130837589;
    public static final int download_progressbar_pause_drawable = 2130837590;
    public static final int editbox_focus = 2130837591;
    public static final int editbox_normal = 2130837592;
    public static final int enter = 2130837593;
    public static final int file_type_icon_music = 2130837594;
    public static final int filetransfer_nofile = 2130837595;
    public static final int floatwindow_bg = 2130837596;
    public static final int floatwindow_bird = 2130837597;
    public static final int floatwindow_bottom_bar = 2130837598;
    /**
     * R$anim.floatwindow_clean has the same name but the value 2130968576, so the two are never
     * interchangeable.
     */
    public static final int floatwindow_clean = 2130837599;
    public static final int floatwindow_clean_bg = 2130837600;
    public static final int floatwindow_popup_delete_process = 2130837601;
    public static final int hold_down = 2130837602;
    public static final int hold_up = 2130837603;
    public static final int homepage_scroll_default = 2130837604;
    public static final int homepage_topic_big_game = 2130837605;
    public static final int homepage_topic_essential_background_selector = 2130837606;
    public static final int homepage_topic_essential_icon = 2130837607;
    public static final int homepage_topic_game_background_selector = 2130837608;
    public static final int homepage_topic_game_icon = 2130837609;
    public static final int homepage_topic_read_background_selector = 2130837610;
    public static final int homepage_topic_read_icon = 2130837611;
    public static final int homepage_topic_software_background_selector = 2130837612;
    public static final int homepage_topic_software_icon = 2130837613;
    public static final int homepage_topic_video_icon = 2130837614;
    public static final int ic_action_search = 2130837615;
    public static final int ic_clean_shortcut = 2130837616;
    public static final int ic_launcher = 2130837617;
    public static final int install = 2130837618;
    public static final int kankan_detail_cache_image = 2130837619;
    public static final int kankan_detail_play_image = 2130837620;
    public static final int kankan_history = 2130837621;
    public static final int kankan_history_hover = 2130837622;
    public static final int kankan_install_image = 2130837623;
    public static final int kankan_item_image_default = 2130837624;
    public static final int kankan_list_item_selector = 2130837625;
    public static final int kankan_page_control_selector = 2130837626;
    public static final int kankan_scroll_image_default = 2130837627;
    public static final int kankan_title_history_selector = 2130837628;
    public static final int list_item_background_hover = 2130837629;
    public static final int list_item_background_normal = 2130837630;
    public static final int list_item_divider = 2130837631;
    /**
     * load01_n to load04_n hold 2130837632 to 2130837635, so suffix n maps to 2130837631 + n.
     */
    public static final int load01_n = 2130837632;
    public static final int load02_n = 2130837633;
    public static final int load03_n = 2130837634;
    public static final int load04_n = 2130837635;
    public static final int loading_fail_btn_hover = 2130837636;
    public static final int loading_fail_btn_normal = 2130837637;
    public static final int loading_fail_btn_selector = 2130837638;
    public static final int loading_fail_icon = 2130837639;
    public static final int login_input_background_selector = 2130837640;
    public static final int login_member_center_icon_background = 2130837641;
    public static final int login_tips_popwindow_background = 2130837642;
    public static final int logout_exit_background_selector = 2130837643;
    public static final int main_start_up = 2130837644;
    public static final int manager_rotate_dynamic_efficiency_layer = 2130837645;
    public static final int manager_sphere_area = 2130837646;
    public static final int manager_sphere_area_breath_bg = 2130837647;
    public static final int manager_update_oneclick_normal = 2130837648;
    public static final int member_avator = 2130837649;
    public static final int member_bg = 2130837650;
    public static final int member_default_avator = 2130837651;
    public static final int member_info_exper_explain_icon = 2130837652;
    public static final int member_userinfo_download = 2130837653;
    public static final int member_userinfo_exp = 2130837654;
    public static final int member_userinfo_highspeed = 2130837655;
    public static final int member_userinfo_progressbar = 2130837656;
    public static final int menu_icon_about = 2130837657;
    public static final int menu_icon_feedback = 2130837658;
    public static final int menu_icon_quit = 2130837659;
    public static final int menu_icon_setting = 2130837660;
    public static final int menu_icon_update = 2130837661;
    public static final int menu_item_selector = 2130837662;
    public static final int mobile_examination_apk_icon = 2130837663;
    public static final int mobile_examination_app_cache_icon = 2130837664;
    public static final int mobile_examination_bigfile_icon = 2130837665;
    public static final int mobile_examination_garbage_icon = 2130837666;
    public static final int mobile_examination_item_scan_icon = 2130837667;
    public static final int mobile_examination_process_icon = 2130837668;
    public static final int mobile_examination_residue_icon = 2130837669;
    public static final int mobile_item_detail_hiding = 2130837670;
    public static final int mobile_item_detail_showing = 2130837671;
    public static final int mobile_optimize_cache_clean_done = 2130837672;
    public static final int mobile_optimize_cache_no_clean = 2130837673;
    public static final int mobile_optimize_clean_done = 2130837674;
    public static final int mobile_optimize_finish_icon = 2130837675;
    public static final int mobile_optimize_no_need_clean = 2130837676;
    public static final int mobile_optimize_scan_radar = 2130837677;
    public static final int mobile_optimize_slipbutton_off = 2130837678;
    public static final int mobile_optimize_slipbutton_on = 2130837679;
    public static final int msg_icon = 2130837680;
    public static final int my_rating_bar = 2130837681;
    public static final int no_update_app = 2130837682;
    public static final int oneclick_update = 2130837683;
    public static final int oneclick_update_disable = 2130837684;
    public static final int open = 2130837685;
    public static final int overflow_menu = 2130837686;
    public static final int overflow_menu_hover = 2130837687;
    public static final int overflow_menu_selector = 2130837688;
    /**
     * The three page_control_point_ fields take 2130837689 to 2130837691, with
     * page_control_selector right after at 2130837692.
     */
    public static final int page_control_point_blue = 2130837689;
    public static final int page_control_point_gray = 2130837690;
    public static final int page_control_point_white = 2130837691;
    public static final int page_control_selector = 2130837692;
    public static final int pause = 2130837693;
    public static final int pc_connect_image = 2130837694;
    public static final int pctransfer_apk = 2130837695;
    public static final int pctransfer_doc = 2130837696;
    public static final int pctransfer_folder = 2130837697;
    public static final int pctransfer_music = 2130837698;
    public static final int pctransfer_other = 2130837699;
    public static final int pctransfer_picture = 2130837700;
    public static final int pctransfer_video = 2130837701;
    /**
     * platinum1 to platinum7 hold 2130837702 to 2130837708, so suffix n maps to 2130837701 + n;
     * platinum5 gives 2130837706.
     */
    public static final int platinum1 = 2130837702;
    public static final int platinum2 = 2130837703;
    public static final int platinum3 = 2130837704;
    public static final int platinum4 = 2130837705;
    public static final int platinum5 = 2130837706;
    public static final int platinum6 = 2130837707;
    public static final int platinum7 = 2130837708;
    public static final int register_secret_appear = 2130837709;
    public static final int register_secret_disappear = 2130837710;
    public static final int ringtone = 2130837711;
    public static final int search_delete = 2130837712;
    public static final int search_item_history = 2130837713;
    public static final int search_item_match = 2130837714;
    /**
     * The four setting_switch_ fields take 2130837715 to 2130837718 in the order off, off_dis, on,
     * on_dis, which is plain alphabetical order.
     */
    public static final int setting_switch_off = 2130837715;
    public static final int setting_switch_off_dis = 2130837716;
    public static final int setting_switch_on = 2130837717;
    public static final int setting_switch_on_dis = 2130837718;
    /**
     * The sixteen shortcut_ani fields follow the clean_ani pattern with a different base: suffix n
     * maps to 2130837719 + n/2 - 1, so shortcut_ani0032 gives 2130837719 + 16 - 1 = 2130837734.
     */
    public static final int shortcut_ani0002 = 2130837719;
    public static final int shortcut_ani0004 = 2130837720;
    public static final int shortcut_ani0006 = 2130837721;
    public static final int shortcut_ani0008 = 2130837722;
    public static final int shortcut_ani0010 = 2130837723;
    public static final int shortcut_ani0012 = 2130837724;
    public static final int shortcut_ani0014 = 2130837725;
    public static final int shortcut_ani0016 = 2130837726;
    public static final int shortcut_ani0018 = 2130837727;
    public static final int shortcut_ani0020 = 2130837728;
    public static final int shortcut_ani0022 = 2130837729;
    public static final int shortcut_ani0024 = 2130837730;
    public static final int shortcut_ani0026 = 2130837731;
    public static final int shortcut_ani0028 = 2130837732;
    public static final int shortcut_ani0030 = 2130837733;
    public static final int shortcut_ani0032 = 2130837734;
    public static final int shortcut_clean = 2130837735;
    public static final int shortcut_onekey_cover = 2130837736;
    public static final int star_all = 2130837737;
    public static final int star_empty = 2130837738;
    public static final int star_half = 2130837739;
    public static final int tab_click_selector = 2130837740;
    /**
     * The classify, download, homepage and manager triples each run plain, hover, selector, e.g.
     * 2130837741 to 2130837743, so the selector is highest in each.
     */
    public static final int tab_icon_classify = 2130837741;
    public static final int tab_icon_classify_hover = 2130837742;
    public static final int tab_icon_classify_selector = 2130837743;
    public static final int tab_icon_download = 2130837744;
    public static final int tab_icon_download_hover = 2130837745;
    public static final int tab_icon_download_selector = 2130837746;
    public static final int tab_icon_homepage = 2130837747;
    public static final int tab_icon_homepage_hover = 2130837748;
    public static final int tab_icon_homepage_selector = 2130837749;
    public static final int tab_icon_manager = 2130837750;
    public static final int tab_icon_manager_hover = 2130837751;
    public static final int tab_icon_manager_selector = 2130837752;
    /**
     * Breaks the triple pattern: tool_selector sorts before tools_hover and tools_normal, so here
     * the selector holds the lowest of the three, 2130837753, against 2130837754 and 2130837755.
     */
    public static final int tab_icon_tool_selector = 2130837753;
    public static final int tab_icon_tools_hover = 2130837754;
    public static final int tab_icon_tools_normal = 2130837755;
    public static final int tab_manage_oneclick_update_selector = 2130837756;
    public static final int tab_tool_download_icon = 2130837757;
    public static final int tab_tool_item_download_selector = 2130837758;
    public static final int tab_tool_item_mobile_examination_selector = 2130837759;
    public static final int tab_tool_item_transmission_selector = 2130837760;
    public static final int tab_tool_mobile_examination_icon = 2130837761;
    public static final int tab_tool_transmission_icon = 2130837762;
    public static final int tab_widget = 2130837763;
    public static final int topic_letf_bottom_background_hover = 2130837764;
    public static final int topic_letf_bottom_background_normal = 2130837765;
    public static final int total_saved_tag = 2130837766;
    public static final int umeng_common_gradient_green = 2130837767;
    public static final int umeng_common_gradient_orange = 2130837768;
    public static final int umeng_common_gradient_red = 2130837769;
    public static final int umeng_fb_btn_bg_selector = 2130837770;
    public static final int umeng_fb_gradient_green = 2130837771;
    public static final int umeng_fb_gradient_orange = 2130837772;
    public static final int umeng_fb_gray_frame = 2130837773;
    public static final int umeng_fb_reply_left_bg = 2130837774;
    public static final int umeng_fb_reply_right_bg = 2130837775;
    public static final int umeng_fb_statusbar_icon = 2130837776;
    public static final int uninstall = 2130837777;
    public static final int upgrade = 2130837778;
    /**
     * upgrade_vip0 to upgrade_vip7 hold 2130837779 to 2130837786, so suffix n maps to 2130837779 +
     * n; upgrade_vip3 gives 2130837782.
     */
    public static final int upgrade_vip0 = 2130837779;
    public static final int upgrade_vip1 = 2130837780;
    public static final int upgrade_vip2 = 2130837781;
    public static final int upgrade_vip3 = 2130837782;
    public static final int upgrade_vip4 = 2130837783;
    public static final int upgrade_vip5 = 2130837784;
    public static final int upgrade_vip6 = 2130837785;
    public static final int upgrade_vip7 = 2130837786;
    public static final int verify_animation = 2130837787;
    public static final int vip_0 = 2130837788;
    public static final int vip_speed_up = 2130837789;
    public static final int webview_detail_download_selector = 2130837790;
    public static final int webview_detail_install_selector = 2130837791;
    public static final int webview_detail_update_selector = 2130837792;
    /**
     * Ends the alphabetical run at 2130837793; the next value, 2130837794, belongs to _FFDCDCDC
     * near the top of the class.
     */
    public static final int xl_dlg_btn_selector = 2130837793;
    /**
     * The four update_btn_ fields sit after the run and hold 2130837805 to 2130837808, but normal
     * and press are swapped against declared order (normal 2130837808, press 2130837807), so
     * inferring a value from its place in the source gives the wrong one.
     */
    public static final int update_btn_disable = 2130837805;
    public static final int update_btn_focus = 2130837806;
    public static final int update_btn_normal = 2130837808;
    public static final int update_btn_press = 2130837807;
}
