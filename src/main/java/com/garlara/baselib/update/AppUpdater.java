/*
 * Downloads an APK and gets it installed. A builder-style chain sets the URL, file path and
 * listener. start runs the download on a new thread that posts progress and the outcome to the
 * main thread, and current records the running updater so the static cancelDownload can stop it.
 * After success, checkInstallPermission or openInstallSettings confirms the install-unknown-apps
 * right, and install opens the file in the system installer through a FileProvider URI.
 */
package com.garlara.baselib.update;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK with progress and hands it to the system installer.
 */
public class AppUpdater {

    public interface DownloadListener {
        void onStart();

        void onProgress(long total, long curr);

        void onSuccess(String path);

        void onError(Exception e);

        void onCancel();
    }

    public interface InstallPermissionCallback {
        void onGranted();

        void onDenied();
    }

    public interface InstallCallback {
        void onSuccess();

        void onError(Exception e);
    }

    /**
     * Listener calls are posted through this handler so they run on the main thread, whatever
     * thread is downloading.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because start and cancelDownload write it on the caller's thread, while download
     * clears it on the worker.
     */
    private static volatile AppUpdater current;

    private String url;
    private String savePath;
    private DownloadListener listener;
    /**
     * Set by cancelDownload and read by the worker between chunks.
     */
    private volatile boolean cancelled;

    public static AppUpdater with(Context context) {
        return new AppUpdater();
    }

    public AppUpdater url(String url) {
        this.url = url;
        return this;
    }

    public AppUpdater savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public AppUpdater listener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * url, savePath and listener must be set first. onStart runs on the caller's thread before the
     * worker begins.
     */
    public void start() {
        current = this;
        listener.onStart();
        new Thread(this::download).start();
    }

    private void download() {
        File file = new File(savePath);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 becomes an IOException, so the catch below deletes the file and
            // reports the error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length, and it is passed to onProgress as is.
            long total = conn.getContentLengthLong();
            long curr = 0;
            // savePath must have a parent folder, which is created if missing.
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // Checked after each read. Returning here calls no listener method, since
                    // cancelDownload has already called onCancel.
                    if (cancelled) {
                        return;
                    }
                    out.write(buf, 0, n);
                    curr += n;
                    // The lambda needs an effectively final copy of curr. One callback is posted
                    // per chunk of up to 8192 bytes.
                    final long done = curr;
                    mainHandler.post(() -> listener.onProgress(total, done));
                }
            }
            mainHandler.post(() -> listener.onSuccess(file.getPath()));
        } catch (IOException e) {
            file.delete();
            mainHandler.post(() -> listener.onError(e));
        } finally {
            // Clears current only if no later start has replaced it.
            if (current == this) {
                current = null;
            }
        }
    }

    public static void cancelDownload() {
        AppUpdater updater = current;
        if (updater != null) {
            updater.cancelled = true;
            current = null;
            // onCancel runs on the thread that calls cancelDownload, not through mainHandler.
            updater.listener.onCancel();
        }
    }

    private static boolean canInstall(Activity activity) {
        // Before Android O there is no per-app install permission, so it counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls();
    }

    public static void checkInstallPermission(Activity activity, InstallPermissionCallback callback) {
        if (canInstall(activity)) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * Opens the system setting for installing unknown apps, and reports the choice when the
     * activity comes back.
     */
    public static void openInstallSettings(Activity activity, InstallPermissionCallback callback) {
        // Registered before the settings screen opens. On the activity's next resume the callback
        // removes itself, so it reports only once, and then checks the permission again.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    checkInstallPermission(activity, callback);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static void install(Activity activity, String path, InstallCallback callback) {
        try {
            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider", and the file must lie in a path it covers. Otherwise this throws
            // and onError is called.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            // Success means the installer screen was started, not that the app was installed.
            callback.onSuccess();
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
