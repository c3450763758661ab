package com.syrorio.hellobaby;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
