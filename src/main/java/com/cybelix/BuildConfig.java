package com.cybelix;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
