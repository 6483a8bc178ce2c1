/*
 * Holds one editor text as three values that cannot change, so a sticker's text is changed by
 * setting a whole new EditorText.
 */
package com.garlara.baselib.editor.model;

import android.text.TextUtils;

/**
 * A text for the editor: its characters, its colour and whether it sits on a background of that
 * colour.
 */
public class EditorText {

    private final String text;
    private final int color;
    private final boolean backgroundEnabled;

    public EditorText(String text, int color) {
        // With no background, the text is drawn in its own colour.
        this(text, color, false);
    }

    public EditorText(String text, int color, boolean backgroundEnabled) {
        this.text = text;
        this.color = color;
        this.backgroundEnabled = backgroundEnabled;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    /**
     * An empty text already has its cursor at the end.
     */
    public boolean isCursorAtEnd() {
        // True for a null text as well as an empty one.
        return TextUtils.isEmpty(text);
    }
}
