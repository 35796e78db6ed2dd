/*
 * Holds two int identifiers, where drawable_on is one below drawable_off (2130771968 against
 * 2130771969) even though it is declared second.
 */
package com.cyvolio.appmarket;

public final class R$attr {
    public static final int drawable_off = 2130771969;
    public static final int drawable_on = 2130771968;
}
