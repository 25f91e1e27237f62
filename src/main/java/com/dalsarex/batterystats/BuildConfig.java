package com.dalsarex.batterystats;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
