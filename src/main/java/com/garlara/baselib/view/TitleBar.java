/*
 * A custom title bar view that inflates its own layout into itself and exposes setters for the
 * title, the right-hand text and the two click targets. The layout must contain the three ids
 * looked up in the constructor.
 */
package com.garlara.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlara.baselib.R;

/**
 * A screen's top bar: a back control on the left, the title, and a text action on the right.
 */
public class TitleBar extends RelativeLayout {

    private final View leftLayout;
    private final TextView titleText;
    private final TextView rightText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftLayout = findViewById(R.id.title_bar_left);
        titleText = findViewById(R.id.title_bar_title);
        rightText = findViewById(R.id.title_bar_right);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        // The right click target is the text view itself, so the listener fires only on that view.
        rightText.setOnClickListener(listener);
    }

    public void setRightLayoutVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    public View getRightLayout() {
        // Returns the right TextView itself, so changes to it show in the bar.
        return rightText;
    }
}
