/*
 * Gives each string resource of the com.cyvolio.appmarket package a fixed int identifier, one
 * public static final int field per name, with no methods and no changing state. An identifier is
 * not the text itself: Android's Resources.getString(int) or Context.getString(int) turns it into
 * the string for the current locale and configuration. Every field is a compile-time constant, so
 * javac copies its value into each class that reads it. A changed value therefore reaches only
 * code that is compiled again with it.
 */
package com.cyvolio.appmarket;

/**
 * The class is final and holds only static fields, so it cannot be subclassed and an instance
 * would carry nothing; callers read fields through the class name, as in R$string.app_name. Every
 * value below shares the high half 0x7f07 and differs only in the low 16 bits, which run from
 * 0x0000 to 0x01e6.
 */
public final class R$string {
	/**
	 * Fields are listed mostly in character-code order of their names, not by value. Details_Page
	 * comes first, yet its 0x7f0700d8 is one above Event_Details_Page's 0x7f0700d7. Never derive a
	 * related id by adding to or subtracting from another; always name the field.
	 */
	public static final int Details_Page=0x7f0700d8;
	public static final int Event_Details_Page=0x7f0700d7;
	/**
	 * _download sorts after the capitalised names and before about because the underscore's
	 * character code, 95, falls between the upper-case letters (65 to 90) and the lower-case ones
	 * (97 to 122).
	 */
	public static final int _download=0x7f07008e;
	/**
	 * Logs and exception messages print these ids in decimal. 0x7f070000 is 2131165184, so about,
	 * at 0x7f0700b0 (176 more), appears as 2131165360. Converting a logged number back to hex is
	 * the quickest way to find its field here.
	 */
	public static final int about=0x7f0700b0;
	public static final int about_current_version=0x7f0700ee;
	public static final int about_title=0x7f0700ed;
	public static final int about_web=0x7f0700ef;
	/**
	 * In the about_ group the labels and their _content partners interleave: about_web,
	 * about_weibo and about_weixin take 0xef, 0xf0 and 0xf1, and the _content ids follow as 0xf2,
	 * 0xf3 and 0xf4. Each _content id is three above its label's, a spacing that nothing in the
	 * code enforces.
	 */
	public static final int about_web_content=0x7f0700f2;
	public static final int about_weibo=0x7f0700f0;
	public static final int about_weibo_content=0x7f0700f3;
	public static final int about_weixin=0x7f0700f1;
	public static final int about_weixin_content=0x7f0700f4;
	/**
	 * The four alarm_install_supportApp_ ids run title 0xd3, msg 0xd4, cancel 0xd5, confirm 0xd6
	 * by value, while the listing puts cancel first. Here too alphabetical and numeric order part
	 * ways.
	 */
	public static final int alarm_install_supportApp_cancel=0x7f0700d5;
	public static final int alarm_install_supportApp_confirm=0x7f0700d6;
	public static final int alarm_install_supportApp_msg=0x7f0700d4;
	public static final int alarm_install_supportApp_title=0x7f0700d3;
	public static final int apk_not_exist=0x7f07007c;
	/**
	 * appResidue holds 0x7f070000, the smallest value in the class. Together with appWhitelist,
	 * image_description, channelId, channelName, productId and app_name it fills the first seven
	 * low values, 0x00 to 0x06, in that order.
	 */
	public static final int appResidue=0x7f070000;
	public static final int appWhitelist=0x7f070001;
	/**
	 * none (0x1d1) is listed before noneed (0x1d0) yet is one higher. The app_bigfile_cleanup_
	 * pair just below shows the same inversion, with none at 0x1ca and noneed at 0x1c9.
	 */
	public static final int app_apkfile_cleanup_none=0x7f0701d1;
	public static final int app_apkfile_cleanup_noneed=0x7f0701d0;
	public static final int app_bigfile_cleanup_none=0x7f0701ca;
	public static final int app_bigfile_cleanup_noneed=0x7f0701c9;
	/**
	 * The app_cache_cleanup_ ids fall into two separate runs. title, guide_word,
	 * progress_cleanable_size and finish take 0x187 to 0x18a, and the rest take 0x1ad to 0x1b5, so
	 * the prefix alone says nothing about where a field's value lies.
	 */
	public static final int app_cache_cleanup_btn_clear=0x7f0701ad;
	public static final int app_cache_cleanup_clean=0x7f0701b5;
	public static final int app_cache_cleanup_cleaning=0x7f0701b2;
	public static final int app_cache_cleanup_decribute_free=0x7f0701b1;
	public static final int app_cache_cleanup_decribute_total=0x7f0701b0;
	public static final int app_cache_cleanup_finish=0x7f07018a;
	public static final int app_cache_cleanup_guide_word=0x7f070188;
	public static final int app_cache_cleanup_none=0x7f0701b3;
	public static final int app_cache_cleanup_noneed=0x7f0701b4;
	public static final int app_cache_cleanup_now_scan=0x7f0701af;
	public static final int app_cache_cleanup_progress_cleanable_size=0x7f070189;
	public static final int app_cache_cleanup_title=0x7f070187;
	public static final int app_cache_cleanup_top_title=0x7f0701ae;
	public static final int app_installing=0x7f070090;
	/**
	 * app_name and app_old_name are two separate keys, 0x7f070006 and 0x7f070007. Switching which
	 * field a caller passes changes only which entry gets looked up; the text behind either one is
	 * not held in this class.
	 */
	public static final int app_name=0x7f070006;
	public static final int app_old_name=0x7f070007;
	/**
	 * Renaming any field here breaks every Java reference to it at compile time. Changing only its
	 * value compiles silently but leaves stale inlined copies in any class that is not recompiled.
	 */
	public static final int app_process_cleanup_add_default=0x7f0701ab;
	public static final int app_process_cleanup_btn_clear=0x7f0701a4;
	public static final int app_process_cleanup_can_free_memory=0x7f0701a0;
	public static final int app_process_cleanup_cleaning=0x7f0701a7;
	public static final int app_process_cleanup_decribute_free=0x7f0701a1;
	public static final int app_process_cleanup_decribute_has_memory=0x7f0701a3;
	public static final int app_process_cleanup_decribute_used_memory=0x7f0701a2;
	public static final int app_process_cleanup_default_clean=0x7f0701aa;
	public static final int app_process_cleanup_none=0x7f0701a5;
	public static final int app_process_cleanup_noneed=0x7f0701a6;
	public static final int app_process_cleanup_remove_default=0x7f0701ac;
	public static final int app_process_cleanup_system=0x7f07019d;
	public static final int app_process_cleanup_title=0x7f07019f;
	public static final int app_process_cleanup_to_not_clean=0x7f0701a9;
	public static final int app_process_cleanup_top_memory_text=0x7f0701a8;
	public static final int app_process_cleanup_user=0x7f07019e;
	public static final int app_residue_activity_title=0x7f07019b;
	public static final int app_residue_alarm_choose_first=0x7f07019c;
	public static final int app_residue_cleanup_noneed=0x7f0701b6;
	public static final int app_residue_dlg_clear=0x7f070198;
	public static final int app_residue_dlg_finish_tips=0x7f070199;
	public static final int app_residue_dlg_more=0x7f070197;
	public static final int app_residue_dlg_msg=0x7f070194;
	public static final int app_residue_dlg_msg_1=0x7f070195;
	public static final int app_residue_dlg_msg_2=0x7f070196;
	public static final int app_residue_dlg_title=0x7f070193;
	public static final int app_residue_dlg_title_clean=0x7f07019a;
	public static final int app_uninstall_cleanup_finish=0x7f07018d;
	public static final int app_uninstall_cleanup_guide_word=0x7f07018c;
	public static final int app_uninstall_cleanup_title=0x7f07018b;
	/**
	 * The single_ and mul_ variants are distinct ids: 0xce and 0xd0 are the single title and
	 * content, and 0xcf, 0xd1 and 0xd2 are the multiple-app title, head and tail. Picking a
	 * variant means choosing a field, never applying an offset.
	 */
	public static final int app_update_alarm_mul_app_content_head=0x7f0700d1;
	public static final int app_update_alarm_mul_app_content_tail=0x7f0700d2;
	public static final int app_update_alarm_mul_app_title=0x7f0700cf;
	public static final int app_update_alarm_single_app_content=0x7f0700d0;
	public static final int app_update_alarm_single_app_title=0x7f0700ce;
	public static final int appdetail_title=0x7f07008c;
	public static final int big_mobile_game=0x7f070046;
	public static final int blank=0x7f0700c5;
	public static final int blank2=0x7f0700c6;
	public static final int cancel=0x7f070066;
	/**
	 * channelId, channelName and productId are string resources like every other field here. The
	 * field is only the key (channelId is 0x7f070003), and the configured text is obtained at run
	 * time through getString(int).
	 */
	public static final int channelId=0x7f070003;
	public static final int channelName=0x7f070004;
	public static final int check_update=0x7f070093;
	public static final int choice=0x7f070042;
	public static final int classify=0x7f07004a;
	public static final int classify_hot=0x7f07004b;
	public static final int classify_new=0x7f07004c;
	public static final int clear_cache_tips=0x7f070092;
	public static final int common_title=0x7f070014;
	public static final int conflict_dlg_left_btn=0x7f0700c0;
	public static final int conflict_dlg_message=0x7f0700be;
	public static final int conflict_dlg_message_update=0x7f0700bf;
	public static final int conflict_dlg_right_btn=0x7f0700c1;
	public static final int conflict_dlg_title=0x7f0700bd;
	public static final int connect_network_fail=0x7f07001f;
	public static final int create_download_task_failed=0x7f070067;
	public static final int create_fail=0x7f07007d;
	public static final int createtask_failed=0x7f070022;
	public static final int days=0x7f07015f;
	public static final int default_update_app_name=0x7f0700c7;
	public static final int delete_apk_descr=0x7f0700a5;
	public static final int delete_apk_on_install=0x7f0700a4;
	public static final int delete_finish=0x7f07006d;
	public static final int delete_music_dlg_checkbox_text=0x7f07011c;
	public static final int delete_music_dlg_msg=0x7f07011b;
	public static final int delete_music_dlg_title=0x7f07011a;
	public static final int delete_transferfile_dlg_checkbox_text=0x7f07011f;
	public static final int delete_transferfile_dlg_msg=0x7f07011e;
	public static final int delete_transferfile_dlg_title=0x7f07011d;
	public static final int deletetask_failed=0x7f070023;
	public static final int deng=0x7f0700cc;
	public static final int diamond_experience=0x7f070159;
	public static final int diamond_tips=0x7f07015d;
	public static final int diamond_tips2=0x7f07015e;
	public static final int disk_space_not_enough=0x7f070079;
	public static final int disk_space_not_enough_suggest=0x7f07007e;
	/**
	 * An int from this class carries no resource type. Passing download where a layout or drawable
	 * id is expected compiles without complaint, so the compiler gives no protection against
	 * mixing resource kinds.
	 */
	public static final int download=0x7f070028;
	/**
	 * download_2g3g_tips1, tips1_update, tips2, tips3 and confirm take the consecutive values 0x71
	 * to 0x75. Even so, reach each one through its own field, since no code here ties the group
	 * together.
	 */
	public static final int download_2g3g_confirm=0x7f070075;
	public static final int download_2g3g_tips1=0x7f070071;
	public static final int download_2g3g_tips1_update=0x7f070072;
	public static final int download_2g3g_tips2=0x7f070073;
	public static final int download_2g3g_tips3=0x7f070074;
	public static final int download_failed=0x7f070062;
	public static final int download_finish=0x7f07006b;
	public static final int download_music_tips_failed=0x7f070119;
	public static final int download_music_tips_success=0x7f070118;
	public static final int download_notify_descr=0x7f0700a1;
	public static final int download_page_title=0x7f07005d;
	public static final int download_path=0x7f0700a2;
	public static final int download_retry=0x7f070063;
	public static final int download_sound_notify=0x7f0700a0;
	public static final int download_wifi_descr=0x7f07009f;
	public static final int download_wifi_only=0x7f07009e;
	public static final int downloadcount=0x7f070025;
	public static final int downloaded_dialog=0x7f070068;
	public static final int downloaded_list=0x7f07005f;
	public static final int downloaded_stop_dialog=0x7f070069;
	public static final int downloaded_util_dialog=0x7f07006a;
	public static final int downloading=0x7f070029;
	public static final int downloading_list=0x7f07005e;
	public static final int downloadsize=0x7f070024;
	/**
	 * By value the exit_ ids run tips1 0x17, tips2 0x18, tips_no_task 0x19, tips_has_task 0x1a,
	 * btn1 0x1b and btn2 0x1c. The listing puts the two buttons first even though they hold the
	 * highest values of the group.
	 */
	public static final int exit_btn1=0x7f07001b;
	public static final int exit_btn2=0x7f07001c;
	public static final int exit_login=0x7f07015b;
	public static final int exit_tips1=0x7f070017;
	public static final int exit_tips2=0x7f070018;
	public static final int exit_tips_has_task=0x7f07001a;
	public static final int exit_tips_no_task=0x7f070019;
	public static final int file_path_state=0x7f0700a3;
	public static final int file_transfer_dir=0x7f070009;
	public static final int file_transfer_emptytips=0x7f07000a;
	public static final int file_transfer_emptytips_v=0x7f07000b;
	public static final int fresh_loading=0x7f070049;
	public static final int fresh_loading_fail=0x7f070048;
	public static final int game=0x7f07003d;
	/**
	 * By value these run init, search, stop, finished, from 0x166 to 0x169. The listing follows
	 * the alphabet instead: finished, init, search, stop.
	 */
	public static final int get_running_process_finished=0x7f070169;
	public static final int get_running_process_init=0x7f070166;
	public static final int get_running_process_search=0x7f070167;
	public static final int get_running_process_stop=0x7f070168;
	public static final int get_vip=0x7f07014f;
	public static final int go_on_download=0x7f070060;
	public static final int ignore_update_dlg_checkbox_text=0x7f070101;
	public static final int ignore_update_dlg_msg=0x7f070100;
	public static final int ignore_update_dlg_title=0x7f0700ff;
	public static final int ileagle_url=0x7f07007b;
	public static final int image_description=0x7f070002;
	public static final int install=0x7f07002b;
	public static final int install_app=0x7f07008f;
	public static final int item_update_to=0x7f070033;
	public static final int itemspeed=0x7f070037;
	/**
	 * slash breaks the alphabetical listing, sitting between itemspeed and the kankan_ fields.
	 * kankan_search_edittextview_hint, ranking and the user_ fields further down do the same. Find
	 * a field by searching for its name rather than by where sorted order says it should be.
	 */
	public static final int slash=0x7f070036;
	public static final int kankan_detail_dialog_left_btn=0x7f0700e9;
	public static final int kankan_detail_dialog_msg=0x7f0700e8;
	public static final int kankan_detail_dialog_right_btn=0x7f0700ea;
	public static final int kankan_detail_dialog_title=0x7f0700e7;
	public static final int kankan_detail_install_start=0x7f0700e5;
	public static final int kankan_detail_install_title=0x7f0700e4;
	public static final int kankan_detail_introduce=0x7f0700eb;
	public static final int kankan_detail_type_name=0x7f0700e1;
	public static final int kankan_detail_year=0x7f0700e2;
	public static final int kankan_info_undefine=0x7f0700e6;
	public static final int kankan_install_download_fail=0x7f0700dd;
	public static final int kankan_title_content=0x7f0700d9;
	public static final int kankan_search_edittextview_hint=0x7f0700ec;
	public static final int kankan_install_downloading=0x7f0700dc;
	public static final int kankan_install_first_text=0x7f0700de;
	public static final int kankan_install_second_text=0x7f0700df;
	public static final int kankan_install_state_start=0x7f0700da;
	public static final int kankan_update_state_start=0x7f0700db;
	public static final int kongge=0x7f0700e3;
	public static final int kuan=0x7f0700cd;
	public static final int listitem_loading=0x7f070015;
	public static final int loading_btn=0x7f07003b;
	public static final int loading_fail_alarm_text=0x7f07003a;
	public static final int login_success_earn_point_toast=0x7f070164;
	public static final int login_success_welcome_back=0x7f070160;
	public static final int login_tip_popwindow_text_content=0x7f070161;
	public static final int logout_dialog_confirm=0x7f070163;
	public static final int logout_dialog_content=0x7f070162;
	public static final int main_page_metro_new_task=0x7f070151;
	public static final int manager_install=0x7f070051;
	public static final int manager_no_apps=0x7f070056;
	public static final int manager_no_update_apps=0x7f070057;
	public static final int manager_tab_new=0x7f07004e;
	public static final int manager_tab_uninstall=0x7f07004f;
	public static final int manager_tab_update=0x7f07004d;
	public static final int manager_uninstall=0x7f070052;
	public static final int manager_uninstall_tips=0x7f070054;
	public static final int manager_update_arrow=0x7f070055;
	public static final int manager_upgrade=0x7f070053;
	public static final int manager_version_unknown=0x7f070050;
	public static final int maohao=0x7f0700e0;
	public static final int member_experiece_explain_webview_title=0x7f070165;
	public static final int menu_settings=0x7f070011;
	/**
	 * The mobile_examination_ ids cover 0x16a to 0x182, except mobile_examination_scaning. That
	 * one sits at 0x192, next to mobile_optimize_running (0x18e) and the mobile_optimizing_ ids
	 * (0x18f to 0x191).
	 */
	public static final int mobile_examination_cache_optimize_finish=0x7f07017e;
	public static final int mobile_examination_clean_finish=0x7f07016c;
	public static final int mobile_examination_clean_manually=0x7f070181;
	public static final int mobile_examination_cleanable_size=0x7f07016b;
	public static final int mobile_examination_cleanup_rubbish_size=0x7f07016e;
	public static final int mobile_examination_doing_optimize=0x7f070176;
	public static final int mobile_examination_homepage_title=0x7f07016a;
	public static final int mobile_examination_item_into_alarm=0x7f070182;
	public static final int mobile_examination_one_key_optimize=0x7f070175;
	public static final int mobile_examination_one_more=0x7f070178;
	public static final int mobile_examination_optimizing=0x7f070177;
	public static final int mobile_examination_over=0x7f070179;
	public static final int mobile_examination_process_optimize_finish=0x7f07017d;
	public static final int mobile_examination_residue_optimize_finish=0x7f07017f;
	public static final int mobile_examination_running=0x7f070174;
	public static final int mobile_examination_scan_interval_toast_alarm=0x7f07017c;
	public static final int mobile_examination_scaning=0x7f070192;
	public static final int mobile_examination_scanning_file=0x7f07016d;
	public static final int mobile_examination_start=0x7f070173;
	/**
	 * The four state_ ids rise from perfect at 0x16f through good and common to bad at 0x172, the
	 * exact reverse of the listing.
	 */
	public static final int mobile_examination_state_bad=0x7f070172;
	public static final int mobile_examination_state_common=0x7f070171;
	public static final int mobile_examination_state_good=0x7f070170;
	public static final int mobile_examination_state_perfect=0x7f07016f;
	public static final int mobile_examination_toast_disenable=0x7f070180;
	public static final int mobile_examination_welcome_word_content=0x7f07017b;
	public static final int mobile_examination_welcome_word_title=0x7f07017a;
	public static final int mobile_net_download=0x7f070078;
	public static final int mobile_optimize_apkfile_clean_finish=0x7f0701cd;
	public static final int mobile_optimize_apkfile_clean_leftbtn=0x7f0701ce;
	public static final int mobile_optimize_apkfile_clean_rigthbtn=0x7f0701cf;
	public static final int mobile_optimize_apkfile_clean_title=0x7f0701cb;
	public static final int mobile_optimize_apkfile_item_content=0x7f0701cc;
	/**
	 * mobile_optimize_bigfile_ takes 0x1c0 to 0x1c8 and mobile_optimize_apkfile_ takes 0x1cb to
	 * 0x1cf. The app_bigfile_cleanup_ pair (0x1c9, 0x1ca) lies between them, and
	 * app_apkfile_cleanup_ (0x1d0, 0x1d1) follows right after.
	 */
	public static final int mobile_optimize_bigfile_alert_delete_msg=0x7f0701c7;
	public static final int mobile_optimize_bigfile_alert_delete_title=0x7f0701c6;
	public static final int mobile_optimize_bigfile_clean=0x7f0701c0;
	public static final int mobile_optimize_bigfile_clean_finish=0x7f0701c8;
	public static final int mobile_optimize_bigfile_delete=0x7f0701c2;
	public static final int mobile_optimize_bigfile_dlg_checkbox_msg=0x7f0701c5;
	public static final int mobile_optimize_bigfile_dlg_msg=0x7f0701c4;
	public static final int mobile_optimize_bigfile_dlg_title=0x7f0701c3;
	public static final int mobile_optimize_bigfile_item_content=0x7f0701c1;
	public static final int mobile_optimize_buttom_btn_clear=0x7f0701b7;
	public static final int mobile_optimize_buttom_stop_scan=0x7f0701b8;
	public static final int mobile_optimize_no_more_clean=0x7f0701b9;
	public static final int mobile_optimize_running=0x7f07018e;
	public static final int mobile_optimizing_cache=0x7f070190;
	public static final int mobile_optimizing_process=0x7f07018f;
	public static final int mobile_optimizing_residue=0x7f070191;
	/**
	 * multiple_download_finish (0x6f) is one above single_download_finish (0x6e), and their _op
	 * forms follow the same pattern at 0x77 and 0x76. Keep the right field for each case, since
	 * the values sit too close together for a mix-up to be obvious in a log.
	 */
	public static final int multiple_download_finish=0x7f07006f;
	public static final int multiple_download_finish_op=0x7f070077;
	public static final int multiple_download_tip=0x7f070070;
	public static final int muzhiwan_download=0x7f070103;
	public static final int muzhiwan_not_install_tip=0x7f070102;
	public static final int network_alarm_set=0x7f070021;
	public static final int network_alarm_title=0x7f070020;
	public static final int no_image_descr=0x7f07009d;
	public static final int no_image_mode=0x7f07009c;
	public static final int no_network_tips=0x7f07001e;
	public static final int no_network_title=0x7f07001d;
	public static final int notify_common_app_descr=0x7f0700a9;
	public static final int offen_use_app=0x7f070058;
	public static final int offen_use_empty_tips=0x7f07005a;
	public static final int ok=0x7f070013;
	public static final int only_need=0x7f07005c;
	public static final int only_notify_common_app=0x7f0700a8;
	public static final int onlyhome_floatwindow=0x7f0701bc;
	public static final int onlyhome_floatwindow_tips=0x7f0701bd;
	public static final int open=0x7f07002c;
	public static final int open_1=0x7f070154;
	public static final int open_2=0x7f070155;
	/**
	 * open_3_1, open_3_3 and open_3_2 take 0x156, 0x157 and 0x158 in that order. The suffix
	 * numbers therefore do not match value order, and 3_2 holds the largest value.
	 */
	public static final int open_3_1=0x7f070156;
	public static final int open_3_2=0x7f070158;
	public static final int open_3_3=0x7f070157;
	public static final int open_vip=0x7f070153;
	public static final int overflow_menu_cloud_play=0x7f0700b3;
	public static final int overflow_menu_feedback=0x7f0700b4;
	public static final int overflow_menu_setting=0x7f0700b2;
	public static final int pause=0x7f07002d;
	public static final int pause_already=0x7f070061;
	public static final int paused_over_20=0x7f07006c;
	public static final int pc_connect_content_text_big=0x7f070105;
	public static final int pc_connect_content_text_small=0x7f070106;
	public static final int pc_connect_quit_alarm_title=0x7f070107;
	public static final int pc_connect_title_content=0x7f070104;
	public static final int pc_connnect_quit_alarm_msg=0x7f070108;
	public static final int point=0x7f0700f5;
	public static final int process_cleanup_finish=0x7f070186;
	public static final int process_cleanup_guide_word=0x7f070184;
	public static final int process_cleanup_progress=0x7f070185;
	public static final int process_cleanup_title=0x7f070183;
	public static final int productId=0x7f070005;
	public static final int query_storage_subtitle=0x7f07014d;
	public static final int query_storage_title=0x7f07014c;
	public static final int read=0x7f07003f;
	public static final int rebuy_vip=0x7f070150;
	public static final int receive_message=0x7f0700aa;
	public static final int receive_message_descr=0x7f0700ab;
	/**
	 * ranking is listed after receive_message_descr rather than between query_storage_title and
	 * read, where alphabetical order would place it.
	 */
	public static final int ranking=0x7f070043;
	public static final int recommend_app_tips_to_down=0x7f07014b;
	public static final int refresh=0x7f07002f;
	public static final int refresh_network=0x7f070030;
	public static final int refresh_no_more=0x7f070032;
	public static final int refresh_service=0x7f070031;
	public static final int register=0x7f070120;
	public static final int register_account_hint=0x7f070121;
	public static final int register_bind_error=0x7f070135;
	public static final int register_click_to_agree=0x7f07013b;
	public static final int register_error_msg_input_account=0x7f070128;
	public static final int register_error_msg_input_nickName=0x7f070129;
	public static final int register_error_msg_input_password=0x7f07012b;
	public static final int register_error_msg_input_valid_account=0x7f07012a;
	public static final int register_error_msg_input_verify=0x7f070127;
	public static final int register_error_msg_nickname_illegal=0x7f07012f;
	public static final int register_error_msg_nickname_too_long=0x7f07012e;
	/**
	 * Among the register_error_msg_ ids, ok has the highest value, 0x133, though it is listed in
	 * the middle. input_verify holds the lowest, 0x127, yet comes after the other input_ entries.
	 */
	public static final int register_error_msg_ok=0x7f070133;
	public static final int register_error_msg_pwd_too_long=0x7f070131;
	public static final int register_error_msg_pwd_too_short=0x7f070130;
	public static final int register_error_msg_verify_slip=0x7f070132;
	public static final int register_error_network=0x7f070139;
	public static final int register_error_title=0x7f070138;
	public static final int register_msg_ing_waiting=0x7f07012d;
	public static final int register_msg_sending_sms_waiting=0x7f07012c;
	public static final int register_net_exception=0x7f070144;
	public static final int register_nickname_hint=0x7f070122;
	public static final int register_password_hint=0x7f070123;
	/**
	 * register_pwd_too_short (0x13d) and register_error_msg_pwd_too_short (0x130) are separate
	 * keys. This class draws no link between them, so a caller chooses one by naming its field.
	 */
	public static final int register_pwd_too_short=0x7f07013d;
	public static final int register_sms_to=0x7f070134;
	public static final int register_success=0x7f070143;
	public static final int register_switch_verifyimage=0x7f070140;
	public static final int register_title=0x7f07013c;
	public static final int register_user_protocol=0x7f07013a;
	public static final int register_user_protocol_title=0x7f07013e;
	public static final int register_verfify_args_error=0x7f070137;
	public static final int register_verify_image=0x7f07013f;
	public static final int register_verify_not_null=0x7f070141;
	public static final int register_verify_picture_error=0x7f070136;
	public static final int register_verify_six=0x7f070142;
	public static final int register_verifycode_hint=0x7f070124;
	public static final int register_verifycode_phone_finish=0x7f070126;
	public static final int register_verifycode_phone_get=0x7f070125;
	public static final int root_install_descr=0x7f0700a7;
	public static final int root_install_silent=0x7f0700a6;
	public static final int save_string=0x7f070035;
	public static final int saving_traffic=0x7f070016;
	public static final int sdk_unsupport_dlg_title=0x7f0700c2;
	public static final int search_download=0x7f070086;
	public static final int search_edittextview_hint=0x7f07008a;
	public static final int search_hint=0x7f070087;
	public static final int search_no_result=0x7f070088;
	public static final int search_no_result_find_others=0x7f070089;
	public static final int search_recommend_no_result=0x7f07008b;
	public static final int seldom_use_app=0x7f070059;
	public static final int seldom_use_empty_tips=0x7f07005b;
	public static final int set_fail_for_unroot=0x7f0700b1;
	public static final int setting=0x7f070091;
	public static final int setting_ring_menu_file_lose=0x7f0700fd;
	public static final int setting_ring_menu_finish=0x7f0700fe;
	public static final int setting_ring_menu_item_alarm_ring=0x7f0700fc;
	public static final int setting_ring_menu_item_message_ring=0x7f0700fb;
	public static final int setting_ring_menu_item_phone_ring=0x7f0700fa;
	public static final int setting_ring_menu_title=0x7f0700f9;
	public static final int setting_shortcut_speedup=0x7f0701be;
	public static final int setting_shortcut_speedup_detail=0x7f0701bf;
	public static final int show_floatwindow=0x7f0701ba;
	public static final int show_floatwindow_tips=0x7f0701bb;
	/**
	 * silence_installer_ and silence_installing fill 0x111 to 0x117 without gaps. By value the
	 * order is dialog title, dialog content, dialog confirm, alarm content, toast success, toast
	 * fail and then silence_installing.
	 */
	public static final int silence_installer_alarm_content=0x7f070114;
	public static final int silence_installer_dialog_confirm=0x7f070113;
	public static final int silence_installer_dialog_content=0x7f070112;
	public static final int silence_installer_dialog_title=0x7f070111;
	public static final int silence_installer_toast_fail=0x7f070116;
	public static final int silence_installer_toast_sucess=0x7f070115;
	public static final int silence_installing=0x7f070117;
	public static final int single_download_finish=0x7f07006e;
	public static final int single_download_finish_op=0x7f070076;
	public static final int soaring=0x7f070044;
	public static final int software=0x7f07003e;
	/**
	 * Because they are constant variables, ints such as start can serve as case labels in a
	 * switch, and an id returned at run time can be compared with == against them. Those labels
	 * are fixed at compile time as well.
	 */
	public static final int start=0x7f07003c;
	public static final int startup=0x7f070039;
	public static final int support=0x7f070040;
	public static final int system_version_too_low=0x7f0700c3;
	public static final int system_version_too_low_for_break=0x7f0700c4;
	public static final int tab_classify=0x7f07000d;
	public static final int tab_download=0x7f07000f;
	public static final int tab_home=0x7f07000c;
	public static final int tab_management=0x7f07000e;
	public static final int tab_tool=0x7f070010;
	public static final int task_already_exist=0x7f07007a;
	public static final int tips=0x7f070012;
	public static final int title_download=0x7f070095;
	public static final int title_floatwindow=0x7f07009a;
	public static final int title_flowage=0x7f070094;
	public static final int title_install=0x7f070096;
	public static final int title_msg=0x7f070097;
	public static final int title_shortcut=0x7f07009b;
	public static final int title_transfer=0x7f070099;
	public static final int title_vision=0x7f070098;
	public static final int titlename=0x7f070045;
	public static final int tool_item_download_state_pre=0x7f070080;
	public static final int tool_item_download_state_suffix=0x7f070081;
	public static final int tool_item_download_title=0x7f07007f;
	public static final int tool_item_mobile_examination_state=0x7f070083;
	public static final int tool_item_mobile_examination_title=0x7f070082;
	public static final int tool_item_transmission_state=0x7f070085;
	public static final int tool_item_transmission_title=0x7f070084;
	public static final int topic=0x7f070047;
	public static final int total_save=0x7f07008d;
	public static final int transfer_deletefile_notify=0x7f0700ac;
	public static final int transfer_deletefile_notify_descr=0x7f0700ad;
	/**
	 * The umeng_common_ fields (8 ids) and umeng_fb_ fields (13 ids) take the 21 highest values in
	 * the class, 0x7f0701d2 through 0x7f0701e6, with no gaps.
	 */
	public static final int umeng_common_action_cancel=0x7f0701d6;
	public static final int umeng_common_action_continue=0x7f0701d5;
	public static final int umeng_common_action_info_exist=0x7f0701d2;
	public static final int umeng_common_action_pause=0x7f0701d4;
	public static final int umeng_common_download_failed=0x7f0701d9;
	public static final int umeng_common_download_notification_prefix=0x7f0701d7;
	public static final int umeng_common_info_interrupt=0x7f0701d3;
	public static final int umeng_common_network_break_alert=0x7f0701d8;
	public static final int umeng_fb_back=0x7f0701dc;
	public static final int umeng_fb_contact_info=0x7f0701df;
	public static final int umeng_fb_contact_info_hint=0x7f0701da;
	public static final int umeng_fb_contact_title=0x7f0701de;
	public static final int umeng_fb_contact_update_at=0x7f0701db;
	public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f0701e6;
	public static final int umeng_fb_notification_content_formatter_single_msg=0x7f0701e5;
	public static final int umeng_fb_notification_ticker_text=0x7f0701e4;
	public static final int umeng_fb_reply_content_default=0x7f0701e2;
	public static final int umeng_fb_reply_content_hint=0x7f0701e0;
	public static final int umeng_fb_reply_date_default=0x7f0701e3;
	public static final int umeng_fb_send=0x7f0701e1;
	public static final int umeng_fb_title=0x7f0701dd;
	public static final int updating=0x7f07002a;
	/**
	 * user_login_info and the user_info_ fields come before update even though update sorts first
	 * ('p' precedes 's'). Their values run 0x145 to 0x14a, with user_info_highspeed_dialog_content
	 * apart at 0x14e.
	 */
	public static final int user_login_info=0x7f070145;
	public static final int user_info_exps=0x7f070147;
	public static final int user_info_level=0x7f070146;
	public static final int user_info_nickname=0x7f070148;
	public static final int user_info_streamall=0x7f07014a;
	public static final int user_info_streamused=0x7f070149;
	public static final int user_info_highspeed_dialog_content=0x7f07014e;
	public static final int update=0x7f07002e;
	public static final int update_app_menu_item_detail=0x7f0700f7;
	public static final int update_app_menu_item_ignore=0x7f0700f8;
	public static final int update_app_menu_title=0x7f0700f6;
	/**
	 * update_dlg_title, the update_query_ ids and the update_download_ ids form one unbroken span
	 * from 0xb5 to 0xbc. By value the order is dialog title, query doing, success,
	 * success_forbidden, success_no_update, query failed, then download doing and download failed.
	 */
	public static final int update_dlg_title=0x7f0700b5;
	public static final int update_download_doing=0x7f0700bb;
	public static final int update_download_failed=0x7f0700bc;
	public static final int update_flag_icon=0x7f070034;
	public static final int update_msg_alarm_head=0x7f0700c8;
	public static final int update_msg_alarm_tail=0x7f0700c9;
	public static final int update_msg_alarm_title=0x7f0700cb;
	public static final int update_msg_alarm_word=0x7f0700ca;
	public static final int update_query_doing=0x7f0700b6;
	public static final int update_query_failed=0x7f0700ba;
	public static final int update_query_success=0x7f0700b7;
	public static final int update_query_success_forbidden=0x7f0700b8;
	public static final int update_query_success_no_update=0x7f0700b9;
	public static final int update_vip=0x7f070152;
	public static final int userinfo=0x7f07015c;
	public static final int verify_failed=0x7f070065;
	public static final int verifying=0x7f070064;
	public static final int version=0x7f070008;
	public static final int version_check=0x7f0700af;
	public static final int version_descr=0x7f0700ae;
	public static final int video=0x7f070041;
	public static final int vip_avlid=0x7f07015a;
	/**
	 * waiting (0x38) and waitting_net (0x26) are different fields with unrelated values. The
	 * spelling is part of each name, so mistyping one either fails to compile or silently selects
	 * the other id.
	 */
	public static final int waiting=0x7f070038;
	public static final int waitting_net=0x7f070026;
	public static final int waitting_wifi=0x7f070027;
	public static final int xunlei_task_boot_page_USB_btn=0x7f070110;
	public static final int xunlei_task_boot_page_dimensional_code_btn=0x7f07010f;
	public static final int xunlei_task_boot_page_tip=0x7f07010e;
	public static final int xunlei_task_overflowmenu_cancel_binding=0x7f07010a;
	public static final int xunlei_task_overflowmenu_show_all_task=0x7f07010b;
	public static final int xunlei_task_overflowmenu_show_file=0x7f07010c;
	public static final int xunlei_task_overflowmenu_show_video_only=0x7f070109;
	/**
	 * This field is listed last but is far from the largest value. Its 0x7f07010d lies 0xd9 (217)
	 * below the class maximum of 0x7f0701e6, held by
	 * umeng_fb_notification_content_formatter_multiple_msg.
	 */
	public static final int xunlei_task_title=0x7f07010d;
}
