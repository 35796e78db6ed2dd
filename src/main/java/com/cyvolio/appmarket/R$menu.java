/*
 * Holds a single menu identifier as a compile-time constant, which is inlined into every class
 * that reads it.
 */
package com.cyvolio.appmarket;

public final class R$menu {
    public static final int activity_main = 2131296256;
}
