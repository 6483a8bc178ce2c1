package com.garlara.emojipro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlara.emojipro.R;

/**
 * A row of frame ratios (width:height); tapping one selects it and reports width / height.
 */
public class ScaleSelectView extends LinearLayout {
    private static final int[][] RATIOS = {{1, 1}, {3, 4}, {4, 3}, {9, 16}, {16, 9}};
    private ScaleListener listener;

    public ScaleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < RATIOS.length; i++) {
            final int index = i;
            TextView choice = new TextView(context);
            choice.setText(RATIOS[i][0] + ":" + RATIOS[i][1]);
            choice.setGravity(Gravity.CENTER);
            choice.setPadding(0, 24, 0, 24);
            choice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (listener != null) {
                        listener.onScaleSelected((float) RATIOS[index][0] / RATIOS[index][1]);
                    }
                }
            });
            addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSelectListener(ScaleListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the choice at index; the listener is not told.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.gif_choice_sel : R.color.gif_choice));
        }
    }

    public interface ScaleListener {
        void onScaleSelected(float scale);
    }
}
