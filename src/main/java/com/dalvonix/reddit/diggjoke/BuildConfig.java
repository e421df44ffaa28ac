package com.dalvonix.reddit.diggjoke;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
