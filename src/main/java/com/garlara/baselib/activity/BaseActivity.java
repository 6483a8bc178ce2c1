/*
 * Registers each screen in the shared ActivityStack for its lifetime: it is added after the
 * framework's onCreate and removed after its onDestroy, so the stack holds a screen only between
 * those two calls.
 */
package com.garlara.baselib.activity;

import android.os.Bundle;

import com.garlara.baselib.present.PresentView;
import com.garlara.baselib.util.ActivityStack;
import com.trello.rxlifecycle4.components.RxActivity;

/**
 * Base of the plain Activity screens: kept in ActivityStack.
 */
public class BaseActivity extends RxActivity implements PresentView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addToStack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeFromStack(this);
    }
}
