/*
 * Holds a single identifier for the raw resource named ding, as a compile-time constant that
 * readers inline.
 */
package com.cyvolio.appmarket;

public final class R$raw {
    public static final int ding = 2131034112;
}
