/*
 * Base for rows of equally wide text choices. The subclass passes labels to the constructor and
 * implements onChosen. A tap first recolours the row through setSelectedIndex and then calls
 * onChosen with the tapped index, so listeners see the row already updated.
 */
package com.garlara.emojipro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlara.emojipro.R;

/**
 * A row of text choices; tapping one selects it and hands its index to onChosen.
 */
abstract class ChoiceRowView extends LinearLayout {

    ChoiceRowView(Context context, AttributeSet attrs, String[] labels) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            TextView choice = new TextView(context);
            choice.setText(labels[i]);
            choice.setGravity(Gravity.CENTER);
            choice.setPadding(0, 24, 0, 24);
            choice.setOnClickListener(v -> {
                setSelectedIndex(index);
                onChosen(index);
            });
            // Width 0 with weight 1 gives every choice an equal share of the row.
            addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    abstract void onChosen(int index);

    /**
     * Marks the choice at index; onChosen is not called.
     */
    public void setSelectedIndex(int index) {
        // Recolours every child. An index outside 0..count-1 leaves all choices unselected, and
        // until the first call the choices keep the default TextView colour.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.gif_choice_sel : R.color.gif_choice));
        }
    }
}
