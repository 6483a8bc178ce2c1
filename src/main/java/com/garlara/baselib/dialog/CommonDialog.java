/*
 * Shows a description and one or two buttons in a fixed-size window built from its own layout.
 * setupContent, called directly or through showMessage or showMessageWithSure, inflates the layout
 * and wires the buttons. setDialogListener must come next: the listener's type decides whether the
 * cancel button and divider show. The listener then receives button clicks and, through
 * handleCancel, the back-key and outside-touch cancels BaseDialog detects.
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

public class CommonDialog extends BaseDialog {

    /**
     * Looked up when a button is clicked, so a listener set after setupContent still receives the
     * clicks.
     */
    private DialogListener listener;

    private TextView descView;
    private TextView cancelView;
    private TextView sureView;
    private View centerLine;

    private Context context;

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.baseDialog);
        this.context = context;
    }

    @Override
    public void handleCancel() {
        if (listener != null) {
            // Without a cancel callback, cancelling is reported as confirming; e.g. a one-button
            // dialog with a plain DialogListener gets onConfirm on a back press.
            if (listener instanceof CancelDialogListener) {
                ((CancelDialogListener) this.listener).onCancel();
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
     * 显示描述以及默认的取消、确定按钮
     *
     * @param desc      描述语言
     */
    public void showMessage(String desc) {
        setupContent(desc, getContext().getString(R.string.cancel), getContext().getString(R.string.sure));
    }

    /**
     * 只存在一个确认按钮，设置cancel字段为null即可
     *
     * @param desc      描述语言
     * @param sureText  确认按钮的值
     */
    public void showMessageWithSure(String desc, String sureText) {
        setupContent(desc, null, sureText);
    }

    /**
     * 初始化对话框，默认是确定取消，如果取消为null则直接是单个按钮
     *
     * @param desc       描述文字
     * @param cancelText 取消按钮
     * @param sureText   确定按钮
     */
    public void setupContent(String desc, String cancelText, String sureText) {
        // Each call inflates a fresh layout and repoints the view fields, so cancel visibility
        // from an earlier setDialogListener does not carry over to the new views.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        descView = contentView.findViewById(R.id.tv_desc);
        cancelView = contentView.findViewById(R.id.tv_cancel);
        sureView = contentView.findViewById(R.id.tv_sure);
        centerLine = contentView.findViewById(R.id.center_line);

        if (TextUtils.isEmpty(desc)) {
            // INVISIBLE rather than GONE keeps the description's space in the layout.
            descView.setVisibility(View.INVISIBLE);
        } else {
            descView.setText(desc);
        }

        // Null or empty cancel text leaves the cancel view with its layout's text and no click
        // handler; whether it shows is decided in setDialogListener.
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
        // The 280 by 170 size is applied to the window after setContentView.
        layoutParams.width = AndroidUtils.dp2px(280);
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
     * Passes straight to BaseDialog, which sends back presses to handleCancel when cancelByBackKey
     * is set.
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
