/*
 * Shared holder for one popup at a time, shown at a fixed spot near the bottom-start corner of the
 * anchor's window. Each show first dismisses the previous popup. Both dismissPopup and the dismiss
 * listener clear the field, so the helper never keeps a closed popup.
 */
package com.garlara.baselib.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garlara.baselib.R;
import com.garlara.baselib.util.AndroidUtils;

public class PopupHelper {
    private static PopupHelper instance;

    private PopupWindow popupWindow;

    public static PopupHelper getInstance() {
        if (instance == null) {
            synchronized (PopupHelper.class) {
                instance = new PopupHelper();
            }
        }
        return instance;
    }

    /**
     * Does nothing when no popup is held.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void showPopup(View view, View defview) {
        dismissPopup();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.CrowdPopupWindowAnim);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // An outside touch closes the popup as well; the helper lets go of it then too.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
        // Gravity START|BOTTOM measures the offsets from the window's start and bottom edges, so
        // the popup sits dp2px(50) in from the start and dp2px(27) up from the bottom; the anchor
        // only supplies the window.
        popupWindow.showAtLocation(defview, Gravity.START | Gravity.BOTTOM, AndroidUtils.dp2px(50f), AndroidUtils.dp2px(27f));
    }
}
