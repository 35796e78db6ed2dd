package com.cyvolio.appmarket;

public final class R {}
