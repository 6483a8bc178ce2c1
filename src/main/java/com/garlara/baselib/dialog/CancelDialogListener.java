/*
 * Confirm listener that also takes cancel; its type makes the dialogs show a cancel button.
 */
package com.garlara.baselib.dialog;

public abstract class CancelDialogListener implements DialogListener {

    /**
     * 取消的回调方法
     */
    public abstract void onCancel();
}
