package com.microsoft.azure.storage;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
