/*
 * Shows a caller-supplied view as a bottom sheet. The view is held until onCreate, then added to
 * the root_view layout of sticker_layout at full width and a fixed height of 900 pixels. The
 * window is then pinned to the bottom edge, stretched to full width with wrap-content height, and
 * closes when the user touches outside it.
 */
package com.garlara.baselib.editor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.garlara.baselib.R;

public class BottomContentDialog extends Dialog {
    private View contentView;

    public BottomContentDialog(@NonNull Context context) {
        this(context, R.style.BottomDialog);
    }

    public BottomContentDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Goes through the one-argument constructor, so the BottomDialog style applies; a null
     * contentView leaves the layout empty.
     */
    public BottomContentDialog(@NonNull Context context,View contentView) {
        this(context);
        this.contentView = contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_layout);
        Window window = this.getWindow();
        if(window!=null){
            // The 900 is in raw pixels, not dp, so the sheet's apparent height varies with screen
            // density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,900);
            LinearLayout ll = findViewById(R.id.root_view);
            if (contentView != null)
                ll.addView(contentView,layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.setCanceledOnTouchOutside(true);
    }
}
