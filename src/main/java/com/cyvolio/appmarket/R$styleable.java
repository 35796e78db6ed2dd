/*
 * Attribute set for mySlipButton, with two index constants that give positions in
 * mySlipButtonAttrs.
 */
package com.cyvolio.appmarket;

public final class R$styleable {
    public static final int mySlipButton_drawable_off = 1;
    public static final int mySlipButton_drawable_on = 0;
    /**
     * mySlipButton_drawable_on is 0 and picks 2130771968, while mySlipButton_drawable_off is 1 and
     * picks 2130771969. Reordering the array changes which ID each index reaches.
     */
    public static final int[] mySlipButtonAttrs = {2130771968, 2130771969};
}
