/*
 * Shared holder for one drop-down popup at a time. Each show first dismisses the previous popup,
 * then shows the given view below an anchor. The field is cleared both by dismissPopup and by the
 * dismiss listener, so after any close the helper holds no popup.
 */
package com.garlara.baselib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garlara.baselib.R;
import com.garlara.baselib.util.AndroidUtils;

public class DropDownPopupHelper {
    private static DropDownPopupHelper instance;

    private PopupWindow popupWindow;

    public static DropDownPopupHelper getInstance() {
        if (instance == null) {
            synchronized (DropDownPopupHelper.class) {
                instance = new DropDownPopupHelper();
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

    public void showDropDownPopup(Context context,View view, View defview, int distancex,int distancey) {
        dismissPopup();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnim);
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
        // Offsets are negated, so positive distances move the popup left and up from the anchor's
        // lower-left corner; e.g. a distancex of 10 shifts it by dp2px(10) to the left.
        popupWindow.showAsDropDown(defview, -AndroidUtils.dp2px(distancex), -AndroidUtils.dp2px(distancey));
    }
}
