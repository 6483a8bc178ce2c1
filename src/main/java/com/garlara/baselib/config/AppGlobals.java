/*
 * Holds process-wide static values that other code sets and reads, such as screen size for
 * BitmapUtils scaling and appContext for its MediaStore queries.
 */
package com.garlara.baselib.config;

import android.content.Context;

public class AppGlobals {

    public static String basePath = "";

    public static int screenWidth;
    public static int screenHeight;

    public static Context appContext;
    public static Context context;

    public static String cachePath;

}
