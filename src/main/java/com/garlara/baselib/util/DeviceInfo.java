package com.garlara.baselib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;

import com.garlara.baselib.config.AppGlobals;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo {
    /**
     * The accessors below spell these names as literals rather than using the constants, so a
     * rename here must be repeated in each of them.
     */
    public static final String PREFS_NAME = "mySystemKey";
    public static final String KEY_SCREEN_WIDTH = "screen_width";
    public static final String KEY_SCREEN_HEIGHT = "screen_height";

    /**
     * Returns local time as yyyyMMdd_HHmmss, 24-hour clock, formatted with the default locale.
     */
    public static String getTimeStamp() {
        String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return format;
    }

    /**
     * Reads a hidden system property through reflection. Any failure, including below API 19,
     * yields null, which hasNavigationBar treats as no override.
     */
    private static String readQemuMainKeys() {
        String str = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class cls = Class.forName("android.os.SystemProperties");
                Method method = cls.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                str = (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable th) {
            }
        }
        return str;
    }

    /**
     * Returns 0 when no navigation bar is reported or the framework dimension cannot be found.
     */
    public static int getNavigationBarHeight(Context context) {
        int i = 0;
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (identifier > 0) {
                i = resources.getDimensionPixelSize(identifier);
            }
        }
        return i;
    }

    public static int getSavedScreenWidth() {
        return AppGlobals.context.getSharedPreferences("mySystemKey", 0).getInt("screen_width", getScreenWidth());
    }

    public static int getSavedScreenHeight() {
        return AppGlobals.context.getSharedPreferences("mySystemKey", 0).getInt("screen_height", getScreenHeight());
    }

    /**
     * getIdentifier returns 0 for a missing resource, and getDimensionPixelSize then throws
     * instead of returning a default.
     */
    public static int getStatusBarHeight() {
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

    /**
     * Concatenating onto the empty string turns the int version code into text. An empty string
     * means the package lookup failed.
     */
    public static String getVersionCode() {
        String str = "";
        PackageManager packageManager = AppGlobals.context.getPackageManager();
        try {
            return str + packageManager.getPackageInfo(AppGlobals.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getVersionName() {
        PackageManager packageManager = AppGlobals.context.getPackageManager();
        try {
            return packageManager.getPackageInfo(AppGlobals.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Prefers the framework flag. Only when that resource is absent does it fall back to the menu
     * key, where a hardware menu key implies no on-screen bar.
     */
    @TargetApi(14)
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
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

    /**
     * Matches the release string "7.0" exactly, so 7.1 does not count.
     */
    public static boolean isHuaweiAndroid7() {
        String str = Build.BRAND;
        // The brand match is case-insensitive and accepts any brand containing the word.
        return str != null && str.toLowerCase().contains("huawei") && "7.0".equals(Build.VERSION.RELEASE);
    }

    public static boolean isOppo() {
        String str = Build.BRAND;
        // Unlike isHuaweiAndroid7, the brand must equal the name exactly, ignoring case.
        return str != null && str.toLowerCase().equals("oppo");
    }

    public static boolean isPortrait() {
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT.
        return AppGlobals.context.getResources().getConfiguration().orientation == 1;
    }

    public static void saveScreenSize(int width, int height) {
        SharedPreferences.Editor edit = AppGlobals.context.getSharedPreferences("mySystemKey", 0).edit();
        edit.putInt("screen_width", width);
        edit.putInt("screen_height", height);
        // commit writes synchronously, so the values are on disk when this returns.
        edit.commit();
    }
}
