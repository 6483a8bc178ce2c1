/*
 * Shows a title and a message at the top of the window, filled in by setTipContent. A back press
 * or outside touch that BaseDialog routes to handleCancel simply dismisses the dialog.
 */
package com.garlara.baselib.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garlara.baselib.R;

public class PermissionTipDialog extends BaseDialog {
    private Context context;

    public PermissionTipDialog(@NonNull Context context) {
        super(context, R.style.baseDialog);
        this.context = context;
    }

    @Override
    public void handleCancel() {
        dismissDialog();
    }

    private TextView titleView;
    private TextView contentText;

    public void setTipContent(String title,String content) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_top_tip, null);
        titleView =  contentView.findViewById(R.id.tv_title);
        contentText = contentView.findViewById(R.id.tv_content);
        titleView.setText(title);
        contentText.setText(content);
        setContentView(contentView);

        // Gravity is set on the dialog's window, so the tip is placed at the top of the screen.
        getWindow().setGravity(Gravity.TOP);
    }


}
