package com.dalvonix.updateapk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
