package com.bm.sofa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
