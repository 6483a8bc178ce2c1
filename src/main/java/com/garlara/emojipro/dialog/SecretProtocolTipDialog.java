/*
 * Modal prompt about the privacy policy that the user can leave only through its two buttons. When
 * first shown it inflates its layout, sizes the container from the screen width, opens the policy
 * page in the in-app web screen when the policy row is tapped, and forwards cancel and confirm
 * taps to the ProtocolListener.
 */
package com.garlara.emojipro.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.garlara.baselib.config.AppGlobals;
import com.garlara.baselib.util.AndroidUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.launcher.ActivityLauncher;

public class SecretProtocolTipDialog extends AlertDialog {

    public interface ProtocolListener {
        void onCancel();
        void onConfirm();
    }

    private LinearLayout secretLayout;
    private TextView cancelText;
    private TextView sureText;
    private ProtocolListener listener;

    public SecretProtocolTipDialog(@NonNull Context context) {
        super(context, R.style.baseDialog);
        // Back presses and outside taps are ignored, so the caller decides what happens through
        // the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initViews() {
        setContentView(R.layout.dialog_secret_protocol_tip);
        View container = findViewById(R.id.container);

        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Width is the screen width minus 90dp, and height keeps a 253:280 ratio; on a 1080px
        // screen where 90dp is 270px, width is 810 and height is 810 * 280 / 253 = 896 after
        // integer division.
        int width = AppGlobals.screenWidth - AndroidUtils.dp2px(90.0F);
        int height = width * 280 / 253;
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);

        secretLayout = findViewById(R.id.ll_secret);
        cancelText = findViewById(R.id.tv_cancel);
        sureText = findViewById(R.id.tv_sure);

        secretLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startWeb(getContext(),
                        getContext().getString(R.string.private_secret),
                        "http://privacy.example/privacyAgreement.html");
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is used without a null check, so setListener must be called before
                // the dialog is shown.
                listener.onCancel();
            }
        });

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });

    }

    public void setListener(ProtocolListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
