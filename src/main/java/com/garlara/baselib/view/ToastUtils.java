/*
 * Shows short toasts with the application context from any thread. All overloads end in
 * showToast(String), and the rest are aliases.
 */
package com.garlara.baselib.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garlara.baselib.config.AppGlobals;

/**
 * Short toasts over the application context; a call from another thread shows it on the main one.
 */
public class ToastUtils {

    public static void showToast(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the same call to the main looper and returns, so a Toast is only built on
            // the main thread.
            new Handler(Looper.getMainLooper()).post(() -> showToast(message));
            return;
        }
        Toast.makeText(AppGlobals.context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        // The string is resolved on the calling thread, before any re-post.
        showToast(AppGlobals.context.getString(resId));
    }

    public static void show(int resId) {
        showToast(resId);
    }

    public static void showResource(int resId) {
        showToast(resId);
    }

    public static void showMessage(String message) {
        showToast(message);
    }

    public static void showToastMessage(String message) {
        showToast(message);
    }
}
