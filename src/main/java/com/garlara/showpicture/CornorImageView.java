/*
 * Lets a helper react whenever the shown drawable changes. setImageDrawable forwards to ImageView
 * and then passes the new drawable, possibly null, to the delegate if one is set.
 */
package com.garlara.showpicture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView that tells its delegate each time a new drawable is set.
 */
public class CornorImageView extends ImageView {
    private DrawableLoadListener delegate;

    public CornorImageView(Context context) {
        super(context);
    }

    public void setDelegate(DrawableLoadListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Runs before the delegate call, so the delegate sees the view already showing the
        // drawable.
        super.setImageDrawable(drawable);
        if (delegate != null) {
            delegate.onDrawableLoaded(drawable);
        }
    }

    public interface DrawableLoadListener {
        void onDrawableLoaded(Drawable drawable);
    }
}
