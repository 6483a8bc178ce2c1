/*
 * Maps the tapped choice to a frame time through TIMES, whose order must match the labels passed
 * to ChoiceRowView. The time goes to the listener in milliseconds if one is set.
 */
package com.garlara.emojipro.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row of frame times; tapping one selects it and reports it in milliseconds.
 */
public class TimeSelectView extends ChoiceRowView {
    private static final int[] TIMES = {100, 200, 500, 1000, 2000};
    private TimeListener listener;

    public TimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs, new String[]{"0.1s", "0.2s", "0.5s", "1.0s", "2.0s"});
    }

    public void setSelectListener(TimeListener listener) {
        this.listener = listener;
    }

    @Override
    void onChosen(int index) {
        if (listener != null) {
            // The third choice, 0.5s, reports 500.
            listener.onTimeSelected(TIMES[index]);
        }
    }

    public interface TimeListener {
        void onTimeSelected(int ms);
    }
}
