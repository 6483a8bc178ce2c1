/*
 * Update prompt that shows the new version and its log, downloads the APK through AppUpdater and
 * then installs it once installing from unknown sources is allowed. The constructor works out the
 * APK path for the version, whether a complete file of the expected size is already there, and
 * whether the update may be skipped; the views, button handlers and download listener are only
 * built in onCreate, when the dialog is first shown. Two flags steer the positive button:
 * installReady chooses between downloading and installing, and downloading blocks a second
 * download while one runs. Every exit reports to the DismissListener or, for a forced update,
 * closes all activities.
 */
package com.garlara.emojipro.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.garlara.baselib.rxpermissions.RxPermissions;
import com.garlara.baselib.update.AppUpdater;
import com.garlara.baselib.util.ActivityStack;
import com.garlara.baselib.util.AndroidUtils;
import com.garlara.baselib.util.FileUtils;
import com.garlara.baselib.util.LogUtils;
import com.garlara.baselib.util.NetworkUtils;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.model.VersionModel;

public class UpdateDialog extends AlertDialog {

    private VersionModel.DataBean updateData;
    /**
     * True from the moment a download is requested until the listener reports error, success or
     * cancel.
     */
    private boolean downloading;
    private String apkPath;
    private String positiveLabel;
    private boolean canSkip;
    /**
     * True when the APK at apkPath is complete, either found at construction or reported by
     * onSuccess.
     */
    private boolean installReady;
    private AppUpdater.DownloadListener downloadCallback;
    private Activity activity;

    private TextView titleText;
    private TextView versionText;
    private TextView contentText;
    private TextView progressText;
    private TextView positiveText;
    private TextView negativeText;
    private View lineView;

    private RxPermissions permissions;

    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener listener;

