/*
 * Adds a single loading dialog per screen to the same ActivityStack bookkeeping as BaseActivity;
 * the dialog is created on first show and reused afterwards.
 */
package com.garlara.baselib.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.garlara.baselib.editor.widget.ProgressDialog;
import com.garlara.baselib.present.PresentView;
import com.garlara.baselib.util.ActivityStack;
import com.garlara.baselib.util.AndroidUtils;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

/**
 * Base of the AppCompat screens: kept in ActivityStack, with a loading dialog.
 */
public class BaseAppCompatActivity extends RxAppCompatActivity implements PresentView {

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addToStack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed here so that a showing dialog is not left on a destroyed activity's window; this
        // runs before the screen leaves the stack.
        dismissLoadingDialog();
        ActivityStack.getInstance().removeFromStack(this);
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Reached even if the dialog was never shown, while the field is still null.
        AndroidUtils.dismissDialog(loadingDialog);
    }
}
