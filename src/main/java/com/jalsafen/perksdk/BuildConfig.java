package com.jalsafen.perksdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
