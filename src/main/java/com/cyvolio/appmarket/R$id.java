/*
 * Holds one public static final int for each view name, so code in this package can pass a name
 * wherever an Android view id is expected, for example to findViewById, which returns null when no
 * view in the searched hierarchy carries that id. The class keeps no state beyond these constants
 * and has no methods, so no call order applies. Every initializer is a constant expression, so
 * javac copies the number into each class that reads the field, and a changed value reaches a
 * caller only after that caller is rebuilt. Names from many screens share one numbering, and the
 * listing order says little about which values are close together.
 */
package com.cyvolio.appmarket;

/**
 * Being final, the class cannot be extended; it declares no constructor, so Java supplies a public
 * no-argument one, but every member is static and is read as R$id.name without an instance.
 * Because the fields are constant expressions, any of them can be a case label in a switch over an
 * int id, and such a switch fails to compile if two of its labels have the same value.
 */
public final class R$id {
    /**
     * The two names with a leading underscore are separate fields from setting_item_label and its
     * neighbours further down, yet their values interleave with them: setting_listview is
     * 2131362274, setting_item_label 2131362277, setting_item_labelex 2131362278,
     * _setting_item_label 2131362279, setting_item_slipbtn 2131362280 and _setting_item_descr
     * 2131362281. Choosing the underscored or the plain label therefore selects a different int,
     * and a lookup made with one will not match a view tagged with the other.
     */
    public static final int _setting_item_descr = 2131362281;
    public static final int _setting_item_label = 2131362279;
    /**
     * Ten of the eleven about_ names take the consecutive values 2131361792 to 2131361801, but
     * about_user_exps is 2131362096, between user_exps_probar (2131362095) and rl_bottom
     * (2131362097). A shared name prefix therefore says nothing about where a value lies, and ids
     * cannot be grouped by testing a numeric range.
     */
    public static final int about_all_rl = 2131361793;
    public static final int about_content_rl = 2131361795;
    public static final int about_content_title_ll = 2131361796;
    public static final int about_current_version = 2131361801;
    public static final int about_dimension_code_image = 2131361794;
    public static final int about_title_bar = 2131361792;
    public static final int about_user_exps = 2131362096;
    public static final int about_weibo = 2131361797;
    public static final int about_weibo_content = 2131361799;
    public static final int about_weixin = 2131361798;
    public static final int about_weixin_content = 2131361800;
    /**
     * accelBtn (2131361803) and accelLayout (2131361802) share a run with breath 2131361804,
     * accelerating 2131361805, points 2131361806, tips 2131361807 and init_tips 2131361808, names
     * that sit far apart in this listing. Declaration order is no guide to numeric order.
     */
    public static final int accelBtn = 2131361803;
    public static final int accelLayout = 2131361802;
    /**
     * The fourteen accelerate_homepage_ names and the three accelerate_view_ names fill 2131362123
     * to 2131362139 with no gap, seventeen values for seventeen fields; for example
     * accelerate_homepage_title is 2131362123 and accelerate_homepage_apk_file is 2131362139, the
     * last of the run.
     */
    public static final int accelerate_homepage_apk_file = 2131362139;
    public static final int accelerate_homepage_app_cache = 2131362135;
    public static final int accelerate_homepage_app_uninstall_rubbish = 2131362137;
    public static final int accelerate_homepage_big_file = 2131362138;
    public static final int accelerate_homepage_divide_text = 2131362136;
    public static final int accelerate_homepage_file_scroll_rl = 2131362133;
    public static final int accelerate_homepage_file_scrollview = 2131362132;
    public static final int accelerate_homepage_image_rl = 2131362127;
    public static final int accelerate_homepage_process_clean = 2131362134;
    public static final int accelerate_homepage_scan_clean_size = 2131362131;
    public static final int accelerate_homepage_scan_state_first_line_left = 2131362129;
    public static final int accelerate_homepage_scan_state_rl = 2131362128;
    public static final int accelerate_homepage_scan_state_second_line = 2131362130;
    public static final int accelerate_homepage_title = 2131362123;
    public static final int accelerate_view_bad = 2131362124;
    public static final int accelerate_view_common = 2131362125;
    public static final int accelerate_view_good = 2131362126;
    public static final int accelerating = 2131361805;
    public static final int anim_image = 2131362292;
    public static final int anim_layout = 2131362291;
    public static final int animate = 2131361974;
    public static final int apk_count = 2131362370;
    /**
     * appIcon 2131361942, appInfo 2131361943, appTitle 2131361944 and appStatus 2131361945 sit in
     * a run from app_bg (2131361940) to dd (2131361955) that also holds originalSize 2131361946,
     * operateBtn 2131361947, savedSize 2131361951, downloadedSize 2131361952 and speedView
     * 2131361953.
     */
    public static final int appIcon = 2131361942;
    public static final int appInfo = 2131361943;
    public static final int appNeedSize = 2131362329;
    public static final int appSize = 2131362328;
    public static final int appStatus = 2131361945;
    public static final int appTitle = 2131361944;
    public static final int appUpdateReason = 2131362330;
    /**
     * appVersion (2131362323) and newAppVersion (2131362324) are not the same ids as
     * app_list_item_appVersion (2131361857) and app_list_item_newAppVersion (2131361858). The
     * first pair opens a run up to nameSortBtn at 2131362338, the second lies in 2131361856 to
     * 2131361861, so the names with and without the prefix are not interchangeable.
     */
    public static final int appVersion = 2131362323;
    public static final int app_bg = 2131361940;
    public static final int app_cache_list_item_head_text = 2131362187;
    public static final int app_cache_title = 2131362181;
    /**
     * app_list is 2131362320 on its own. Most app_list_item_ names fall between 2131361825 and
     * 2131361861, but app_list_item_head_vip_speed_up is 2131362315 and app_list_item_head_btn is
     * 2131362334.
     */
    public static final int app_list = 2131362320;
    public static final int app_list_item_appVersion = 2131361857;
    public static final int app_list_item_content_view = 2131361840;
    public static final int app_list_item_description = 2131361852;
    public static final int app_list_item_divider = 2131361828;
    /**
     * app_list_item_download_Size (2131361860) and app_list_item_download_size (2131361835) differ
     * only in the case of one letter; Java names are case-sensitive, so these are two fields with
     * two values. The same holds for app_list_item_saveSize (2131361861) and
     * app_list_item_save_size (2131361834).
     */
    public static final int app_list_item_download_Size = 2131361860;
    public static final int app_list_item_download_size = 2131361835;
    public static final int app_list_item_downloading_speed = 2131361836;
    public static final int app_list_item_downloadtime = 2131361851;
    public static final int app_list_item_head_btn = 2131362334;
    public static final int app_list_item_head_hold = 2131361826;
    public static final int app_list_item_head_rl = 2131361839;
    public static final int app_list_item_head_text = 2131361825;
    public static final int app_list_item_head_vip_speed_up = 2131362315;
    public static final int app_list_item_header = 2131361856;
    public static final int app_list_item_icon = 2131361829;
    public static final int app_list_item_letf_rr = 2131361827;
    public static final int app_list_item_newAppVersion = 2131361858;
    public static final int app_list_item_originalSize = 2131361859;
    /**
     * app_list_item_progressBar (2131361837) and app_list_item_progressBar_fail (2131361838) are
     * adjacent, while app_list_item_head_rl (2131361839) and app_list_item_content_view
     * (2131361840) come just after them.
     */
    public static final int app_list_item_progressBar = 2131361837;
    public static final int app_list_item_progressBar_fail = 2131361838;
    public static final int app_list_item_recommend_flag_icon = 2131361833;
    public static final int app_list_item_record = 2131361850;
    public static final int app_list_item_right_operation_text = 2131361830;
    public static final int app_list_item_saveSize = 2131361861;
    public static final int app_list_item_save_size = 2131361834;
    public static final int app_list_item_size = 2131361849;
    public static final int app_list_item_title = 2131361832;
    public static final int app_list_item_title_rl = 2131361831;
    public static final int app_process_item_title_layout = 2131362195;
    public static final int app_running_process_memory_view = 2131362204;
    public static final int badger = 2131362337;
    public static final int bg = 2131361971;
    /**
     * big_game_btn is 2131361982, in the run game_btn 2131361980, software_btn 2131361981,
     * big_game_btn, topic_btn 2131361983 and scroll_page 2131361984.
     */
    public static final int big_game_btn = 2131361982;
    public static final int bird = 2131361970;
    /**
     * The seven boot_figure_ names fill 2131362056 to 2131362062: ll first, then btn, loading_rl,
     * loading_text_first, loading_text_second, memory_text, and loading_text_bottom last.
     */
    public static final int boot_figure_btn = 2131362057;
    public static final int boot_figure_ll = 2131362056;
    public static final int boot_figure_loading_rl = 2131362058;
    public static final int boot_figure_loading_text_bottom = 2131362062;
    public static final int boot_figure_loading_text_first = 2131362059;
    public static final int boot_figure_loading_text_second = 2131362060;
    public static final int boot_figure_memory_text = 2131362061;
    public static final int bottom_button_layout = 2131361866;
    public static final int bottom_divider = 2131361893;
    public static final int bottom_separator = 2131362106;
    public static final int bottom_tip = 2131362107;
    public static final int breath = 2131361804;
    public static final int btnLayout = 2131361941;
    /**
     * The clear-all buttons lie apart from the other btn_ names: btn_apkfile_clean_clearall
     * 2131362152, btn_bigfile_clean_clearall 2131362166 and btn_app_cache_clearall 2131362178,
     * against 2131361903 to 2131361925 for the title and search buttons.
     */
    public static final int btn_apkfile_clean_clearall = 2131362152;
    public static final int btn_app_cache_clearall = 2131362178;
    /**
     * btn_back (2131361903) comes just before common_title_left_operation (2131361904) and
     * common_title_content (2131361905), and after lv_title_bar (2131361902).
     */
    public static final int btn_back = 2131361903;
    /**
     * The search bar ids run from lt_search_bar 2131361917 through btn_back_search 2131361918,
     * btn_search 2131361919, img_edit_bg 2131361920, btn_delete 2131361921, edt_condition
     * 2131361922 and btn_pop_search 2131361923 to btn_edit 2131361924 and btn_menu 2131361925.
     * btn_back_search and btn_search differ by one.
     */
    public static final int btn_back_search = 2131361918;
    public static final int btn_bigfile_clean_clearall = 2131362166;
    public static final int btn_clean_cache_stop_scan = 2131362192;
    public static final int btn_delete = 2131361921;
    public static final int btn_edit = 2131361924;
    public static final int btn_menu = 2131361925;
    public static final int btn_pop_search = 2131361923;
    /**
     * btn_running_process_killAll (2131362208) is followed by lv_running_process_app_list
     * (2131362209) and running_process_title (2131362210).
     */
    public static final int btn_running_process_killAll = 2131362208;
    public static final int btn_search = 2131361919;
    /**
     * The login dialog ids fill 2131362073 to 2131362088, with button_login_ok at 2131362081
     * between login_pwd_ly (2131362080) and clearBtn2 (2131362082); clearBtn1 is 2131362079. login
     * itself is 2131362054 and login_animation_dot 2131361916, outside that run.
     */
    public static final int button_login_ok = 2131362081;
    public static final int butttonLayout = 2131362335;
    /**
     * checkbox (2131361876) and checkbox_layout (2131361875) are adjacent, unlike
     * checkbox_apkfile_layout 2131362142, checkbox_bigfile_layout 2131362160 and xl_dlg_checkbox
     * 2131362413.
     */
    public static final int checkbox = 2131361876;
    public static final int checkbox_apkfile_layout = 2131362142;
    public static final int checkbox_bigfile_layout = 2131362160;
    public static final int checkbox_layout = 2131361875;
    /**
     * The ten classify_item_ and divider names fill 2131361890 to 2131361899: icon, title,
     * right_divider, bottom_divider, then left, icon_left, title_left, right, icon_right,
     * title_right. The classify_top_ names and classify_listview take 2131362310 to 2131362313.
     */
    public static final int classify_item_icon = 2131361890;
    public static final int classify_item_icon_left = 2131361895;
    public static final int classify_item_icon_right = 2131361898;
    public static final int classify_item_left = 2131361894;
    public static final int classify_item_right = 2131361897;
    public static final int classify_item_title = 2131361891;
    public static final int classify_item_title_left = 2131361896;
    public static final int classify_item_title_right = 2131361899;
    public static final int classify_listview = 2131362313;
    public static final int classify_top_item_0 = 2131362311;
    public static final int classify_top_item_1 = 2131362312;
    public static final int classify_top_layout = 2131362310;
    public static final int clean_animate = 2131361972;
    public static final int clean_button = 2131361868;
    /**
     * clearBtn1 and clearBtn2 belong to the login run, whereas clearNickBtn (2131362243),
     * clearUserBtn (2131362247) and clearVerifyBtn (2131362267) lie among the register_ ids.
     */
    public static final int clearBtn1 = 2131362079;
    public static final int clearBtn2 = 2131362082;
    public static final int clearNickBtn = 2131362243;
    public static final int clearUserBtn = 2131362247;
    public static final int clearVerifyBtn = 2131362267;
    /**
     * commentContent (2131361913) and commentContent_edit_bg (2131361914) end the run that starts
     * at submit (2131361906) and continues with rateLayout, textView1, ratingBar, ratingText,
     * userName and userName_edit_bg.
     */
    public static final int commentContent = 2131361913;
    public static final int commentContent_edit_bg = 2131361914;
    public static final int common_title_content = 2131361905;
    public static final int common_title_left_operation = 2131361904;
    /**
     * The common_title_simple_ ids are 2131361926 to 2131361928, twenty-two above
     * common_title_left_operation. pc_connect_common_title_content (2131362217) is a separate id
     * with a similar name.
     */
    public static final int common_title_simple = 2131361926;
    public static final int common_title_simple_btn_back = 2131361927;
    public static final int common_title_simple_title_content = 2131361928;
    /**
     * content (2131361950), contentLayout (2131361821), item_content (2131361855) and the content_
     * names (2131361881 to 2131361889) are separate ids; only the content_ names are numerically
     * together.
     */
    public static final int content = 2131361950;
    public static final int contentLayout = 2131361821;
    public static final int content_listlayout_hot = 2131361888;
    public static final int content_listlayout_new = 2131361889;
    public static final int content_operation = 2131361882;
    public static final int content_operation_left = 2131361883;
    public static final int content_operation_right = 2131361884;
    public static final int content_operation_state = 2131361885;
    public static final int content_scrolllayout = 2131361887;
    public static final int content_title = 2131361881;
    public static final int dd = 2131361955;
    /**
     * The defined_ names take 2131361930 to 2131361932, inside a run from register (2131361929) to
     * download_view (2131361939) that also holds imageview, errview, detail_pageimage and
     * detail_pagecontrol.
     */
    public static final int defined_description = 2131361932;
    public static final int defined_loading_image = 2131361930;
    public static final int defined_title = 2131361931;
    public static final int delete = 2131361960;
    public static final int des_view = 2131362356;
    public static final int description = 2131362368;
    public static final int detail_pagecontrol = 2131361936;
    public static final int detail_pageimage = 2131361935;
    public static final int downloadInfo = 2131362331;
    public static final int downloadLayout = 2131361816;
    public static final int download_activity = 2131361937;
    public static final int download_activity_title = 2131361938;
    public static final int download_view = 2131361939;
    public static final int downloadedSize = 2131361952;
    /**
     * editText1 (2131362052) and editText2 (2131362053) sit between loading_fail_btn (2131362051)
     * and login (2131362054).
     */
    public static final int editText1 = 2131362052;
    public static final int editText2 = 2131362053;
    public static final int edt_condition = 2131361922;
    /**
     * Four empty names carry four values: empty 2131361874, empty_layout 2131361872, emptyView
     * 2131362318 and emptyText 2131362333. Case and underscores alone tell them apart.
     */
    public static final int empty = 2131361874;
    public static final int emptyText = 2131362333;
    public static final int emptyView = 2131362318;
    public static final int empty_layout = 2131361872;
    /**
     * errorView (2131361915), errview (2131361934) and webView_errview (2131362410) are different
     * ids, and a lookup by one does not find a view tagged with another.
     */
    public static final int errorView = 2131361915;
    public static final int errview = 2131361934;
    /**
     * fileList 2131361962, fileNameView 2131361964 and their neighbours form the run
     * i_file_path_view 2131361961 to sizeView 2131361966; the fileempty_ names are far off, at
     * 2131362373 to 2131362375.
     */
    public static final int fileList = 2131361962;
    public static final int fileNameView = 2131361964;
    public static final int fileempty_image = 2131362374;
    public static final int fileempty_text = 2131362375;
    public static final int fileempty_view = 2131362373;
    public static final int first_line_ll = 2131362115;
    public static final int fl_cache_content = 2131362182;
    public static final int game_btn = 2131361980;
    public static final int header = 2131361853;
    public static final int home_page_dynamic_title = 2131362321;
    public static final int home_page_dynamic_title_rl = 2131361985;
    public static final int home_page_hide_view = 2131362322;
    /**
     * Each i_ clean screen has done, list and scanning as three consecutive values: apkfile
     * 2131362157 to 2131362159, bigfile 2131362171 to 2131362173, clean_cache 2131362183 to
     * 2131362185 and process_clean 2131362212 to 2131362214.
     */
    public static final int i_apkfile_clean_describute = 2131362153;
    public static final int i_apkfile_clean_done = 2131362157;
    public static final int i_apkfile_clean_list = 2131362158;
    public static final int i_apkfile_clean_scanning = 2131362159;
    public static final int i_apkfile_clean_title = 2131362155;
    /**
     * i_bigfile_clean_describute (2131362167) is two below i_bigfile_clean_title (2131362169), as
     * i_apkfile_clean_describute 2131362153 is to i_apkfile_clean_title 2131362155.
     */
    public static final int i_bigfile_clean_describute = 2131362167;
    public static final int i_bigfile_clean_done = 2131362171;
    public static final int i_bigfile_clean_list = 2131362172;
    public static final int i_bigfile_clean_scanning = 2131362173;
    public static final int i_bigfile_clean_title = 2131362169;
    public static final int i_clean_cache_done = 2131362183;
    public static final int i_clean_cache_list = 2131362184;
    public static final int i_clean_cache_scanning = 2131362185;
    public static final int i_file_path_view = 2131361961;
    /**
     * i_process_clean_describute (2131362179) sits between btn_app_cache_clearall (2131362178) and
     * lv_app_cache_list (2131362180), thirty-three below i_process_clean_done.
     */
    public static final int i_process_clean_describute = 2131362179;
    public static final int i_process_clean_done = 2131362212;
    public static final int i_process_clean_list = 2131362213;
    public static final int i_process_clean_scanning = 2131362214;
    /**
     * icon 2131361878, iconView 2131361963, item_icon 2131361842 and classify_item_icon 2131361890
     * are four ids with similar names.
     */
    public static final int icon = 2131361878;
    public static final int iconView = 2131361963;
    public static final int imageview = 2131361933;
    public static final int img_edit_bg = 2131361920;
    public static final int info_layout = 2131361877;
    public static final int init_tips = 2131361808;
    /**
     * The item_ names form two runs, 2131361841 to 2131361848 (bg through downloadedcount) and
     * 2131361986 to 2131361991 (root through match), plus item_header 2131361854, item_content
     * 2131361855 and item_mask 2131362319.
     */
    public static final int item_appname = 2131361847;
    public static final int item_appsize = 2131361846;
    public static final int item_bg = 2131361841;
    public static final int item_content = 2131361855;
    public static final int item_delete = 2131361988;
    public static final int item_description = 2131361990;
    public static final int item_downloadedcount = 2131361848;
    public static final int item_header = 2131361854;
    public static final int item_history = 2131361987;
    public static final int item_icon = 2131361842;
    public static final int item_mask = 2131362319;
    public static final int item_match = 2131361991;
    public static final int item_rightbtn = 2131361843;
    public static final int item_root = 2131361986;
    public static final int item_score = 2131361845;
    public static final int item_theline = 2131361844;
    public static final int item_title = 2131361989;
    public static final int iv_apkfile_checkbox = 2131362143;
    public static final int iv_apkfile_clean_select = 2131362151;
    public static final int iv_apkfile_icon = 2131362145;
    public static final int iv_app_cache_icon = 2131362174;
    public static final int iv_app_process_icon = 2131362196;
    public static final int iv_bigfile_checkbox = 2131362161;
    public static final int iv_bigfile_icon = 2131362163;
    public static final int iv_cache_scan_rodar = 2131362191;
    public static final int iv_download = 2131362103;
    public static final int iv_exp = 2131362100;
    public static final int iv_exp_1 = 2131362101;
    public static final int iv_hightspeed = 2131362108;
    public static final int iv_mobile_optimize_clean_finish = 2131361873;
    public static final int iv_top_photo = 2131362090;
    public static final int iv_top_vip_icon = 2131362093;
    /**
     * The twenty names on this line and the next nineteen fill 2131361992 to 2131362011 with no
     * gap, from the title bar (2131361992) to the load-failure layout (2131362011).
     */
    public static final int kankan_detail_cache_btn = 2131362003;
    public static final int kankan_detail_date = 2131362001;
    public static final int kankan_detail_description_content = 2131362006;
    public static final int kankan_detail_description_title = 2131362004;
    public static final int kankan_detail_director = 2131361998;
    public static final int kankan_detail_info_rl = 2131361997;
    public static final int kankan_detail_loading_fail_rl = 2131362011;
    public static final int kankan_detail_loading_rl = 2131362009;
    public static final int kankan_detail_loading_view = 2131362010;
    public static final int kankan_detail_play_btn = 2131362002;
    public static final int kankan_detail_progress = 2131362007;
    public static final int kankan_detail_progress_rl = 2131362005;
    public static final int kankan_detail_score = 2131361996;
    public static final int kankan_detail_starring = 2131361999;
    public static final int kankan_detail_state_text = 2131362008;
    public static final int kankan_detail_thumbnail = 2131361995;
    public static final int kankan_detail_title = 2131361994;
    /**
     * The three leftBtn names with this prefix have unrelated values: detail 2131361993, homepage
     * 2131362013 and install 2131362026.
     */
    public static final int kankan_detail_title_leftBtn = 2131361993;
    public static final int kankan_detail_title_rl = 2131361992;
    public static final int kankan_detail_type = 2131362000;
    public static final int kankan_homepage_content_scrollview = 2131362021;
    /**
     * The homepage scroll image is 2131362042, outside the 2131362012 to 2131362021 run that holds
     * the other homepage names with this prefix.
     */
    public static final int kankan_homepage_scrollImage = 2131362042;
    public static final int kankan_homepage_search_input_background_image = 2131362018;
    public static final int kankan_homepage_search_input_delete_btn = 2131362019;
    public static final int kankan_homepage_search_input_edittext = 2131362020;
    public static final int kankan_homepage_search_input_rl = 2131362017;
    public static final int kankan_homepage_title_historyBtn = 2131362016;
    public static final int kankan_homepage_title_image = 2131362014;
    public static final int kankan_homepage_title_leftBtn = 2131362013;
    public static final int kankan_homepage_title_rl = 2131362012;
    public static final int kankan_homepage_title_searchBtn = 2131362015;
    /**
     * The install names fill 2131362025 to 2131362034, from title_rl through state_text.
     */
    public static final int kankan_install_context_first_text = 2131362031;
    public static final int kankan_install_context_rl = 2131362029;
    public static final int kankan_install_context_second_text = 2131362032;
    public static final int kankan_install_image = 2131362028;
    public static final int kankan_install_progress = 2131362033;
    public static final int kankan_install_progress_rl = 2131362030;
    public static final int kankan_install_state_text = 2131362034;
    public static final int kankan_install_title = 2131362027;
    public static final int kankan_install_title_leftBtn = 2131362026;
    public static final int kankan_install_title_rl = 2131362025;
    /**
     * The item names with this prefix take 2131362035 to 2131362039. page_image (2131362040) and
     * page_control (2131362041) follow them and are not the same as detail_pageimage 2131361935
     * and detail_pagecontrol 2131361936.
     */
    public static final int kankan_item_image = 2131362035;
    public static final int kankan_item_label = 2131362037;
    public static final int kankan_item_label_rl = 2131362036;
    public static final int kankan_item_score = 2131362038;
    public static final int kankan_item_title = 2131362039;
    /**
     * Three pairs of loading layouts exist: this prefix's list screen at 2131362022 to 2131362024,
     * its detail screen at 2131362009 to 2131362011, and the plain loading_rl and loading_view at
     * 2131361957 and 2131361958.
     */
    public static final int kankan_loading_fail_rl = 2131362024;
    public static final int kankan_loading_rl = 2131362022;
    public static final int kankan_loading_view = 2131362023;
    public static final int kankan_search_association_listview = 2131362043;
    public static final int kankan_search_association_text = 2131362044;
    public static final int kankan_section_bottom_image = 2131362047;
    public static final int kankan_section_gridview = 2131362046;
    public static final int kankan_section_head_text = 2131362045;
    /**
     * layout_pop_root (2131362230) and lv_pop_list (2131362231) follow xl_dlg_right_btn
     * (2131362229); btn_pop_search is 2131361923.
     */
    public static final int layout_pop_root = 2131362230;
    public static final int line = 2131362049;
    public static final int linearlayout = 2131361886;
    /**
     * listView (2131362317), listview (2131362048) and list_view (2131361869) are three fields
     * with three values; listview_choice, listview_rank and listview_hot are 2131362362 to
     * 2131362364.
     */
    public static final int listView = 2131362317;
    public static final int listview = 2131362048;
    public static final int listview_choice = 2131362362;
    public static final int listview_hot = 2131362364;
    public static final int listview_rank = 2131362363;
    public static final int list_view = 2131361869;
    public static final int ll_running_process_btn_view = 2131362199;
    public static final int ll_userinfo_top = 2131362089;
    /**
     * loading 2131361871, loading_layout 2131361870, loadingAnimate 2131361976, loadingfail_layout
     * 2131361824, loading_fail 2131361959, loading_fail_text 2131362050 and loading_fail_btn
     * 2131362051 are all separate. loading_fail and loadingfail_layout differ only by underscore
     * placement.
     */
    public static final int loading = 2131361871;
    public static final int loadingAnimate = 2131361976;
    public static final int loadingfail_layout = 2131361824;
    public static final int loading_fail = 2131361959;
    public static final int loading_fail_btn = 2131362051;
    public static final int loading_fail_text = 2131362050;
    public static final int loading_layout = 2131361870;
    public static final int loading_rl = 2131361957;
    public static final int loading_view = 2131361958;
    public static final int login = 2131362054;
    public static final int login_animation_dot = 2131361916;
    public static final int login_bottom_tip = 2131362083;
    public static final int login_dialog_background = 2131362074;
    public static final int login_dialog_bg_layout = 2131362073;
    public static final int login_dialog_scrolllayout = 2131362088;
    public static final int login_edit_layout = 2131362075;
    public static final int login_name_ly = 2131362076;
    public static final int login_ok_layout = 2131362084;
    public static final int login_pwd_ly = 2131362080;
    public static final int login_register_btn = 2131362085;
    public static final int login_tips_textview = 2131362055;
    public static final int login_with_other = 2131362086;
    public static final int login_with_other_tips = 2131362087;
    public static final int logo = 2131362367;
    public static final int lt_search_bar = 2131361917;
    public static final int lv_apkfile_clean_list = 2131362154;
    public static final int lv_app_cache_list = 2131362180;
    public static final int lv_bigfile_clean_list = 2131362168;
    public static final int lv_pop_list = 2131362231;
    public static final int lv_running_process_app_list = 2131362209;
    public static final int lv_title_bar = 2131361902;
    /**
     * main (2131362290) and main_activity_view (2131361809) are unrelated values.
     */
    public static final int main = 2131362290;
    public static final int main_activity_view = 2131361809;
    /**
     * The overflow menu ids fill 2131362063 to 2131362067; test (2131362068) and the four mobile_
     * ids, examination through apkfile at 2131362069 to 2131362072, follow straight after.
     */
    public static final int main_view_overflow_menu = 2131362063;
    public static final int main_view_overflow_menu_feedback = 2131362067;
    public static final int main_view_overflow_menu_lr = 2131362064;
    public static final int main_view_overflow_menu_person_center = 2131362065;
    public static final int main_view_overflow_menu_setting = 2131362066;
    public static final int mask_view = 2131361812;
    public static final int memory = 2131361969;
    /**
     * menu (2131362114) starts a run that interleaves other prefixes: first_line_ll 2131362115,
     * menu_setting 2131362116, menu_update 2131362117, menu_divider 2131362118, second_line_ll
     * 2131362119, then feedback, about and exit up to 2131362122.
     */
    public static final int menu = 2131362114;
    public static final int menu_about = 2131362121;
    public static final int menu_divider = 2131362118;
    public static final int menu_exit = 2131362122;
    public static final int menu_feedback = 2131362120;
    /**
     * menu_title (2131362282) to menu_item_alarm_ring (2131362289) hold the ring menu in order:
     * title, title_split, layout, phone_ring, split1, message_ring, split2, alarm_ring.
     */
    public static final int menu_item_alarm_ring = 2131362289;
    /**
     * menu_item_detail (2131362398) and menu_item_ignore (2131362399) come directly after
     * 2131362397 and before xl_dlg_title (2131362400).
     */
    public static final int menu_item_detail = 2131362398;
    public static final int menu_item_ignore = 2131362399;
    public static final int menu_item_message_ring = 2131362287;
    public static final int menu_item_phone_ring = 2131362285;
    public static final int menu_item_split1 = 2131362286;
    public static final int menu_item_split2 = 2131362288;
    public static final int menu_layout = 2131362284;
    /**
     * menu_setting (2131362116) and menu_settings (2131362415) differ by one letter; menu_settings
     * holds the highest value in the class.
     */
    public static final int menu_setting = 2131362116;
    public static final int menu_settings = 2131362415;
    public static final int menu_title = 2131362282;
    public static final int menu_title_split = 2131362283;
    public static final int menu_update = 2131362117;
    public static final int middle_tip_text = 2131362105;
    public static final int mobile_app_apkfile = 2131362072;
    public static final int mobile_app_bigfile = 2131362071;
    public static final int mobile_app_residue = 2131362070;
    public static final int mobile_examination = 2131362069;
    public static final int mobile_examination_detail_item_left_text = 2131362140;
    public static final int mobile_examination_detail_item_right_text = 2131362141;
    public static final int mobile_optimize_list_item_head_hold = 2131362194;
    public static final int mobile_optimize_list_item_head_text = 2131362193;
    public static final int more_loading = 2131361862;
    /**
     * nameSortBtn is 2131362338, while nameLoadingView, nameSortEmpty and nameSortList take
     * 2131362346 to 2131362348; the update list ids lie between them, 2131362342 to 2131362345.
     */
    public static final int nameLoadingView = 2131362346;
    public static final int nameSortBtn = 2131362338;
    public static final int nameSortEmpty = 2131362347;
    public static final int nameSortList = 2131362348;
    public static final int newAppVersion = 2131362324;
    /**
     * operateBtn 2131361947, operateBtnLine 2131362327 and operateView 2131362376 share a stem but
     * not a run.
     */
    public static final int operateBtn = 2131361947;
    public static final int operateBtnLine = 2131362327;
    public static final int operateView = 2131362376;
    public static final int originalSize = 2131361946;
    public static final int page_control = 2131362041;
    public static final int page_image = 2131362040;
    public static final int pathLabel = 2131362225;
    /**
     * pauseProgressBar (2131361818) and progressBar_pause (2131361954) are different ids;
     * pauseProgressBar sits right after progressBar (2131361817).
     */
    public static final int pauseProgressBar = 2131361818;
    public static final int pb_app_cache = 2131362189;
    /**
     * The pc_connect_ names fill 2131362215 to 2131362221, and the file detail ids txtFileName,
     * sizeLabel, txtSize, pathLabel and txtPath continue to 2131362226.
     */
    public static final int pc_connect_btn_back = 2131362216;
    public static final int pc_connect_common_title_content = 2131362217;
    public static final int pc_connect_content_ll = 2131362218;
    public static final int pc_connect_image_rl = 2131362219;
    public static final int pc_connect_text = 2131362221;
    public static final int pc_connect_text_rl = 2131362220;
    public static final int pc_connect_title_bar = 2131362215;
    public static final int points = 2131361806;
    /**
     * progressBar 2131361817, progress_bar 2131361864 and progressbar 2131361968 differ only in
     * case and underscores; progress_icon and progress_text are 2131361978 and 2131361979.
     */
    public static final int progressBar = 2131361817;
    public static final int progressBar_pause = 2131361954;
    public static final int progress_bar = 2131361864;
    public static final int progress_icon = 2131361978;
    public static final int progress_text = 2131361979;
    public static final int progressbar = 2131361968;
    public static final int rateLayout = 2131361907;
    public static final int ratingBar = 2131361909;
    public static final int ratingText = 2131361910;
    public static final int refreshBtn = 2131362236;
    /**
     * register is 2131361929, far from the register_ names, which run from register_view_filper
     * 2131362232 to register_phone_ok 2131362269.
     */
    public static final int register = 2131361929;
    /**
     * register_btn (2131362249) and login_register_btn (2131362085) are separate ids.
     */
    public static final int register_btn = 2131362249;
    public static final int register_err_tips = 2131362257;
    public static final int register_error_view = 2131362235;
    public static final int register_et_verifycode_img = 2131362253;
    public static final int register_home_view = 2131362233;
    public static final int register_iv_verifyimage = 2131362255;
    public static final int register_ll_home = 2131362237;
    public static final int register_ll_phone = 2131362260;
    /**
     * register_nickname (2131362240) and register_username (2131362241) are adjacent, but their
     * backgrounds are not: register_nickname_bg 2131362242 and register_username_bg 2131362246.
     */
    public static final int register_nickname = 2131362240;
    public static final int register_nickname_bg = 2131362242;
    public static final int register_nickname_panel = 2131362239;
    public static final int register_password = 2131362245;
    public static final int register_password_appear_image = 2131362251;
    public static final int register_password_bg = 2131362250;
    public static final int register_password_panel = 2131362248;
    /**
     * The phone step takes 2131362260 to 2131362269: register_ll_phone, verify_phone_rl, send_to,
     * sendagain, verify_panel, verify_verifycode, verifycode_bg, clearVerifyBtn, tips, ok.
     */
    public static final int register_phone_ok = 2131362269;
    public static final int register_phone_send_to = 2131362262;
    public static final int register_phone_sendagain = 2131362263;
    public static final int register_phone_tips = 2131362268;
    public static final int register_phone_verify_panel = 2131362264;
    public static final int register_phone_verify_verifycode = 2131362265;
    public static final int register_phone_verifycode_bg = 2131362266;
    public static final int register_phone_view = 2131362234;
    public static final int register_rl_verifycode_img = 2131362252;
    public static final int register_table = 2131362238;
    public static final int register_tv_switch_verifyimage = 2131362256;
    public static final int register_user_protocol = 2131362259;
    public static final int register_user_protocol_l = 2131362258;
    public static final int register_username = 2131362241;
    public static final int register_username_bg = 2131362246;
    public static final int register_username_panel = 2131362244;
    public static final int register_verifyimage_bg = 2131362254;
    public static final int register_view_filper = 2131362232;
    public static final int reloading_btn = 2131361977;
    public static final int rightBtn = 2131361820;
    public static final int right_divider = 2131361892;
    public static final int rl_apkfile_clean_content = 2131362156;
    public static final int rl_apkfile_info_layout = 2131362144;
    public static final int rl_bigfile_clean_content = 2131362170;
    public static final int rl_bigfile_info_layout = 2131362162;
    /**
     * The user info panel runs from ll_userinfo_top 2131362089 to tv_buttom_exit 2131362113,
     * mixing rl_, iv_, tv_ and user_ names; rl_top is 2131362091, rl_middle 2131362094, rl_bottom
     * 2131362097 and rl_buttom_exit 2131362112.
     */
    public static final int rl_bottom = 2131362097;
    public static final int rl_buttom_exit = 2131362112;
    public static final int rl_clear_btn_layout = 2131362150;
    public static final int rl_memory_progress = 2131362202;
    public static final int rl_middle = 2131362094;
    public static final int rl_pb_cache_progress = 2131362188;
    public static final int rl_process_clean_content = 2131362211;
    public static final int rl_top = 2131362091;
    public static final int rotate = 2131361973;
    public static final int running_process_item_slipbtn = 2131362200;
    public static final int running_process_title = 2131362210;
    /**
     * saveSize 2131362325, savedSize 2131361951 and savedSize2 2131362332 are three ids with near
     * names.
     */
    public static final int saveSize = 2131362325;
    public static final int savedSize = 2131361951;
    public static final int savedSize2 = 2131362332;
    /**
     * The four scanning_ names take 2131362270 to 2131362273 in the order start, state, list,
     * pause, which is not the listing order.
     */
    public static final int scanning_list = 2131362272;
    public static final int scanning_pause = 2131362273;
    public static final int scanning_start = 2131362270;
    public static final int scanning_state = 2131362271;
    /**
     * The sch_item_ names (2131362300 to 2131362305) mirror five system_accelerate_homepage_item_
     * names, each seven higher: left_image 2131362294 and 2131362301, title_text 2131362295 and
     * 2131362302, through right_loading_image 2131362298 and 2131362305. The offset is a fact of
     * these numbers only, and no code should compute one id from another.
     */
    public static final int sch_item_content_text = 2131362303;
    public static final int sch_item_left_image = 2131362301;
    public static final int sch_item_operate_prompt_text = 2131362304;
    public static final int sch_item_right_loading_image = 2131362305;
    public static final int sch_item_title_text = 2131362302;
    public static final int sch_item_without_list_background_text = 2131362300;
    public static final int scrollLayout = 2131361975;
    public static final int scroll_imagepage = 2131361880;
    public static final int scroll_page = 2131361984;
    public static final int scroller_layout = 2131362361;
    public static final int search_main = 2131361814;
    public static final int search_mask = 2131361815;
    public static final int second_line_ll = 2131362119;
    public static final int section_gridview = 2131361901;
    public static final int section_title = 2131361900;
    public static final int setting_item_bg = 2131362275;
    public static final int setting_item_detail = 2131362276;
    public static final int setting_item_label = 2131362277;
    public static final int setting_item_labelex = 2131362278;
    public static final int setting_item_slipbtn = 2131362280;
    public static final int setting_listview = 2131362274;
    public static final int size = 2131361879;
    public static final int sizeLabel = 2131362223;
    public static final int sizeView = 2131361966;
    public static final int small_window_layout = 2131361967;
    public static final int software_btn = 2131361981;
    public static final int speedView = 2131361953;
    public static final int stateView = 2131361819;
    public static final int stop_button = 2131361867;
    public static final int submit = 2131361906;
    public static final int system_accelerate_homepage_item_content_text = 2131362296;
    public static final int system_accelerate_homepage_item_headview = 2131362293;
    public static final int system_accelerate_homepage_item_left_image = 2131362294;
    public static final int system_accelerate_homepage_item_listview = 2131362299;
    public static final int system_accelerate_homepage_item_operate_prompt_text = 2131362297;
    public static final int system_accelerate_homepage_item_right_loading_image = 2131362298;
    public static final int system_accelerate_homepage_item_title_text = 2131362295;
    /**
     * tab_container, tab_icon, tab_text and tab_amount fill 2131362306 to 2131362309.
     */
    public static final int tab_amount = 2131362309;
    public static final int tab_container = 2131362306;
    public static final int tab_icon = 2131362307;
    public static final int tab_text = 2131362308;
    /**
     * The tab_tool_ names fill 2131362349 to 2131362354, list first, then rl, image, title_text,
     * num_text and state_text.
     */
    public static final int tab_tool_item_image = 2131362351;
    public static final int tab_tool_item_num_text = 2131362353;
    public static final int tab_tool_item_rl = 2131362350;
    public static final int tab_tool_item_state_text = 2131362354;
    public static final int tab_tool_item_title_text = 2131362352;
    public static final int tab_tool_list = 2131362349;
    public static final int tabhost = 2131361810;
    public static final int test = 2131362068;
    /**
     * textView (2131362314) and textView1 (2131361908) are unrelated.
     */
    public static final int textView = 2131362314;
    public static final int textView1 = 2131361908;
    public static final int textview_login_user_name = 2131362077;
    public static final int textview_login_user_pwd = 2131362078;
    public static final int timeView = 2131361965;
    public static final int time_and_download = 2131362369;
    public static final int tips = 2131361807;
    public static final int title = 2131361811;
    public static final int title1_divider = 2131362341;
    /**
     * topBar (2131362371) sits in the run topic_for_installed_rl 2131362365 to transferFile
     * 2131362372 with logo, description, time_and_download and apk_count.
     */
    public static final int topBar = 2131362371;
    public static final int top_status = 2131361865;
    public static final int top_status_layout = 2131361863;
    public static final int top_tip_text = 2131362102;
    public static final int topic_bottom_image = 2131362340;
    public static final int topic_bottom_image_ll = 2131362339;
    public static final int topic_btn = 2131361983;
    public static final int topic_for_game_soft = 2131362355;
    public static final int topic_for_installed_list = 2131362366;
    public static final int topic_for_installed_rl = 2131362365;
    /**
     * topic_left_operation, topic_middle_operation and topic_right_operation are 2131362358 to
     * 2131362360, after topic_operation_ll (2131362357).
     */
    public static final int topic_left_operation = 2131362358;
    public static final int topic_middle_operation = 2131362359;
    public static final int topic_operation_ll = 2131362357;
    public static final int topic_right_operation = 2131362360;
    /**
     * total_sava_tag (2131362316) is apart from total_saved_view (2131361948) and
     * total_saved_quatity (2131361949).
     */
    public static final int total_sava_tag = 2131362316;
    public static final int total_saved_quatity = 2131361949;
    public static final int total_saved_view = 2131361948;
    public static final int transferFile = 2131362372;
    /**
     * tv_apkfile_title, size, state and version take 2131362146 to 2131362149, right after
     * iv_apkfile_checkbox 2131362143, rl_apkfile_info_layout 2131362144 and iv_apkfile_icon
     * 2131362145.
     */
    public static final int tv_apkfile_size = 2131362147;
    public static final int tv_apkfile_state = 2131362148;
    public static final int tv_apkfile_title = 2131362146;
    public static final int tv_apkfile_version = 2131362149;
    public static final int tv_app_cache_memoryuse = 2131362176;
    public static final int tv_app_cache_scan_state = 2131362190;
    public static final int tv_app_cache_title = 2131362175;
    public static final int tv_app_process_memoryuse = 2131362198;
    public static final int tv_app_process_title = 2131362197;
    public static final int tv_bigfile_size = 2131362165;
    public static final int tv_bigfile_title = 2131362164;
    public static final int tv_buttom_exit = 2131362113;
    public static final int tv_cache_clean_right_operate = 2131362177;
    /**
     * tv_can_free_memory_size (2131362203) and tv_can_free_memory_text (2131362207) bracket
     * app_running_process_memory_view 2131362204 and the two running process memory texts at
     * 2131362205 and 2131362206.
     */
    public static final int tv_can_free_memory_size = 2131362203;
    public static final int tv_can_free_memory_text = 2131362207;
    public static final int tv_download_1 = 2131362104;
    public static final int tv_handle_or_not = 2131362201;
    public static final int tv_highspeed_1 = 2131362109;
    public static final int tv_highspeed_content = 2131362110;
    public static final int tv_highspeed_execute_btn = 2131362111;
    public static final int tv_mobile_optimize_clean_finish = 2131362186;
    public static final int tv_running_process_has_memory = 2131362206;
    public static final int tv_running_process_total_memory = 2131362205;
    public static final int tv_top_nickname = 2131362092;
    public static final int txtFileName = 2131362222;
    public static final int txtPath = 2131362226;
    public static final int txtSize = 2131362224;
    /**
     * The names with this prefix and common_ split into two runs: 2131362377 to 2131362386 here,
     * and the fb_ ones that follow at 2131362387 to 2131362397.
     */
    public static final int umeng_common_app = 2131362377;
    public static final int umeng_common_appIcon = 2131362378;
    public static final int umeng_common_description = 2131362385;
    public static final int umeng_common_notification = 2131362383;
    public static final int umeng_common_notification_controller = 2131362380;
    public static final int umeng_common_progress_bar = 2131362386;
    public static final int umeng_common_progress_text = 2131362379;
    public static final int umeng_common_rich_notification_cancel = 2131362382;
    public static final int umeng_common_rich_notification_continue = 2131362381;
    public static final int umeng_common_title = 2131362384;
    public static final int umeng_fb_back = 2131362388;
    public static final int umeng_fb_conversation_contact_entry = 2131362389;
    public static final int umeng_fb_conversation_header = 2131362387;
    public static final int umeng_fb_conversation_list_wrapper = 2131362390;
    public static final int umeng_fb_conversation_umeng_logo = 2131362395;
    public static final int umeng_fb_list_reply_header = 2131362396;
    public static final int umeng_fb_reply_content = 2131362394;
    public static final int umeng_fb_reply_content_wrapper = 2131362392;
    public static final int umeng_fb_reply_date = 2131362397;
    public static final int umeng_fb_reply_list = 2131362391;
    public static final int umeng_fb_send = 2131362393;
    /**
     * updateBtn (2131362336) lies apart from updateList, updateLoadingView, updateEmpty and
     * updateErrorView at 2131362342 to 2131362345.
     */
    public static final int updateBtn = 2131362336;
    public static final int updateEmpty = 2131362344;
    public static final int updateErrorView = 2131362345;
    public static final int updateList = 2131362342;
    public static final int updateLoadingView = 2131362343;
    /**
     * userName (2131361911), register_username (2131362241) and textview_login_user_name
     * (2131362077) are three separate ids.
     */
    public static final int userName = 2131361911;
    public static final int userName_edit_bg = 2131361912;
    public static final int user_exps = 2131362099;
    public static final int user_exps_probar = 2131362095;
    public static final int user_level = 2131362098;
    public static final int verify_phone_rl = 2131362261;
    public static final int view_title = 2131361813;
    /**
     * webView 2131361956, webView_layout 2131361822 and webview_loading 2131361823 sit far from
     * webView_title, webView_content, webView_loadingview and webView_errview at 2131362407 to
     * 2131362410; webView_loadingview and webview_loading are easily swapped.
     */
    public static final int webView = 2131361956;
    public static final int webView_content = 2131362408;
    public static final int webView_errview = 2131362410;
    public static final int webView_layout = 2131361822;
    public static final int webView_loadingview = 2131362409;
    public static final int webView_title = 2131362407;
    public static final int webview_loading = 2131361823;
    public static final int wholeLayout = 2131362326;
    public static final int xl_dlg_btn_layout = 2131362228;
    public static final int xl_dlg_btn_split = 2131362406;
    public static final int xl_dlg_checkbox = 2131362413;
    public static final int xl_dlg_checkbox_text = 2131362414;
    /**
     * xl_dlg_left_btn (2131362405) and xl_dlg_right_btn (2131362229) are far apart; most xl_dlg_
     * names fill 2131362400 to 2131362414 around the webView_ ids, while msg_splite, btn_layout
     * and right_btn take 2131362227 to 2131362229.
     */
    public static final int xl_dlg_left_btn = 2131362405;
    public static final int xl_dlg_msg = 2131362402;
    public static final int xl_dlg_msg_detail = 2131362403;
    public static final int xl_dlg_msg_ex = 2131362412;
    public static final int xl_dlg_msg_layout = 2131362411;
    public static final int xl_dlg_msg_splite = 2131362227;
    public static final int xl_dlg_progress_bar = 2131362404;
    public static final int xl_dlg_right_btn = 2131362229;
    public static final int xl_dlg_title = 2131362400;
    public static final int xl_dlg_title_split = 2131362401;
}
