package com.oblarel.touchwiz;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
