/*
 * Collects shared string constants: key names for values such as categories id, title, photo, GIF
 * file and delay, web link, previous path and file name, plus a privacy page address.
 */
package com.garlara.baselib.config;

public class AppKeys {

    public static final String KEY_CATEGORIES_ID = "categoriesId";

    public final static String KEY_TITLE = "title";
    public final static String KEY_PHOTO = "photo";
    public final static String KEY_GIF_PHOTO = "gifphoto";
    public final static String KEY_GIF_FILE = "giffile";
    public final static String KEY_GIF_DELAY = "gifdelay";
    public final static String KEY_WEBLINK = "weblink";

    public static final String PRIVACY_URL = "http://privacy.example/privacyAgreement.html";

    public static  final String KEY_PREV_PATH = "prev_path";

    public static final String KEY_FILE_NAME = "file_name";

}
