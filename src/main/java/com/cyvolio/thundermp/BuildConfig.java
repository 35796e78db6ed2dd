package com.cyvolio.thundermp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
