/*
 * Maps the tapped choice to a width/height ratio through RATIOS, whose order must match the labels
 * passed to ChoiceRowView. The ratio goes to the listener if one is set.
 */
package com.garlara.emojipro.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row of frame ratios (width:height); tapping one selects it and reports width / height.
 */
public class ScaleSelectView extends ChoiceRowView {
    private static final int[][] RATIOS = {{1, 1}, {3, 4}, {4, 3}, {9, 16}, {16, 9}};
    private ScaleListener listener;

    public ScaleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs, new String[]{"1:1", "3:4", "4:3", "9:16", "16:9"});
    }

    public void setSelectListener(ScaleListener listener) {
        this.listener = listener;
    }

    @Override
    void onChosen(int index) {
        if (listener != null) {
            // Float division, so 9:16 gives 0.5625; this is the width-over-height form that
            // RectFrameView.setFrameScale takes.
            listener.onScaleSelected((float) RATIOS[index][0] / RATIOS[index][1]);
        }
    }

    public interface ScaleListener {
        void onScaleSelected(float scale);
    }
}
