/*
 * A WebView subclass that adds one teardown call for the screens that host it.
 */
package com.garlara.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A WebView with release() to free it when its screen goes.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        stopLoading();
        // Detaching comes before destroy, which WebView expects to be called on a view no longer
        // in a hierarchy.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
