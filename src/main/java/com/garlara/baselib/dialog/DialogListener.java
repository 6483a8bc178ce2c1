/*
 * Confirm callback used by the dialogs, and also the fallback when a dialog is cancelled.
 */
package com.garlara.baselib.dialog;

public interface DialogListener {

    /**
     * 回调方法
     */
    void onConfirm();

}
