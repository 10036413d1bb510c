package com.zennofen.other;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
