/*
 * Gives each name in R$anim a fixed int identifier that the rest of the program reads as a static
 * constant. The 19 values run from 2130968576 to 2130968594, one apart in declaration order, so no
 * two names share an identifier.
 */
package com.cyvolio.appmarket;

public final class R$anim {
    /**
     * R$drawable.floatwindow_clean has the same name but another value, 2130837599 against
     * 2130968576 here, so the class a name is read through decides the number.
     */
    public static final int floatwindow_clean = 2130968576;
    public static final int loading_fresh_animation = 2130968577;
    public static final int login_slide_down = 2130968578;
    public static final int login_slide_up = 2130968579;
    public static final int menu_enter = 2130968580;
    public static final int menu_exit = 2130968581;
    public static final int mobile_optimize_scan = 2130968582;
    public static final int move_left_fullwidth = 2130968583;
    public static final int move_right_fullwidth = 2130968584;
    public static final int scale_gone = 2130968585;
    public static final int shortcut_onekey = 2130968586;
    public static final int translate_between_interface_left_in = 2130968587;
    public static final int translate_between_interface_left_out = 2130968588;
    public static final int translate_between_interface_right_in = 2130968589;
    public static final int translate_between_interface_right_out = 2130968590;
    public static final int umeng_fb_slide_in_from_left = 2130968591;
    public static final int umeng_fb_slide_in_from_right = 2130968592;
    public static final int umeng_fb_slide_out_from_left = 2130968593;
    public static final int umeng_fb_slide_out_from_right = 2130968594;
}
