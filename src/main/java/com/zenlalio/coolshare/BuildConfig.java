package com.zenlalio.coolshare;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
