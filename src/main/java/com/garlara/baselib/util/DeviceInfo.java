/*
 * Static helpers for screen size, system bars, app version and device brand, most of them reading
 * the global AppGlobals.context. saveScreenSize stores a size in the private "mySystemKey"
 * preferences, and getSavedScreenWidth/Height read it back. Until one is stored, those getters
 * fall back to live display metrics. Navigation-bar detection combines a framework boolean
 * resource with the qemu.hw.mainkeys system property read by reflection, and
 * getNavigationBarHeight reports a height only when a bar is detected.
 */
package com.garlara.baselib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;

import com.garlara.baselib.config.AppGlobals;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo {
    public static final String PREFS_NAME = "mySystemKey";
    public static final String KEY_SCREEN_WIDTH = "screen_width";
    public static final String KEY_SCREEN_HEIGHT = "screen_height";

    public static String getTimeStamp() {
        // A new formatter is built per call, so none is shared across threads. The output always
        // has the 15-character shape yyyyMMdd_HHmmss in local time.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * Reflects into android.os.SystemProperties.get. Any failure, or an API level below 19, yields
     * null, which hasNavigationBar treats as no override.
     */
    private static String readQemuMainKeys() {
        String mainKeys = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class cls = Class.forName("android.os.SystemProperties");
                Method method = cls.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                mainKeys = (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable th) {
            }
        }
        return mainKeys;
    }

    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        // 0 when no bar is detected or the platform has no navigation_bar_height dimension.
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (identifier > 0) {
                height = resources.getDimensionPixelSize(identifier);
            }
        }
        return height;
    }

    public static int getSavedScreenWidth() {
        // A stored value wins; until saveScreenSize runs, the current display width is returned.
        return AppGlobals.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_SCREEN_WIDTH, getScreenWidth());
    }

    public static int getSavedScreenHeight() {
        return AppGlobals.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_SCREEN_HEIGHT, getScreenHeight());
    }

    public static int getStatusBarHeight() {
        // getIdentifier returns 0 for an absent dimension, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        return Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
    }

    public static int getScreenHeight() {
        return AppGlobals.context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return AppGlobals.context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionCode() {
        String str = "";
        PackageManager packageManager = AppGlobals.context.getPackageManager();
        try {
            // versionCode as a string, or "" when the package cannot be found.
            return str + packageManager.getPackageInfo(AppGlobals.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return str;
        }
    }

    public static String getVersionName() {
        PackageManager packageManager = AppGlobals.context.getPackageManager();
        try {
            return packageManager.getPackageInfo(AppGlobals.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // identifier is 0 when the framework lacks this resource. In that case a device without a
        // permanent menu key is taken to have an on-screen bar.
        if (identifier != 0) {
            boolean hasNavBar = resources.getBoolean(identifier);
            // qemu.hw.mainkeys overrides the framework setting: "1" hides the bar, "0" shows it
            String mainKeys = readQemuMainKeys();
            if ("1".equals(mainKeys)) {
                hasNavBar = false;
            } else if ("0".equals(mainKeys)) {
                hasNavBar = true;
            }
            return hasNavBar;
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static boolean isHuaweiAndroid7() {
        String brand = Build.BRAND;
        // Matches any brand containing "huawei" in any case, but only the release string exactly
        // "7.0", so "7.1" is excluded.
        return brand != null && brand.toLowerCase().contains("huawei") && "7.0".equals(Build.VERSION.RELEASE);
    }

    public static boolean isOppo() {
        String brand = Build.BRAND;
        // The brand must equal "oppo" in any case, not merely contain it.
        return brand != null && brand.toLowerCase().equals("oppo");
    }

    public static boolean isPortrait() {
        return AppGlobals.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void saveScreenSize(int width, int height) {
        SharedPreferences.Editor edit = AppGlobals.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(KEY_SCREEN_WIDTH, width);
        edit.putInt(KEY_SCREEN_HEIGHT, height);
        // commit() writes synchronously, so the saved getters see both values as soon as this
        // returns.
        edit.commit();
    }
}
