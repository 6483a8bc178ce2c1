package com.garlara.showpicture;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garlara.showpicture";
    public static final String BUILD_TYPE = "release";
}
