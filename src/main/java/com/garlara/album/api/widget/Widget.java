/*
 * Builds a default check box tint and carries it between screens as a Parcelable.
 */
package com.garlara.album.api.widget;

import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Look of the album screens, handed to them in the intent: the tint of the check boxes, white
 * when unchecked and blue when checked.
 */
public class Widget implements Parcelable {

    private ColorStateList buttonTint;

    public Widget() {
        // States are matched in order and the first match wins: a checked box matches the first
        // set, and the empty set, which matches any state, catches the rest; listing the empty set
        // first would tint every box alike.
        buttonTint = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{0xFF2196F3, 0xFFFFFFFF});
    }

    protected Widget(Parcel in) {
        // Reads back the single ColorStateList that writeToParcel wrote.
        buttonTint = in.readParcelable(ColorStateList.class.getClassLoader());
    }

    public ColorStateList getButtonTint() {
        return buttonTint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(buttonTint, flags);
    }

    public static final Creator<Widget> CREATOR = new Creator<Widget>() {
        @Override
        public Widget createFromParcel(Parcel in) {
            return new Widget(in);
        }

        @Override
        public Widget[] newArray(int size) {
            return new Widget[size];
        }
    };
}
