/*
 * A radio group whose children are ColorRadio buttons, translating between the checked button and
 * its color value.
 */
package com.garlara.baselib.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 用来获取色板信息
 */
public class ColorGroup extends RadioGroup {
    public ColorGroup(Context context) {
        super(context);
    }

    public ColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns -1 when no button is checked, which is the same int as Color.WHITE.
     */
    public int getCheckColor(){
        ColorRadio radio = findViewById(getCheckedRadioButtonId());
        if(radio!=null){
            return radio.getColor();
        }else{
            return -1;
        }
    }

    /**
     * Casts every child to ColorRadio, so a child of another type throws ClassCastException. Only
     * the first exact color match is checked, and nothing changes when none matches.
     */
    public void setCheckColor(int color){
        final int childCount = getChildCount();
        for(int i = 0; i<childCount ;i++){
            ColorRadio btn = (ColorRadio) getChildAt(i);
            if(btn.getColor()==color) {
                btn.setChecked(true);
                break;
            }
        }
    }
}
