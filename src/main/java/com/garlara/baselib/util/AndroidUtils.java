/*
 * Small stateless helpers for screen units, file names, per-process WebView setup, bitmap and
 * dialog cleanup, number formatting, browser links and the clipboard.
 */
package com.garlara.baselib.util;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.garlara.baselib.config.AppGlobals;

public class AndroidUtils {

    public static int dp2px(float dp) {
        // Uses the system display density and adds 0.5 to round: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The text after the last dot of the path's last segment, lower case; "" when it has none.
     */
    public static String getFileExtension(String path) {
        // Only the last segment is searched, so "dir.v2/file" gives "" and "a/b.tar.GZ" gives
        // "gz".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * From Android P a WebView's data directory can't be shared by two processes, so every
     * process but the main one gets its own.
     */
    public static void setWebViewDataDirectorySuffix(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!context.getPackageName().equals(processName)) {
                // The WebView API requires this before the first WebView in the process is
                // created, so it must run early in process start-up.
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * a / b rounded down to two decimals; 0 when b is 0.
     */
    public static double divide2(long a, long b) {
        if (b == 0) {
            return 0;
        }
        // floor rounds toward negative infinity: 1 / 3 gives 0.33, and -1 / 3 gives -0.34.
        return Math.floor(a * 100.0 / b) / 100.0;
    }

    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) AppGlobals.context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
