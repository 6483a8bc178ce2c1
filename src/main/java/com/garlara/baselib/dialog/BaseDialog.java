/*
 * Dialog base that sends back-key presses and outside touches to the subclass's handleCancel. Two
 * flags gate these routes, one each. setCancelOptions sets both flags and the platform cancel
 * settings together.
 */
package com.garlara.baselib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

public abstract class BaseDialog extends Dialog {

    /**
     * 外部要是有个自定义的形式
     */
    public View contentView;

    /**
     * 返回按钮是否可以取消
     */
    public boolean cancelByBackKey = true;
    /**
     * 触摸外部是否可以取消
     */
    public boolean cancelOnTouchOutside = true;

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * 子类当收到取消的事件的时候，需要去实现该方法
     */
    public abstract void handleCancel();

    /**
     * 关闭Dialog的方法
     */
    public void dismissDialog() {
        dismiss();
    }

    /**
     * 设置是否取消
     */
    public void setCancelOptions(boolean cancelBackKey, boolean cancelOutSide) {
        // The flags steer this class's own handleCancel routes, while the two platform setters
        // govern the Dialog's built-in cancelling.
        this.cancelByBackKey = cancelBackKey;
        this.cancelOnTouchOutside = cancelOutSide;
        setCancelable(cancelBackKey);
        setCanceledOnTouchOutside(cancelOutSide);
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && cancelByBackKey) {
            handleCancel();
        }
        // Every key is reported as unhandled, whether or not handleCancel ran.
        return false;
    }

    /**
     * 触摸事件，可以进行判断
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        //按下时触摸在窗口外部且允许取消，则进行取消处理
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutside(getContext(), event) && cancelOnTouchOutside) {
                handleCancel();
            }
        }
        return false;
    }

    /**
     * 判断是否是触摸外部
     */
    private boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Window touch slop widens the bounds, so a touch within slop pixels outside the decor
        // view still counts as inside; e.g. with a 300-px-wide window and slop 8, x of 305 is
        // inside and 309 outside.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

}
