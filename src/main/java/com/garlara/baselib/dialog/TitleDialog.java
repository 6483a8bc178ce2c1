/*
 * Shows a title, a description and one or two buttons in a fixed-size window built from its own
 * layout. setupContent, called directly or through showTitleMessage or showTitleMessageWithSure,
 * inflates the layout and wires the buttons. setDialogListener then decides from the listener's
 * type whether the cancel button and its divider show. The listener receives button clicks and,
 * through handleCancel, the back-key and outside-touch cancels BaseDialog detects.
 */
package com.garlara.baselib.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garlara.baselib.R;
import com.garlara.baselib.util.AndroidUtils;

public class TitleDialog extends BaseDialog {

    /**
     * Read at click time, so a listener set after setupContent still gets the button clicks.
     */
    private DialogListener listener;
    private TextView cancelView;
    private TextView sureView;
    private View centerLine;

    private Context context;

    public TitleDialog(@NonNull Context context) {
        super(context, R.style.baseDialog);
        this.context = context;
    }

    @Override
    public void handleCancel() {
        if (listener != null) {
            // A plain DialogListener has no cancel callback, so a cancel arrives as onConfirm;
            // e.g. pressing back on a one-button dialog confirms it.
            if (listener instanceof CancelDialogListener) {
                ((CancelDialogListener) listener).onCancel();
            } else {
                listener.onConfirm();
            }
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    /**
     * 显示标题和内容，以及取消确定按钮
     */
    public void showTitleMessage(String title, String desc) {
        setupContent(title, desc, getContext().getString(R.string.cancel), getContext().getString(R.string.sure));
    }

    public void showTitleMessageWithSure(String title, String desc, String sureText) {
        setupContent(title, desc, null, sureText);
    }

    public void setupContent(String title, String desc, String cancelText, String sureText) {
        // A new layout on every call replaces the view fields, so visibility set by an earlier
        // setDialogListener is lost on the new views.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_title_common, null);
        TextView descView = contentView.findViewById(R.id.tv_desc);
        TextView titleView = contentView.findViewById(R.id.tv_title);
        // Unlike the description, the title is set as given and never hidden when empty.
        titleView.setText(title);
        cancelView = contentView.findViewById(R.id.tv_cancel);
        sureView = contentView.findViewById(R.id.tv_sure);
        centerLine = contentView.findViewById(R.id.center_line);

        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(View.INVISIBLE);
        } else {
            descView.setText(desc);
        }

        // Without cancel text the cancel view keeps its layout's text and gets no click handler;
        // its visibility is decided only in setDialogListener.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && listener instanceof CancelDialogListener) {
                        ((CancelDialogListener) listener).onCancel();
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(sureText)) {
            sureView.setText(sureText);
            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }

        setContentView(contentView);
        //设置宽和高，以及做相应的大小的屏幕适配---dp
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = AndroidUtils.dp2px(280);
        // The 280 by 170 size goes onto the window after the content is set.
        layoutParams.height = AndroidUtils.dp2px(170);
        getWindow().setAttributes(layoutParams);

    }


    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
        //进行一次显示设置
        if (listener instanceof CancelDialogListener) {
            cancelView.setVisibility(View.VISIBLE);
            centerLine.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }
    }


    /**
     * Defers to BaseDialog, which routes back presses to handleCancel while cancelByBackKey holds.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
