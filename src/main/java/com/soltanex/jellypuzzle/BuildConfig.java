package com.soltanex.jellypuzzle;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
