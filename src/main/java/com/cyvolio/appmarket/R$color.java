/*
 * Assigns each color name a distinct int identifier that other code reads as a constant. The 110
 * fields cover every integer from 2131099648 to 2131099757 exactly once, so the set has no gaps
 * and no duplicates. Fields are declared alphabetically, which does not follow the values, so
 * neighbours in the source are not neighbouring numbers. Each field is a static final int set from
 * a literal, so Java treats it as a compile-time constant: referencing classes get the number
 * copied in when they are built, and the fields can serve as switch case labels.
 */
package com.cyvolio.appmarket;

/**
 * Holds no instance state, so every use goes through the class name, as in R$color.android_white.
 */
public final class R$color {
    /**
     * The thirteen underscore-named fields come first in the source but hold 2131099660 to
     * 2131099672 in scattered order, e.g. this one is 2131099670 while the next, _FF1ea600, is
     * 2131099660.
     */
    public static final int _FF0066FF = 2131099670;
    public static final int _FF1ea600 = 2131099660;
    public static final int _FF288CE4 = 2131099664;
    public static final int _FF333333 = 2131099666;
    public static final int _FF777777 = 2131099665;
    public static final int _FF999999 = 2131099663;
    public static final int _FFC2DDE8 = 2131099671;
    public static final int _FFCCCCCC = 2131099661;
    public static final int _FFDCDCDC = 2131099669;
    public static final int _FFF7F7F7 = 2131099667;
    public static final int _FFFAFAFA = 2131099668;
    public static final int _FFFE8A1B = 2131099662;
    public static final int _FFFFFFFF = 2131099672;
    /**
     * The ten android_ fields fill the bottom of the range, 2131099648 to 2131099657, and
     * android_white, declared last of them, holds the lowest value.
     */
    public static final int android_black = 2131099650;
    public static final int android_blue = 2131099655;
    public static final int android_dark_blue = 2131099653;
    public static final int android_download = 2131099652;
    public static final int android_gray = 2131099651;
    public static final int android_green = 2131099656;
    public static final int android_light_blue = 2131099649;
    public static final int android_red = 2131099654;
    public static final int android_transparent = 2131099657;
    public static final int android_white = 2131099648;
    /**
     * The item_ fields below take 2131099673 to 2131099686 except 2131099675, which this field
     * holds.
     */
    public static final int apk_item_size_color = 2131099675;
    /**
     * These five app_process_top_ fields fill 2131099732 to 2131099736, and the layout entry,
     * declared third, holds the lowest of them.
     */
    public static final int app_process_top__progress_first_bkg = 2131099733;
    public static final int app_process_top__progress_second_bkg = 2131099734;
    public static final int app_process_top_layout_bkg = 2131099732;
    public static final int app_process_top_process_bkg = 2131099735;
    public static final int app_process_top_process_text_color = 2131099736;
    /**
     * hover is declared first yet holds the higher value, 2131099700 against 2131099699, so
     * pairing these by name rather than by arithmetic on the numbers keeps lookups right.
     */
    public static final int homepage_tab_btn_hover = 2131099700;
    public static final int homepage_tab_btn_normal = 2131099699;
    public static final int item_descript_color = 2131099681;
    public static final int item_download_size_color = 2131099676;
    public static final int item_download_speed = 2131099677;
    public static final int item_downloadtime_color = 2131099680;
    public static final int item_flag_color = 2131099684;
    public static final int item_new_version_color = 2131099679;
    public static final int item_right_opera_color = 2131099682;
    public static final int item_save_size_color = 2131099683;
    public static final int item_size_color = 2131099674;
    public static final int item_size_color_with_line = 2131099686;
    public static final int item_state_color = 2131099685;
    public static final int item_title_color = 2131099673;
    public static final int item_version_color = 2131099678;
    public static final int kankan_list_item_hover = 2131099709;
    public static final int kankan_list_item_normal = 2131099710;
    public static final int logout_exit_background_hover = 2131099719;
    public static final int logout_exit_background_normal = 2131099718;
    public static final int menu_divide_line = 2131099698;
    public static final int menu_item_hovr = 2131099697;
    public static final int menu_item_normal = 2131099696;
    /**
     * The eleven mobile_examination_ fields fill 2131099739 to 2131099749, with top_bkg_good at
     * the lowest and item_click_into_subpage at the highest.
     */
    public static final int mobile_examination_detail_item_color = 2131099745;
    public static final int mobile_examination_detail_item_divider_color = 2131099746;
    public static final int mobile_examination_detail_item_left_textColor = 2131099743;
    public static final int mobile_examination_detail_item_right_textColor = 2131099744;
    public static final int mobile_examination_item_click_into_subpage = 2131099749;
    public static final int mobile_examination_item_divide_color = 2131099742;
    public static final int mobile_examination_item_state_textColor = 2131099748;
    public static final int mobile_examination_item_title_textColor = 2131099747;
    public static final int mobile_examination_top_bkg_bad = 2131099741;
    public static final int mobile_examination_top_bkg_common = 2131099740;
    public static final int mobile_examination_top_bkg_good = 2131099739;
    /**
     * The mobile_optimize_ fields take 2131099721 to 2131099731 plus 2131099737 and 2131099738
     * (the two process_ entries); the app_process_top_ fields sit in the gap between.
     */
    public static final int mobile_optimize_buttom_btn_bkg_hover = 2131099722;
    public static final int mobile_optimize_buttom_btn_bkg_normal = 2131099721;
    public static final int mobile_optimize_buttom_clear_bkg_hover = 2131099728;
    public static final int mobile_optimize_buttom_clear_bkg_normal = 2131099727;
    public static final int mobile_optimize_cache_clean_done = 2131099731;
    public static final int mobile_optimize_cache_no_clean = 2131099730;
    public static final int mobile_optimize_clean_done = 2131099723;
    public static final int mobile_optimize_list_head_bkg = 2131099729;
    public static final int mobile_optimize_process_clean_dived = 2131099738;
    public static final int mobile_optimize_process_list_head_bkg = 2131099737;
    public static final int mobile_optimize_scan_bkg = 2131099724;
    public static final int mobile_optimize_top_progress = 2131099726;
    public static final int mobile_optimize_top_text_bkg = 2131099725;
    public static final int notification_text = 2131099695;
    /**
     * The five overflow_menu_ fields fill 2131099711 to 2131099715, with the two text colours
     * lowest though they are declared after the backgrounds.
     */
    public static final int overflow_menu_item_background = 2131099713;
    public static final int overflow_menu_item_background_hover = 2131099714;
    public static final int overflow_menu_item_divide = 2131099715;
    public static final int overflow_menu_text_color = 2131099711;
    public static final int overflow_menu_text_color_hover = 2131099712;
    public static final int register_send_sms_again = 2131099716;
    public static final int register_send_sms_normal = 2131099717;
    /**
     * hover again sits below normal, 2131099658 against 2131099659, the reverse of the order seen
     * for homepage_tab_btn_.
     */
    public static final int setting_item_hover = 2131099658;
    public static final int setting_item_normal = 2131099659;
    public static final int setting_title_text_color = 2131099720;
    /**
     * The six tab_tool_item_ fields fill 2131099750 to 2131099755, and in each pair normal holds
     * the lower value, e.g. download normal 2131099750 and hover 2131099751.
     */
    public static final int tab_tool_item_download_hover = 2131099751;
    public static final int tab_tool_item_download_normal = 2131099750;
    public static final int tab_tool_item_mobile_examination_hover = 2131099753;
    public static final int tab_tool_item_mobile_examination_normal = 2131099752;
    public static final int tab_tool_item_transmission_hover = 2131099755;
    public static final int tab_tool_item_transmission_normal = 2131099754;
    /**
     * The topic_ fields fill 2131099701 to 2131099708, each hover one above its plain name, e.g.
     * topic_game 2131099701 and topic_game_hover 2131099702.
     */
    public static final int topic_game = 2131099701;
    public static final int topic_game_hover = 2131099702;
    public static final int topic_read = 2131099705;
    public static final int topic_read_hover = 2131099706;
    public static final int topic_soft = 2131099703;
    public static final int topic_soft_hover = 2131099704;
    public static final int topic_support = 2131099707;
    public static final int topic_support_hover = 2131099708;
    /**
     * Holds the top of the whole range, 2131099757, while the field after it is one lower.
     */
    public static final int umeng_fb_color_btn_normal = 2131099757;
    public static final int umeng_fb_color_btn_pressed = 2131099756;
    /**
     * The eight xl_dlg_ fields fill 2131099687 to 2131099694, with xl_dlg_bg lowest and the button
     * colours highest.
     */
    public static final int xl_dlg_bg = 2131099687;
    public static final int xl_dlg_btn_hover = 2131099694;
    public static final int xl_dlg_btn_normal = 2131099693;
    public static final int xl_dlg_msg = 2131099690;
    public static final int xl_dlg_msg_ex = 2131099691;
    public static final int xl_dlg_msg_split = 2131099692;
    public static final int xl_dlg_title = 2131099688;
    public static final int xl_dlg_title_split_background = 2131099689;
}
