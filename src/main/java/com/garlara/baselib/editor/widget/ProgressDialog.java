/*
 * A non-cancelable loading dialog showing a spinner with an optional caption. It swallows every
 * key, including back, and ignores outside touches. bindLifecycle registers it as an observer so
 * the owner's ON_DESTROY dismisses it, and dismissing removes the observer again. With an empty
 * caption the spinner shrinks to 32 dp and the background is dropped.
 */
package com.garlara.baselib.editor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.garlara.baselib.R;
import com.garlara.baselib.util.AndroidUtils;

public class ProgressDialog extends Dialog implements LifecycleObserver {
    /**
     * Stops observing the LifecycleOwner once the dialog is dismissed
     * @param owner LifecycleOwner
     * @param dialog Dialog
     */
    private void unbindLifecycle(LifecycleOwner owner,DialogInterface dialog){
        owner.getLifecycle().removeObserver(this);
    }

    /**
     * binding ProgressDialog with LifecycleOwner, it will be dismissed with LifecycleOwner.onDestroy
     * @param owner LifecycleOwner
     * @return ProgressDialog
     */
    public ProgressDialog bindLifecycle(@NonNull final LifecycleOwner owner){
        owner.getLifecycle().addObserver(this);
        // Replaces any dismiss listener set earlier; the lambda keeps owner so it can deregister
        // however the dialog is closed.
        this.setOnDismissListener(dialog -> unbindLifecycle(owner,dialog));
        return this;
    }

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.ProgressDialog);
        initView(context,"");
    }

    public ProgressDialog(@NonNull Context context, String desc) {
        super(context, R.style.ProgressDialog);
        initView(context,desc);
    }

    public void initView(Context context, String desc){
        // Because every key event is consumed, back included, the dialog closes only through
        // dismiss() calls.
        DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> true;
        View contentView = LayoutInflater.from(context).inflate(R.layout.progress_dialog_view,null);
        ProgressBar pb = contentView.findViewById(R.id.refreshing);
        TextView tv = contentView.findViewById(R.id.text);
        // desc must not be null. A caption gets an 8 dp gap and a white rectangle background; the
        // one-argument constructor's empty text drops the background and sizes the spinner to
        // 32x32 dp.
        if(!desc.equals("")){
            tv.setPadding(AndroidUtils.dp2px(8F),0,0,0);
            contentView.setBackgroundResource(R.drawable.white_rectangle);
        }else{
            contentView.setBackground(null);
            ViewGroup.LayoutParams lp = pb.getLayoutParams();
            lp.height = AndroidUtils.dp2px(32F);
            lp.width = AndroidUtils.dp2px(32F);
            pb.setLayoutParams(lp);
        }
        tv.setText(desc);
        setContentView(contentView);
        setCancelable(false);// 用户不可以使用“BACK”键关闭对话框
        setCanceledOnTouchOutside(false);
        setOnKeyListener(keyListener);
        // create() runs the dialog's creation step right away, so the window content is built
        // before the first show().
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) create();

    }

    /**
     * Despite its name, runs on the bound owner's ON_DESTROY; dismiss then also triggers
     * unbindLifecycle through the dismiss listener.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onStop(){
        dismiss();
    }

}
