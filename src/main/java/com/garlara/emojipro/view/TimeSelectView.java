package com.garlara.emojipro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlara.emojipro.R;

/**
 * A row of frame times; tapping one selects it and reports it in milliseconds.
 */
public class TimeSelectView extends LinearLayout {
    private static final int[] TIMES = {100, 200, 500, 1000, 2000};
    private TimeListener listener;

    public TimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TIMES.length; i++) {
            final int index = i;
            TextView choice = new TextView(context);
            choice.setText(TIMES[i] / 1000f + "s");
            choice.setGravity(Gravity.CENTER);
            choice.setPadding(0, 24, 0, 24);
            choice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (listener != null) {
                        listener.onTimeSelected(TIMES[index]);
                    }
                }
            });
            addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSelectListener(TimeListener listener) {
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

    public interface TimeListener {
        void onTimeSelected(int ms);
    }
}
