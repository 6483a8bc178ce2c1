/*
 * Entry screen that, once created, drops redundant launches, switches to fullscreen, shows the
 * splash layout and asks the server for version information. The version response decides the
 * route: a newer version opens UpdateDialog, while any other result, an error code or a failed
 * request starts the main screen and finishes this activity. When the dialog is dismissed, a
 * forced update closes every activity on the ActivityStack, and otherwise the user continues to
 * the main screen.
 */
package com.garlara.emojipro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.garlara.baselib.activity.BaseAppCompatActivity;
import com.garlara.baselib.present.BaseObserver;
import com.garlara.baselib.util.ActivityStack;
import com.garlara.emojipro.R;
import com.garlara.emojipro.api.ApiPresenter;
import com.garlara.emojipro.dialog.UpdateDialog;
import com.garlara.emojipro.launcher.ActivityLauncher;
import com.garlara.emojipro.model.VersionModel;

public class SplashActivity extends BaseAppCompatActivity {

    private ImageView logoView;
    private UpdateDialog updateDialog;

    private void showUpdateDialog(VersionModel.DataBean data) {
        updateDialog = new UpdateDialog(this, data);
        updateDialog.show();
        updateDialog.setDismissListener(new UpdateDialog.DismissListener() {
            @Override
            public void onDismiss() {
                // A value of 1 marks a forced update, so leaving the dialog closes the app instead
                // of continuing.
                if (data.must_update == 1) {
                    ActivityStack.getInstance().finishAll();
                } else {
                    enterMain();
                }
            }
        });
    }

    private void enterMain() {
        ActivityLauncher.startMain(this);
        finish();
    }

    private ApiPresenter versionPresenter;

    private void checkVersion() {
        versionPresenter = new ApiPresenter(this);
        versionPresenter.getVersion(new BaseObserver<VersionModel>() {
            @Override
            public void onNext(VersionModel model) {
                // Only code 0 with has_latest_version 1 stops at the dialog; a failed request also
                // ends in enterMain, so the splash never waits on the network.
                if(model.code == 0) {
                    VersionModel.DataBean data = model.data;
                    if(data.has_latest_version == 1) {
                        showUpdateDialog(data);
                    } else {
                        enterMain();
                    }
                } else {
                    enterMain();
                }
            }

            @Override
            public void onError(Throwable e) {
                enterMain();
            }
        });
    }

    private boolean finishIfNotRootLauncher() {
        // A non-root instance started by the launcher main action means the task already holds
        // activities, so finishing returns the user to them rather than restarting the app.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (finishIfNotRootLauncher()) {return;}

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_splash);

        logoView = findViewById(R.id.iv_splash);

        checkVersion();
    }
}