    public UpdateDialog(@NonNull FragmentActivity activity, VersionModel.DataBean data) {
        super(activity, R.style.baseDialog);

        this.activity = activity;
        this.updateData = data;
        // A must_update of 0 means optional; any other value, such as 1, makes the update forced.
        this.canSkip = data.must_update == 0;
        this.permissions = new RxPermissions(activity);

        apkPath = FileUtils.getApkPath(data.app_version);
        // Checking the existing file against file_size lets a download finished earlier be
        // installed without fetching it again.
        installReady = FileUtils.isApkDownloadComplete(apkPath, data.file_size);
        positiveLabel = installReady ?
                getContext().getString(R.string.click_install) :
                getContext().getString(R.string.dialog_notify_positive);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void startDownload() {
        // An empty download_url makes the tap do nothing, with no message.
        if(!TextUtils.isEmpty(updateData.download_url)) {
            if(NetworkUtils.isNetworkAvailable()) {
                if(!downloading) {
                    downloading = true;
                    // The button is switched to its disabled downloading state before the request
                    // starts, so repeated taps cannot reach here again.
                    setDownloadingState();
                    AppUpdater.with(getContext()).url(updateData.download_url).savePath(apkPath).listener(downloadCallback).start();
                }
            } else {
                // Without a network the download is not attempted, and the user is told so and can
                // tap again later.
                downloading = false;
                ToastUtils.showToast(R.string.net_error);
            }
        }
    }

    private void createDownloadCallback() {
        downloadCallback = new AppUpdater.DownloadListener() {
            @Override
            public void onError(Exception e) {
                // Clearing installReady and restoring the download label lets the next tap start a
                // fresh download.
                installReady = false;
                ToastUtils.showToast(R.string.download_fail);
                resetPositiveButton();
                updateProgress("0");
                downloading = false;
            }

            @Override
            public void onSuccess(String path) {
                // The path reported by AppUpdater replaces the computed one, so installation uses
                // the file actually written; installation then starts without another tap.
                apkPath = path;
                updateProgress("100");
                setInstallState();
                installReady = true;
                checkPermissionAndInstall();
                downloading = false;
            }

            @Override
            public void onCancel() {
                installReady = false;
                updateProgress("0");
                downloading = false;
            }

            @Override
            public void onProgress(long total, long curr) {
                // The percent is truncated by the int cast; if divide2 gives 0.25 for 512 of 2048
                // bytes, the label reads 25%.
                int percent = (int) (AndroidUtils.divide2(curr, total) * 100.0);
                updateProgress(String.valueOf(percent));
            }

            @Override
            public void onStart() {
                LogUtils.debug("ttt", "InstallUtils onStart");
                updateProgress("0");
                setDownloadingState();
                downloading = true;
            }
        };
    }

    private void bindEvents() {
        // Cancelling the dialog reports to the same listener as the skip button.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null) {
                    listener.onDismiss();
                }
            }
        });

        if(TextUtils.isEmpty(updateData.app_version)) {
            versionText.setVisibility(View.GONE);
        } else {
            versionText.setVisibility(View.VISIBLE);
            versionText.setText(updateData.app_version);
        }

        if(TextUtils.isEmpty(updateData.update_log)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(updateData.update_log);
        }

        positiveText.setText(positiveLabel);
        // A forced update hides the skip button and its divider, leaving install or permission
        // denial as the only ways out.
        if(!canSkip) {
            negativeText.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!installReady) {
                    // Storage permission is requested before every download attempt, and the
                    // download starts only if it is granted.
                    permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((granted) -> {
                            if(granted) {
                                startDownload();
                            } else {
                                ToastUtils.showToastMessage("您需要开启存储权限");
                            }
                    });
                } else {
                    checkPermissionAndInstall();
                }

            }
        });

        negativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping dismisses the dialog, stops any running download and lets the listener
                // continue, which in SplashActivity opens the main screen.
                dismiss();
                AppUpdater.cancelDownload();
                if(listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.dialog_update);
        titleText = findViewById(R.id.tv_title);
        versionText = findViewById(R.id.tv_version);
        contentText = findViewById(R.id.tv_content);
        positiveText = findViewById(R.id.tv_positive);
        negativeText = findViewById(R.id.tv_negative);
        progressText = findViewById(R.id.tv_progress);
        lineView = findViewById(R.id.view_line);

        createDownloadCallback();
    }

    /**
     * Asks AppUpdater whether this app may install packages. If it may not, the user gets an
     * explanation and an offer of the settings screen. A second denial there dismisses the dialog
     * and either closes all activities for a forced update or opens download_url in a browser.
     */
    private void checkPermissionAndInstall() {
        AppUpdater.checkInstallPermission(activity, new AppUpdater.InstallPermissionCallback() {
            @Override
            public void onGranted() {
                installApk(apkPath);
            }

            @Override
            public void onDenied() {
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("必须授权才能安装APK，请设置允许安装")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUpdater.openInstallSettings(activity, new AppUpdater.InstallPermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        installApk(apkPath);
                                    }

                                    @Override
                                    public void onDenied() {
                                        dismiss();
                                        if (updateData.must_update == 1) {
                                            ActivityStack.getInstance().finishAll();
                                        } else {
                                            AndroidUtils.openUrlInBrowser(getContext(), updateData.download_url);
                                        }
                                    }
                                });
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    private void installApk(String apkPath) {
        AppUpdater.install(activity, apkPath, new AppUpdater.InstallCallback() {
            @Override
            public void onError(Exception e) {
                // A failed install falls back to downloading through the browser.
                ToastUtils.showToast(R.string.install_failed);
                AndroidUtils.openUrlInBrowser(getContext(), updateData.download_url);
            }

            @Override
            public void onSuccess() {
                // All activities are finished once the installer has been handed the file, and
                // then a toast says installation is under way.
                ActivityStack.getInstance().finishAll();
                ToastUtils.showToast(R.string.installing_apk);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindEvents();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Reports the back key as handled so it never closes the dialog; super is not called for
        // any key.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    public void resetPositiveButton() {
        positiveText.setText(activity.getText(R.string.dialog_notify_positive));
        positiveText.setClickable(true);
    }

    public void setDownloadingState() {
        positiveText.setText(activity.getText(R.string.is_downloading));
        // Making the button unclickable while downloading keeps the click handler from starting a
        // second request.
        positiveText.setClickable(false);
    }

    public void setInstallState() {
        positiveText.setText(activity.getText(R.string.click_install));
        positiveText.setClickable(true);
    }

    public void updateProgress(String content) {
        // Callers pass a bare number, and the percent sign is appended here.
        progressText.setText(content + "%");
    }

}
