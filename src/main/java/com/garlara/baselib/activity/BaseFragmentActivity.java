/*
 * Gives each FragmentActivity screen shared set-up in onCreate and the matching tear-down in
 * onDestroy: it joins ActivityStack, may take a translucent status bar, and registers on the
 * default EventBus when it has public @Subscribe methods. onDestroy undoes these in turn and
 * dismisses a loading dialog left showing. One ProgressDialog per screen is created on first use
 * and then reused. hasSubscriber is shared with BaseFragment so both register under the same rule.
 */
package com.garlara.baselib.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garlara.baselib.editor.widget.ProgressDialog;
import com.garlara.baselib.present.PresentView;
import com.garlara.baselib.util.ActivityStack;
import com.garlara.baselib.util.AndroidUtils;
import com.trello.rxlifecycle4.components.support.RxFragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the FragmentActivity screens: kept in ActivityStack, a loading dialog, a translucent
 * status bar unless transparentStatusBar is cleared before onCreate, and EventBus registration
 * for a screen with @Subscribe methods.
 */
public class BaseFragmentActivity extends RxFragmentActivity implements PresentView {

    /**
     * Read only in onCreate, so a subclass has to clear it before calling super.onCreate for it to
     * take effect.
     */
    protected boolean transparentStatusBar = true;
    /**
     * Null until the first showLoadingDialog; the same dialog then serves every later call.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeFromStack in onDestroy, so the stack holds only screens that have not
        // been destroyed.
        ActivityStack.getInstance().addToStack(this);
        if (transparentStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (hasSubscriber(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed here so it does not outlive its screen.
        dismissLoadingDialog();
        EventBus.getDefault().unregister(this);
        ActivityStack.getInstance().removeFromStack(this);
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        AndroidUtils.dismissDialog(loadingDialog);
    }

    public void setStatusBarColor(int colorRes) {
        // colorRes is a colour resource id, not a colour value; ContextCompat resolves it first.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    static boolean hasSubscriber(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
