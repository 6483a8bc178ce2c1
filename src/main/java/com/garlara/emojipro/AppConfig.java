package com.garlara.emojipro;

/**
 * The String and int values are compile-time constants copied into callers at build time. DEBUG is
 * not, since Boolean.parseBoolean runs at class load.
 */
public final class AppConfig {

    /** The current build type. */
    public static final String BUILD_TYPE = "release";
    /** The current application id. */
    public static final String APPLICATION_ID = "com.garlara.emojipro";
    /** The current debug enable flag. */
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    /** The flavor google */
    public static final String FLAVOR_GOOGLE = "google";
    /** The flavor code */
    public static final int FLAVOR_CODE = 2;
    public static final String FLAVOR_URL_ONLINE = "urlOnline";
    public static final String GOOGLE_URL_ONLINE = "googleUrlOnline";
    /** The current build version code. */
    public static final int VERSION_CODE = 5;

    public static final String VERSION_NAME = "1.0.5";
}
