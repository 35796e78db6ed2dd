/*
 * Style identifiers held as compile-time constants, one per style name.
 */
package com.cyvolio.appmarket;

/**
 * The 24 values cover every number from 2131230720 to 2131230743 exactly once, but unlike R$layout
 * they do not follow name order. AppTheme is 2131230720, while myRatingBar, far down the list, is
 * 2131230721, so no value can be inferred from a name's position.
 */
public final class R$style {
    /**
     * Names sort with capitals first, as in character order, so AppTheme and MainActivityLoading
     * lead the list.
     */
    public static final int AppTheme = 2131230720;
    public static final int MainActivityLoading = 2131230723;
    public static final int commentRatingBar = 2131230722;
    public static final int feedback_middle_activity_style = 2131230730;
    public static final int floatWindowPage = 2131230735;
    public static final int floatWindowText = 2131230734;
    public static final int homepage_dynamic_head_text_style = 2131230740;
    public static final int kankan_detail_content_textview = 2131230731;
    public static final int loading_style = 2131230729;
    public static final int loginDialogAnimation = 2131230733;
    public static final int login_tips_animation = 2131230728;
    public static final int main_theme = 2131230724;
    public static final int member_login_dialog = 2131230732;
    public static final int menu_animation = 2131230727;
    public static final int mobile_examination_detail_item_left_textView_style = 2131230736;
    public static final int mobile_examination_detail_item_right_textView_style = 2131230737;
    public static final int mobile_examination_item_state_textView_style = 2131230739;
    public static final int mobile_examination_item_title_textView_style = 2131230738;
    public static final int myRatingBar = 2131230721;
    public static final int tab_tool_view_item_num_text_style = 2131230743;
    public static final int tab_tool_view_item_state_text_style = 2131230742;
    public static final int tab_tool_view_item_title_text_style = 2131230741;
    public static final int xl_dialog = 2131230725;
    public static final int xl_dialog_btn = 2131230726;
}
